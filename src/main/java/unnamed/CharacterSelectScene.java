/*
 * Runs the character selection screen over three characters, where one key mask (0x1010) steps the
 * choice down and another (0x2040) steps it up, both wrapping around. Each character is shown
 * through a CharacterView that update animates and paint draws, with rising particles, alternating
 * eye frames, a cycling highlight and a looping scrolled frame. BattleScreen.frameCounter is
 * shared with paint, which increments it once per frame; update uses it to time the highlight and
 * to ignore keys for the first 20 frames. Confirming with mask 0x4020 only sets leaving; the next
 * paint drops the images and hands the selected index and start image to StageSelect.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelectScene implements Screen {
    /**
     * Index of the chosen character, 0 to 2; the byte default 0 matches the initial
     * CharacterView(0).
     */
    private byte selected; 
    private Image startImage = null;
    private boolean leaving = false;
    private Hero character = new Hero();
    private CharacterView view = null;
    /**
     * Column 0 to 2 of the 76-pixel-wide highlight frames in chooseSheet.
     */
    private byte chooseFrame = 0;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Vertical shift, in steps of 2 and always below frameHeight, of the looping image inside the
     * frame window.
     */
    private int scrollOffset;
    private Image choose1Image = null;
    private Image choose2Image = null;
    private Image choose3Image = null;
    private Image choose4Image = null;
    private Image talkFrameImage = null;
    private Image[] upImages = null;
    private Image chooseSheet = null;

    /**
     * Loads every image up front and resets the shared frame counter so the input delay counts
     * from zero. The frame window is centred horizontally and sized to choose3.
     */
    public CharacterSelectScene() {
        this.startImage = GameUtils.loadImage("/start.png");
        BattleScreen.frameCounter = 0;
        this.view = new CharacterView(0);
        this.choose1Image = GameUtils.loadImage("/choose1.png");
        this.choose2Image = GameUtils.loadImage("/choose2.png");
        this.choose3Image = GameUtils.loadImage("/choose3.png");
        this.choose4Image = GameUtils.loadImage("/choose4.png");
        this.talkFrameImage = GameUtils.loadImage("/talkFrame.png");
        this.upImages = new Image[3];
        this.upImages[0] = GameUtils.loadImage("/up0.png");
        this.upImages[1] = GameUtils.loadImage("/up1.png");
        this.upImages[2] = GameUtils.loadImage("/up2.png");
        this.chooseSheet = GameUtils.loadImage("/choose.png");
        this.frameX = (GameAssets.screenWidth - this.choose3Image.getWidth()) >> 1;
        this.frameY = 6;
        this.frameWidth = this.choose3Image.getWidth();
        this.frameHeight = this.choose3Image.getHeight();
        this.scrollOffset = 0;
    }

    /**
     * Once leaving is set, this paint performs the screen change instead of drawing, so the switch
     * happens on the frame after the confirm press.
     */
    public final void paint(Graphics g) {
        if (this.leaving) {
            this.view = null;
            this.choose1Image = null;
            this.choose2Image = null;
            this.choose3Image = null;
            this.choose4Image = null;
            this.talkFrameImage = null;
            this.chooseSheet = null;
            this.upImages = null;
            MainCanvas.setScreen(new StageSelect(this.selected, this.startImage));
            return;
        }
        g.drawImage(this.choose4Image, 6, 6, 20);
        // The current clip is saved so the window clip does not limit what is drawn after it.
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();
        g.setClip(this.frameX, this.frameY, this.frameWidth, this.frameHeight);
        // The image is drawn in two slices so it wraps. Its top frameHeight - scrollOffset rows
        // are pushed down by scrollOffset, and its last scrollOffset rows fill the gap at the top.
        // With a 100-pixel image and offset 30, rows 0 to 69 go to y 38 and rows 70 to 99 to y 8.
        g.drawRegion(this.choose3Image, 0, 0, this.frameWidth, this.frameHeight - this.scrollOffset, 0, this.frameX, 8 + this.scrollOffset, 20);
        g.drawRegion(this.choose3Image, 0, this.frameHeight - this.scrollOffset, this.frameWidth, this.scrollOffset, 0, this.frameX, 8, 20);
        g.setClip(origClipX, origClipY, origClipW, origClipH);
        // Anchor 17 centres choose2 horizontally with its top just under the talk frame; anchor 3
        // centres choose1 on the talk frame's bottom edge.
        g.drawImage(this.choose2Image, GameAssets.screenWidth >> 1, 6 + this.talkFrameImage.getHeight(), 17);
        g.drawImage(this.talkFrameImage, 0, 0, 20);
        g.drawImage(this.choose1Image, GameAssets.screenWidth >> 1, this.talkFrameImage.getHeight(), 3);
        // The three portraits are 74 pixels apart. The highlight drawn at x 8 + selected * 74
        // lands 10 pixels left of each one (8, 82 and 156 against 18, 92 and 166).
        g.drawImage(this.upImages[0], 18, 250, 20);
        g.drawImage(this.upImages[1], 92, 250, 20);
        g.drawImage(this.upImages[2], 166, 250, 20);
        g.drawRegion(this.chooseSheet, this.chooseFrame * 76, 0, 76, 76, 0, 8 + this.selected * 74, 242, 20);
        if (this.view != null) {
            int x = GameAssets.screenWidth / 2 - 20;
            int y = GameAssets.screenHeight / 2 - 30;
            int type = view.type;
            if (view.figureImage != null) {
                // middle frame of a three-frame sheet
                int figureFrameWidth = view.figureImage.getWidth() / 3;
                if (type == 2) {
                    g.drawRegion(view.figureImage, figureFrameWidth, 0, figureFrameWidth, view.figureImage.getHeight(), 0, x + 4, y, 20);
                } else {
                    g.drawRegion(view.figureImage, figureFrameWidth, 0, figureFrameWidth, view.figureImage.getHeight(), 0, x, y, 20);
                }
            }
            // view.frame runs 0 to 3 and is folded to 0, 1, 0, 1, picking one of two 5-pixel-wide
            // eye columns.
            int eyeFrame;
            if ((eyeFrame = view.frame) > 1) {
                eyeFrame -= 2;
            }
            // Eye positions differ by type: two eyes for types 0 and 2, one for type 1. Type 2
            // shares the 4-pixel shift of its figure.
            switch (type) {
                case 0:
                    g.drawRegion(view.eyesImage, eyeFrame * 5, 0, 5, 11, 0, x + 15, y + 38, 20);
                    g.drawRegion(view.eyesImage, eyeFrame * 5, 0, 5, 11, 0, x + 22, y + 38, 20);
                    break;
                case 1:
                    g.drawRegion(view.eyesImage, eyeFrame * 5, 0, 5, 11, 0, x + 18, y + 36, 20);
                    break;
                case 2:
                    g.drawRegion(view.eyesImage, eyeFrame * 5, 0, 5, 11, 0, x + 7 + 4, y + 26, 20);
                    g.drawRegion(view.eyesImage, eyeFrame * 5, 0, 5, 11, 0, x + 19 + 4, y + 26, 20);
                    break;
                default:
                    break;
            }
            // Only type 2 has an overlay. regionTable rows give the source x and width, and frame
            // 3 reuses row 2, so the rows used run 0, 1, 2, 2.
            if (type == 2) {
                if (view.frame == 3) {
                    g.drawRegion(view.overlayImage, Hero.regionTable[2][0], 0, Hero.regionTable[2][1], 38, 0, x + 2, y - 2, 20);
                } else {
                    g.drawRegion(view.overlayImage, Hero.regionTable[view.frame][0], 0, Hero.regionTable[view.frame][1], 38, 0, x + 2, y - 2, 20);
                }
            }
            // Particles take the same 4-pixel shift for type 2 as the figure.
            if (view.particles != null && view.particles.size() != 0) {
                for (int i = 0; i < view.particles.size(); i++) {
                    Particle particle = (Particle) view.particles.elementAt(i);
                    if (view.particleImage != null) {
                        if (view.type == 2) {
                            g.drawImage(view.particleImage, particle.x + 4, particle.y, 20);
                        } else {
                            g.drawImage(view.particleImage, particle.x, particle.y, 20);
                        }
                    }
                }
            }
        }
        // This is the only increment of the shared counter in this class, so the timing in update
        // follows painted frames.
        BattleScreen.frameCounter++;
    }

    /**
     * Animations advance on every call, including the first 20 frames when keys are ignored.
     */
    public final void update() {
        // The highlight steps to its next frame whenever the counter is a multiple of 4, cycling
        // 0, 1, 2.
        if (BattleScreen.frameCounter % 4 == 0) {
            ++this.chooseFrame;
            if (this.chooseFrame >= 3) {
                this.chooseFrame = 0;
            }
        }
        this.scrollOffset += 2;
        if (this.scrollOffset >= this.frameHeight) {
            this.scrollOffset = 0;
        }
        if (this.view != null) {
            view.frame++;
            if (view.frame > 3) {
                view.frame = 0;
            }
            // Each particle rises 8 pixels per update and is removed once its y goes above the top
            // of the screen.
            for (int i = 0; i < view.particles.size(); i++) {
                Particle particle = (Particle) view.particles.elementAt(i);
                particle.y -= 8;
                if (particle.y < 0) {
                    particle.alive = false;
                }
                if (!particle.alive) {
                    view.particles.removeElementAt(i);
                }
            }
            // spawn a new particle every 100 ms
            if (System.currentTimeMillis() - view.lastSpawnTime > 100L) {
                view.lastSpawnTime = System.currentTimeMillis();
                Particle particle = new Particle();
                // New particles start centred for the particle image, then shift by type: 4 left
                // for type 2 and 2 right otherwise. Type 1 starts 8 pixels lower than the others.
                particle.x = (GameAssets.screenWidth - view.particleImage.getWidth()) / 2;
                if (view.type == 2) {
                    particle.x -= 4;
                    particle.y = GameAssets.screenHeight / 2 - 60;
                } else if (view.type == 1) {
                    particle.x += 2;
                    particle.y = GameAssets.screenHeight / 2 - 52;
                } else {
                    particle.x += 2;
                    particle.y = GameAssets.screenHeight / 2 - 60;
                }
                view.particles.addElement(particle);
            }
        }
        // Until the counter reaches 20, every key press is dropped.
        if (BattleScreen.frameCounter < 20) {
            MainCanvas.pressedKeys = 0;
            return;
        }
        // A selection change replaces the view with a new CharacterView for the new index and sets
        // the same type on the hero.
        if ((MainCanvas.pressedKeys & 0x1010) != 0) {
            --this.selected;
            // selected is a byte, so stepping down from 0 gives -1 here, which wraps to 2.
            if (this.selected < 0) {
                this.selected = 2;
            }
            this.view = null;
            this.view = new CharacterView(this.selected);
            this.character.setType(this.selected);
        } else if ((MainCanvas.pressedKeys & 0x2040) != 0) {
            ++this.selected;
            if (this.selected > 2) {
                this.selected = 0;
            }
            this.view = null;
            this.view = new CharacterView(this.selected);
            this.character.setType(this.selected);
        } else if ((MainCanvas.pressedKeys & 0x4020) != 0) {
            // The shared counter is reset to 0 as the screen is left.
            this.leaving = true;
            BattleScreen.frameCounter = 0;
        }
        // Presses are cleared after handling so each one acts once.
        MainCanvas.pressedKeys = 0;
    }
}
