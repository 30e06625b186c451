/*
 * Models the player's ship: position, facing, a type from 0 to 2 that picks one of three Weapon
 * objects, score, a shield effect, an overheat window and a two-sprite combo effect. init loads
 * the type's images into this object and GameAssets statics, then puts the ship centred just below
 * the screen, entering and blinking. Each tick update flies it in, then moves it by
 * MainCanvas.heldKeys, rebuilds the score digits and spawns shots through GameAssets. paint draws
 * the combo, ship and shield, and paintHud draws the bars and counters. Two clocks are mixed:
 * GameAssets.lastTime in milliseconds for animation, blinking and skill cooldown, and
 * BattleScreen.frameCounter in frames for overheat, shield and combo.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

/**
 * 英雄模塊：實現hero
 * 
 */

public final class Hero implements Screen {
    // 圖元
    // 當前狀態圖
    private Image currentImage;
    // 框框圖
    private Image frameImage;
    // 加的圖
    private Image addingImage;
    // 盾牌圖
    private Image shieldImage;
    // 動畫圖：血bar
    private Image bloodImage;

    /**
     * Strip of 5x11 frames drawn beside the ship in drawSprite; loadImages takes it from
     * GameAssets.ballImage.
     */
    private Image ballImage;
    /**
     * Set only for type 2: A is cut with regionTable when facing 2, and B is cut in 30-pixel
     * frames for the other facings.
     */
    private Image ballImageA;
    private Image ballImageB;

    /**
     * HUD icons; numberImage is read as 7x7 glyphs, glyph n starting at x = 7 * n.
     */
    private Image starImage;
    private Image trustImage;
    private Image numberImage;
    // 區域
    private int mode = 0;
    /**
     * mode and counter are only read and written through their accessors in this class.
     */
    private int counter = 0;
    /**
     * Pairs of {x offset, width} into ballImageA for frameIndex 0..2; frameIndex 3 reuses row 2.
     */
    public static final byte[][] regionTable = { { 0, 35 }, { 36, 37 }, { 72, 37 } };

    // 右側邊界
    private byte[] rightMargin = { 42, 41, 33 };
    // 座標
    private int posX;
    /**
     * posX and posY are the sprite's top-left corner; init starts posY at screenHeight so the ship
     * rises in from below.
     */
    private int posY;
    /**
     * Width of one facing frame, a third of currentImage's width.
     */
    private int width;
    // 動畫幀
    private int frameIndex;
    // 類型
    private byte type = 1;

    /**
     * 0 when moving right (right third of the sprite), 2 when idle or moving vertically (middle
     * third), 4 when moving left (left third).
     */
    private byte facing = 2;
    // 動畫計時器
    private long lastFrameTime;
    // 射擊計時器
    private long lastShotTime;
    // 閃爍計時
    private long flashStart;
    // 武器數組：三類
    private Weapon[] weapons;
    // 飛機出現flag
    private boolean entering = false;
    // flash開關
    private boolean flashing = false;
    // 顯示開關
    private boolean blinkOn;

    // 上次使用時機
    private long lastUseTime = 0;
    // 血畫bar寬度
    private int barWidth = 0;

    /**
     * Starts at 3 and drops by one on each paid useSkill.
     */
    private int remainingUses;
    // 0 1 2 三幀圖
    private int effectFrame;
    // 間隔時間,每幀圖的時間
    private int effectInterval;
    // 總體時間
    private int effectDelay;
    /**
     * effectTime is the frame the shield frame last advanced; effectStart is the frame the shield
     * began, and init sets it to -1.
     */
    private int effectTime;
    private int effectStart;

    /**
     * 充電時長
     */
    private int chargeMax;
    /**
     * Frame when the current overheat window began. Starting at -chargeMax keeps the window closed
     * at frame 0: 0 - (-200) - 200 = 0, which is not below 0.
     */
    private int chargeStart;
    // 過熱時間
    private int overheatTime;
    /**
     * True while the shield effect runs; fire does nothing while it is set.
     */
    private boolean firing;
    // 所屬場景：battleScreen
    private BattleScreen owner;
    // 分數
    private long score;
    // 火力過熱flag
    private boolean overheated;

    /**
     * Combo effect state: its start frame, frames elapsed, and the positions of its left (X1, Y1)
     * and right (X2, Y2) sprites.
     */
    private boolean comboActive;
    private int comboStart;
    private int comboElapsed;
    private int comboX1;
    private int comboY1;
    private int comboX2;
    private int comboY2;

    /**
     * Decimal digits of score, most significant first, rebuilt by update whenever scoreDirty is
     * set.
     */
    private byte[] scoreDigits;
    // 分數變更flag
    private boolean scoreDirty;

    /**
     * 構造函數
     */
    public Hero(BattleScreen owner, byte type) {
        this.remainingUses = 3;
        this.effectInterval = 1;
        this.effectDelay = 200;
        this.chargeMax = 200;
        // Must follow the chargeMax assignment, or the window would open against a chargeMax of 0.
        this.chargeStart = -this.chargeMax;
        this.overheatTime = 0;

        this.score = 0L;
        this.overheated = false;
        this.comboActive = false;
        this.comboStart = 0;
        this.comboElapsed = 0;

        this.scoreDigits = new byte[] { 0 };
        this.scoreDirty = true;
        weapons = new Weapon[3];
        this.owner = owner;
        this.type = type;

        // One weapon per type; every weapons[type] access needs type in 0..2.
        weapons[0] = new Weapon(11, 90, (byte) 4);
        weapons[1] = new Weapon(9, 80, (byte) 6);
        weapons[2] = new Weapon(7, 60, (byte) 8);

        frameImage = GameUtils.loadImage("/frame.png");
        bloodImage = GameUtils.loadImage("/blood.png");
        shieldImage = GameUtils.loadImage("/shield.png");
        addingImage = GameUtils.loadImage("/adding.png");
        starImage = GameUtils.loadImage("/star.png");
        trustImage = GameUtils.loadImage("/trust.png");
        numberImage = GameUtils.loadImage("/showNumber.png");
        // A full blood bar is the whole image width.
        barWidth = bloodImage.getWidth();

        // init needs loadImages to have set currentImage before it reads its width.
        init();
    }

    /**
     * 構造函數：類型0，不載入圖片
     */
    public Hero() {
        // Type 0 with no images loaded and no owner; it only sets the weapons and counters.
        this.remainingUses = 3;
        this.effectInterval = 1;
        this.effectDelay = 200;
        this.chargeMax = 200;
        this.chargeStart = -this.chargeMax;
        this.overheatTime = 0;

        this.score = 0L;
        this.overheated = false;
        this.comboActive = false;
        this.comboStart = 0;
        this.comboElapsed = 0;

        this.scoreDigits = new byte[] { 0 };
        this.scoreDirty = true;
        this.weapons = new Weapon[3];
        this.type = 0;

        weapons[0] = new Weapon(11, 90, (byte) 4);
        weapons[1] = new Weapon(9, 80, (byte) 6);
        weapons[2] = new Weapon(7, 60, (byte) 8);
    }

    /**
     * 銷毀
     */
    public final void release() {
        // Drops the ship sprites, the per-type effect images in GameAssets, the shield and the
        // adding image; frame, blood, star, trust and number images are kept. loadImages reloads
        // whatever it needs.
        currentImage = null;
        ballImage = null;
        ballImageA = null;
        ballImageB = null;
        GameAssets.thunderImage = null;
        GameAssets.soundExplodeImage = null;
        GameAssets.shapeImage = null;
        GameAssets.ball0Image = null;
        GameAssets.ball0LightImage = null;
        shieldImage = null;
        addingImage = null;
    }

    /**
     * load圖片
     */
    private void loadImages() {
        // Picks the ship sprite by type, lazily reloads HUD images that release cleared, then
        // loads the current type's effect images into GameAssets and nulls those of the other
        // types.
        Image selected = null;
        switch (type) {
            case 0:
                selected = GameAssets.heroImage0;
                break;
            case 1:
                selected = GameAssets.heroImage1;
                break;
            case 2:
                selected = GameAssets.heroImage2;
                ballImageA = null;
                ballImageB = null;
                ballImageA = GameAssets.hero2CenterImage;
                ballImageB = GameAssets.hero2SideImage;
                break;
            // A type outside 0..2 leaves currentImage null.
            default:
                break;
        }
        currentImage = selected;
        ballImage = null;
        ballImage = GameAssets.ballImage;
        // These loads happen only after release has cleared the field.
        if (shieldImage == null) {
            shieldImage = GameUtils.loadImage("/shield.png");
        }
        if (addingImage == null) {
            addingImage = GameUtils.loadImage("/adding.png");
        }
        if (starImage == null) {
            starImage = GameUtils.loadImage("/star.png");
        }
        if (trustImage == null) {
            trustImage = GameUtils.loadImage("/trust.png");
        }
        if (numberImage == null) {
            numberImage = GameUtils.loadImage("/showNumber.png");
        }
        // Type 0 uses ball0 and ball0-light, type 1 uses thunder, and any other type uses
        // soundExplode and shape.
        if (type == 0) {
            GameAssets.thunderImage = null;
            GameAssets.soundExplodeImage = null;
            GameAssets.shapeImage = null;
            GameAssets.ball0Image = null;
            GameAssets.ball0Image = GameUtils.loadImage("/ball0.png");
            GameAssets.ball0LightImage = null;
            GameAssets.ball0LightImage = GameUtils.loadImage("/ball0-light.png");
            return;
        }
        if (type == 1) {
            GameAssets.thunderImage = null;
            GameAssets.thunderImage = GameUtils.loadImage("/thunder.png");
            GameAssets.soundExplodeImage = null;
            GameAssets.shapeImage = null;
            GameAssets.ball0Image = null;
            return;
        }
        GameAssets.thunderImage = null;
        GameAssets.soundExplodeImage = null;
        GameAssets.shapeImage = null;
        GameAssets.soundExplodeImage = GameUtils.loadImage("/soundExplode.png");
        GameAssets.shapeImage = GameUtils.loadImage("/shape.png");
        GameAssets.ball0Image = null;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getCounter() {
        return counter;
    }

    public final void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * 重置
     */
    public final void reset() {
        // Restarts all three weapons, refills the blood bar and re-runs init.
        weapons[0].reset();
        weapons[1].reset();
        weapons[2].reset();

        barWidth = bloodImage.getWidth();

        init();
    }

    /**
     * 初期化
     */
    public final void init() {
        loadImages();

        // Closes the shield timing and the overheat window.
        this.effectStart = -1;
        this.chargeStart = -this.chargeMax;
        // flashStart is 2000 ms ahead and paint stops blinking only once lastTime passes
        // flashStart by 1000 ms, so blinking lasts about 3000 ms after init.
        entering = true;
        flashing = true;
        flashStart = System.currentTimeMillis() + 2000L;
        firing = false;
        comboActive = false;
        facing = 2;
        // Needed by getCenterX, the spawn positions and the centring below.
        width = currentImage.getWidth() / 3;

        // 設定第7項為2時，發動當前武器
        if (GameAssets.scoreRecords[6] == 2) {
            weapons[type].activate();
        }
        // 三種武器全部reload
        weapons[0].reload();
        // All three weapons reload, not only the current one, so a later setType finds the others
        // ready.
        weapons[1].reload();
        weapons[2].reload();

        // The subtraction binds before >>, so this is (screenWidth - width) / 2; for example 240
        // and 36 give 102.
        posX = GameAssets.screenWidth - width >> 1;
        posY = GameAssets.screenHeight;
    }

    /**
     * 離場：向上飛並回到畫面中央
     */
    public final void flyAway() {
        // Exit path: rises 5 pixels per call and steps posX one pixel toward the centred position,
        // so it drifts horizontally at most 1 pixel per call.
        posY -= 5;
        if (posX > GameAssets.screenWidth - width >> 1) {
            posX--;
        } else if (posX < GameAssets.screenWidth - width >> 1) {
            posX++;
        }

        facing = 2;

        if (GameAssets.lastTime - lastFrameTime - 250L > 0L) {
            lastFrameTime = GameAssets.lastTime;
            // Toggles between frames 0 and 1 every 250 ms.
            frameIndex = ++frameIndex % 2;
        }
    }

    /**
     * 繪製飛機：剪切圖片
     */
    public final void drawSprite(int width, int height, Graphics g, Image image) {
        // 動畫
        if (GameAssets.lastTime - lastFrameTime - 100L > 0L) {
            // The parameters width and height are used as the draw x and y. frameIndex cycles 0..3
            // every 100 ms here, while animate and flyAway keep it at 0..1.
            lastFrameTime = GameAssets.lastTime;
            frameIndex = ++frameIndex % 4;
        }

        // Folds frames 2 and 3 onto 0 and 1, because the ball strip has two frames.
        int frameIndex2 = frameIndex;
        if (frameIndex2 > 1) {
            frameIndex2 -= 2;
        }

        // 子彈
        switch (type) {
            case 0:
                switch (facing) {

                    case 0:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 17, height + 40, 20);

                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 25, height + 40, 20);
                        break;

                    case 2:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 15, height + 38, 20);

                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 22, height + 38, 20);
                        break;

                    case 4:

                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 12, height + 40, 20);
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 19, height + 40, 20);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (facing) {
                    case 0:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 20, height + 36, 20);
                        break;
                    case 2:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 18, height + 36, 20);
                        break;
                    case 4:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 16, height + 36, 20);
                        break;
                    default:
                        break;
                }
                break;

            case 2:
                switch (facing) {
                    case 0:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 9, height + 24, 20);
                        break;
                    case 2:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 7, height + 26, 20);
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 19, height + 26, 20);
                        break;
                    case 4:
                        g.drawRegion(ballImage, frameIndex2 * 5, 0, 5, 11, 0, width + 18, height + 24, 20);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // 剪切，描繪飛機
        int frameWidth = image.getWidth() / 3;

        switch (facing) {
            case 0:
                g.drawRegion(image, frameWidth << 1, 0, frameWidth, image.getHeight(), 0, width, height, 20);
                break;
            case 2:
                g.drawRegion(image, frameWidth, 0, frameWidth, image.getHeight(), 0, width, height, 20);
                break;
            case 4:
                g.drawRegion(image, 0, 0, frameWidth, image.getHeight(), 0, width, height, 20);
                break;
            default:
                break;
        }

        // Type 2 adds an overlay 38 pixels high; for frameIndex 3 it uses row 2 of regionTable on
        // A and the frame at x 30 on B.
        if (type == 2) {
            if (facing == 2) {
                if (frameIndex == 3) {
                    g.drawRegion(ballImageA, regionTable[2][0], 0, regionTable[2][1], 38, 0, width - 2, height - 2, 20);
                    return;
                }
                g.drawRegion(ballImageA, regionTable[frameIndex][0], 0, regionTable[frameIndex][1], 38, 0, width - 2,
                        height - 2, 20);
                return;
            } else if (facing == 0) {
                if (frameIndex == 3) {
                    g.drawRegion(ballImageB, 30, 0, 30, 38, 0, width + 3, height + 1, 20);
                    return;
                }
                g.drawRegion(ballImageB, frameIndex * 30, 0, 30, 38, 0, width + 3, height + 1, 20);
                return;
            } else {
                if (frameIndex == 3) {
                    g.drawRegion(ballImageB, 30, 0, 30, 38, 0, width, height, 20);
                    return;
                }
                g.drawRegion(ballImageB, frameIndex * 30, 0, 30, 38, 0, width, height, 20);
                return;
            }
        }
    }

    public final int getPosX() {
        return posX;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final int getPosY() {
        return posY;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    /**
     * Returns {x, y, w, h} for the hitbox: 40% of a frame's width, centred, and 80% of the image
     * height from posY. For a 36-pixel frame, w = 144 / 10 = 14 and x = posX + 11.
     */
    public final int[] getBounds() {
        int[] bounds = new int[4];
        int frameWidth = currentImage.getWidth() / 3;
        bounds[1] = posY;
        bounds[2] = (frameWidth << 2) / 10;
        bounds[0] = posX + (frameWidth - bounds[2]) / 2;
        bounds[3] = (currentImage.getHeight() << 3) / 10;
        return bounds;
    }

    /**
     * Marks the digits stale so update rebuilds them.
     */
    public final void addScore(byte value) {
        scoreDirty = true;
        score += (long) value;
    }

    public final long getScore() {
        return score;
    }

    /**
     * Charges the weapon only while not overheated. Once charge reaches a third of its max (100 of
     * 300, for example), it sets overheated and marks the weapon charged; update clears the flag
     * when the window ends.
     */
    public final void charge() {
        if (!overheated) {
            weapons[type].charge();
            // 充電達到上限的三分之一時，進入過熱
            if (weapons[type].getCharge() >= weapons[type].getChargeMax() / 3) {
                overheated = true;
                weapons[type].markCharged();
                // Restarts the window only if the previous one has ended, so a window is never
                // extended.
                if (BattleScreen.frameCounter -  this.chargeStart - this.chargeMax > 0) {
                    this.chargeStart = BattleScreen.frameCounter;
                }
            }
        }
    }

    /**
     * 繪製：飛船本身
     */
    public final void paint(Graphics g) {
        // The combo runs for 400 frames. Up to frame 380 each sprite eases halfway toward 50
        // pixels left or right of centre and toward posY + 20; after that they move 8 pixels per
        // frame outward and down.
        if (this.comboActive) {
            this.comboElapsed = BattleScreen.frameCounter - this.comboStart;
            if (this.comboElapsed - 400 > 0) {
                this.comboActive = false;
            } else {
                int heroX = getCenterX();
                int heroY = posY + 20;
                if (comboElapsed > 380) {
                    comboX1 -= 8;
                    comboY1 += 8;
                    comboX2 += 8;
                    comboY2 += 8;
                    // Stops early once both sprites have left the screen sides.
                    if (comboX1 < 22 && comboX2 > GameAssets.screenWidth) {
                        comboActive = false;
                    }
                } else {
                    int delta = 0;
                    // Example: with heroX 120 the target is 70; from -10, X1 goes to 30, 50, 60
                    // and 65, then stays once within 8 pixels.
                    if (Math.abs(comboX1 - (heroX - 50)) > 8) {
                        delta = heroX - 50 - comboX1;
                        comboX1 += delta / 2;
                    }
                    // Both Y values get the same delta because handleCommand starts them equal.
                    if (Math.abs(comboY1 - heroY) > 1) {
                        delta = heroY - comboY1;
                        comboY1 += delta / 2;
                        comboY2 += delta / 2;
                    }
                    if (Math.abs(comboX2 - (heroX + 50)) > 8) {
                        delta = heroX + 50 - comboX2;
                        comboX2 += delta / 2;
                    }
                }
                g.setColor(0xFFFF00);
                g.drawImage(GameAssets.ljImage, this.comboX1, this.comboY1 - 10, 20);
                g.drawImage(GameAssets.ljImage, this.comboX2 - 22, this.comboY2 - 10, 20);
            }
        }
        // While flashing, the ship is drawn on every other paint call.
        long count = GameAssets.lastTime;
        // 閃爍中隔幀繪製
        if (flashing) {
            if (count - flashStart > 1000L) {
                flashing = false;
            }
            if (blinkOn) {
                drawSprite(posX, posY, g, currentImage);
            }
            blinkOn = !blinkOn;
        } else {
            drawSprite(posX, posY, g, currentImage);
        }

        // The shield lasts effectDelay (200) frames from effectStart; its frame cycles 0, 1, 2,
        // advancing when at least 2 frames have passed.
        if (firing) {
            if (BattleScreen.frameCounter - effectStart - effectDelay > 0) {
                firing = false;
                // Once expired, the shield is no longer drawn.
                return;
            }
            if (BattleScreen.frameCounter -  this.effectTime - this.effectInterval > 0) {
                effectTime = BattleScreen.frameCounter;
                effectFrame++;
                if (effectFrame > 2) {
                    effectFrame = 0;
                }
            }

            int[] bounds = getBounds();
            // The 46x46 shield frame is centred horizontally on the hitbox, at its top.
            g.drawRegion(shieldImage, effectFrame * 46, 0, 46, 46, 0,
                    bounds[0] + (bounds[2] - 46) / 2, bounds[1], 20);
        }
    }

    public final void paintHud(Graphics g) {
        // 畫robot框
        g.drawImage(frameImage, 0, 2, 20);
        // 加bloodbar
        g.setClip(6, 5, barWidth, bloodImage.getHeight());
        g.drawImage(bloodImage, 6, 5, 20);
        // 恢復初期剪切範圍
        g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        // 加overlay
        BattleScreen.paintOverlay(g);

        int charge;
        int current;

        // 充電bar的百分比
        if (overheated) {
            // While overheated, the bar counts down: overheatTime 50 with chargeMax 200 gives 75%.
            // Its colours alternate on even and odd frames.
            charge = 100 - this.overheatTime * 100 / this.chargeMax;
            if (this.overheatTime % 2 == 0) {
                drawBar(g, charge, 0xFF0000, 0x4FF1);
            } else {
                drawBar(g, charge, 0xFF4601, 0xFFFA00);
            }
        } else {
            // Scaled by 3 so the bar reaches 100% at a third of max, the point where charge()
            // overheats: charge 50 of 300 gives 50%, or 54 pixels.
            current = weapons[type].getCharge() * 100 * 3 / weapons[type].getChargeMax();
            g.setColor(0);
            g.fillRect(66, 303, 108, 8);
            GameUtils.drawGradientLine(g, 0xFF4601, 0xFFFA00, 66, 303, current * 108 / 100, 8);
        }

        // star图
        g.drawImage(starImage, 44, 16, 20);
        // star的number
        g.drawRegion(numberImage, 0, 0, 7, 7, 0, 60, 22, 20);
        // Glyph offset is 7 + 7 * uses, drawn after glyph 0.
        int frameIndex2 = 7 + weapons[type].getUses() * 7;
        g.drawRegion(numberImage, frameIndex2, 0, 7, 7, 0, 68, 22, 20);

        // trust图
        g.drawImage(trustImage, 4, 16, 20);
        // trust的number
        g.drawRegion(numberImage, 0, 0, 7, 7, 0, 20, 22, 20);
        current = 7 + weapons[type].getStock() * 7;
        g.drawRegion(numberImage, current, 0, 7, 7, 0, 28, 22, 20);

        // Right-aligns the score in 7-pixel digits: 305 puts its digits at screenWidth - 21, - 14
        // and - 7.
        int index = 0;
        while (index < scoreDigits.length) {
            g.drawRegion(GameAssets.goalNumberImage, 7 * scoreDigits[index],0, 7, 10, 0,
                    GameAssets.screenWidth - (scoreDigits.length - index) * 7, 5, 20);
            index++;
        }
    }

    /**
     * 发动攻击
     */
    public final void fire(int charges) {
        // 发动中、飞机出現中、无敌中时不处理
        if ((!firing) && (!entering) && (!flashing)) {
            if ((!firing) && (weapons[type].hasAmmo())) {
                if (!firing) {
                    if (weapons[type].hasAmmo()) {
                        firing = true;
                        effectFrame = 0;
                        effectTime = BattleScreen.frameCounter;
                        effectStart = BattleScreen.frameCounter;
                        weapons[type].setUses(weapons[type].getUses() - 1);
                    }
                }
                return;
            }
            // Blinking starts at lastTime here, so fire is ignored for about the next 1000 ms.
            if (!flashing) {
                flashStart = GameAssets.lastTime;
                flashing = true;
            }
            weapons[type].addCharge(charges);
            // Example: image width 60, current 45, max 90 gives a bar of 30 pixels; it is clamped
            // at 0 below.
            barWidth = (bloodImage.getWidth() * weapons[type].getCurrent() / weapons[type].getMax());
            if (barWidth < 0) {
                barWidth = 0;
            }
            // When the weapon reports full, a Marker is placed 60 pixels right of posX at the
            // sprite's bottom edge; it is handed to the owner as an event and added to the shared
            // overlays.
            if (weapons[type].isFull()) {
                Vector fe = new Vector();
                Marker overlay = new Marker(posX + 60, posY + currentImage.getHeight());
                fe.addElement(overlay);
                owner.setEvents(fe, true);
                BattleScreen.overlays.addElement(overlay);
                if (canFire()) {
                } else {
                    MainCanvas.pressedKeys = 32768;
                    move();
                }
            }
        }
    }

    /**
     * 各攻撃类型
     */
    public final void handleCommand(byte commandType) {
        // Commands: 0 and 1 stop and start the weapon, 2 adds 30 to current and rescales the bar,
        // 3 starts or refreshes the combo, and 4 adds one use.
        switch (commandType) {
            case 0: // 发射暂停
                weapons[type].stopFiring();
                break;
            case 1: // 发射开始
                weapons[type].startFiring();
                break;
            case 2: // 血bar增加
                weapons[type].setCurrent(weapons[type].getCurrent() + 30);
                barWidth = bloodImage.getWidth() * weapons[type].getCurrent() / weapons[type].getMax();
                break;
            // combo表示
            case 3:
                // A repeat combo keeps the sprite positions and resets elapsed to 20 frames, just
                // below the 21 frames update needs before combo shots.
                if (comboActive) {
                    comboStart = BattleScreen.frameCounter;
                    comboStart -= 20;
                    return;
                }
                comboStart = BattleScreen.frameCounter;
                comboElapsed = 0;
                comboActive = true;
                comboY1 = comboY2 = posY + 20;
                // A new combo starts its sprites at the screen edges, level with posY + 20.
                comboX1 = -10;
                comboX2 = GameAssets.screenWidth;
                break;
            case 4:
                weapons[type].setUses(weapons[type].getUses() + 1);
                break;
            default:
        }
    }

    public final boolean canFire() {
        return weapons[type].isFull();
    }

    /**
     * 动画
     */
    public final void update() {
        // While entering, the ship rises 3 pixels per tick without reading keys until it is above
        // screenHeight - 60.
        animate(false);

        if (entering) {
            posY = posY - 3;
            if (posY < GameAssets.screenHeight - 60) {
                entering = false;
            }
        } else {
            move();
        }

        // 更新分数
        if (scoreDirty) {
            // Example: score 1205 becomes {1, 2, 0, 5}.
            char[] scoreStr = String.valueOf(score).toCharArray();
            scoreDigits = new byte[scoreStr.length];
            for (int i = 0; i < scoreStr.length; i++) {
                scoreDigits[i] = (byte) (scoreStr[i] - '0');
            }
            scoreDirty = false;
        }

        // Shots use type + 3 (3..5) while the overheat window is open.
        byte spiritType = type;

        // 過熱期間
        if (BattleScreen.frameCounter -  this.chargeStart - this.chargeMax < 0) {
            // Frames into the window: with chargeStart 1000 and frameCounter 1050 this is 50,
            // which paintHud turns into the countdown.
            this.overheatTime = BattleScreen.frameCounter -  this.chargeStart;
            spiritType = (byte) (type + 3);
        }
 else if (overheated) {
            // Clearing the flag after the window lets charge() accumulate again.
            overheated = false;
            overheatTime = 0;
        }

        long now = GameAssets.lastTime;

        if (!weapons[type].canShoot()) {
            return;
        }
        if (type == 0) {
            if (now - lastShotTime - 2000L > 0L) {
                lastShotTime = now;
            }

            // Each type spawns from its own offset left of centre (3, 7 or 1 pixels) with its own
            // spawn method.
            GameAssets.spawnSpreadLeft((-3 + posX + (width >> 1)), posY, spiritType, weapons[type].getFrame(),
                    weapons[type].getFrameCount());

            // Extra combo shots use the plain type and are spawned only for combo frames 21..379;
            // their last argument is 16 for types 0 and 1 and 12 for type 2.
            if ((!comboActive) || (comboElapsed <= 20) || (comboElapsed >= 380))
                return;
            GameAssets.spawnSpreadLeft(getCenterX(), posY, type, weapons[type].getFrame(), 16);
            return;
        } else if (type == 1) {
            if (now - lastShotTime - 2000L > 0L) {
                lastShotTime = now;
            }

            GameAssets.spawnSpreadRight((-7 + posX + (width >> 1)), posY, spiritType, weapons[type].getFrame(),
                    weapons[type].getFrameCount());

            if ((!comboActive) || (comboElapsed <= 20) || (comboElapsed >= 380))
                return;
            GameAssets.spawnSpreadLeft(getCenterX(), posY, type, weapons[type].getFrame(), 16);
            return;
        } else if (type == 2) {

            if (now - lastShotTime - 2000L > 0L) {
                lastShotTime = now;
            }
            GameAssets.spawnSpreadCenter((-1 + posX + (width >> 1)), posY, spiritType, weapons[type].getFrame(),
                    weapons[type].getFrameCount());
        }
        // combo攻击
        if ((!comboActive) || (comboElapsed <= 20) || (comboElapsed >= 380))
            return;
        GameAssets.spawnSpreadLeft(getCenterX(), posY, type, weapons[type].getFrame(), 12);
    }

    /**
     * Toggles frame 0 and 1 every 250 ms, or at once when forceNext is set, which move uses on a
     * facing change.
     */
    private void animate(boolean forceNext) {
        long count = GameAssets.lastTime;

        if ((forceNext) || (count - lastFrameTime - 250L > 0L)) {
            lastFrameTime = count;
            frameIndex = (++frameIndex % 2);
        }
    }

    /**
     * move
     */
    private void move() {
        // Mask 0x2040 moves right, 0x1010 left, 0x404 up and 0x900 down, at the weapon's speed.
        // Diagonals are tested first, so right wins over left when both are held.
        if (((MainCanvas.heldKeys & 0x2040) != 0)
                && ((MainCanvas.heldKeys & 0x404) != 0)) {
            if (facing != 0) {
                animate(true);
                facing = 0;
            }
            posX += weapons[type].getSpeed();
            posY -= weapons[type].getSpeed();
        } else if (((MainCanvas.heldKeys & 0x2040) != 0)
                && ((MainCanvas.heldKeys & 0x900) != 0)) {
            if (facing != 0) {
                animate(true);
                facing = 0;
            }
            posX += weapons[type].getSpeed();
            posY += weapons[type].getSpeed();
        } else if (((MainCanvas.heldKeys & 0x1010) != 0)
                && ((MainCanvas.heldKeys & 0x404) != 0)) {
            if (facing != 4) {
                animate(true);
                facing = 4;
            }
            posX -= weapons[type].getSpeed();
            posY -= weapons[type].getSpeed();
        } else if (((MainCanvas.heldKeys & 0x1010) != 0)
                && ((MainCanvas.heldKeys & 0x900) != 0)) {
            if (facing != 4) {
                animate(true);
                facing = 4;
            }
            posX -= weapons[type].getSpeed();
            posY += weapons[type].getSpeed();
        } else if ((MainCanvas.heldKeys & 0x2040) != 0) {
            if (facing != 0) {
                animate(true);
                facing = 0;
            }
            posX += weapons[type].getSpeed();
        } else if ((MainCanvas.heldKeys & 0x1010) != 0) {
            if (facing != 4) {
                animate(true);
                facing = 4;
            }
            posX -= weapons[type].getSpeed();
        } else {
            if (facing != 2) {
                facing = 2;
                animate(true);
            }
            if ((MainCanvas.heldKeys & 0x404) != 0) {
                posY -= weapons[type].getSpeed();
            } else if ((MainCanvas.heldKeys & 0x900) != 0) {
                posY += weapons[type].getSpeed();
            }
        }
        // Keeps the sprite on screen and above the bottom strip of height bottomImageHeight.
        if (posY < 0) {
            posY = 0;
        }
        if (posY + currentImage.getHeight() > GameAssets.screenHeight - GameAssets.bottomImageHeight) {
            posY = GameAssets.screenHeight - GameAssets.bottomImageHeight - currentImage.getHeight();
        }
        if (posX < 0) {
            posX = 0;
        }
        // The right limit depends on type: with a width of 240, type 0 stops at 240 - 42 = 198.
        if (posX - GameAssets.screenWidth + rightMargin[type] > 0) {
            posX = GameAssets.screenWidth - rightMargin[type];
        }

        // Pressed keys are consumed after each move.
        MainCanvas.pressedKeys = 0;
    }

    public final boolean isEntering() {
        return entering;
    }

    public final void finishEntering() {
        entering = false;
    }

    /**
     * Returns -1 if the weapon isn't ready or less than 5000 ms have passed since the last use;
     * otherwise it returns type. The weapon and remainingUses are charged only when
     * scoreRecords[7] is 0.
     */
    public final byte useSkill() {
        if (!weapons[type].isReady()) {
            return -1;
        }
        if (GameAssets.lastTime - lastUseTime - 5000L < 0L) {
            return -1;
        }
        if (GameAssets.scoreRecords[7] == 0) {
            weapons[type].consume();
            remainingUses = (remainingUses - 1);
        }
        lastUseTime = GameAssets.lastTime;

        return type;
    }

    public final byte getType() {
        return type;

    }

    public final Image getImage() {
        return currentImage;
    }

    /**
     * Switching type changes which weapon every method uses, forces a frame change and loads that
     * type's images.
     */
    public final void setType(byte type) {
        this.type = type;
        animate(true);
        loadImages();
    }

    public final int getPower() {
        return weapons[type].getCurrent();
    }

    public final int getCenterX() {
        return posX + (width >> 1);
    }

    /**
     * Same height as the combo sprites' target, posY + 20.
     */
    public final int getFootY() {
        return posY + 20;
    }

    public final int getLevel() {
        return weapons[type].getUses();
    }

    /**
     * Black 108x8 background, then a gradient over the given percent of it; 75 gives 81 pixels.
     */
    private static void drawBar(Graphics g, int percent, int color1, int color2) {
        g.setColor(0);
        g.fillRect(66, 303, 108, 8);
        GameUtils.drawGradientLine(g, color1, color2, 66, 303, percent * 108 / 100, 8);
    }
}
