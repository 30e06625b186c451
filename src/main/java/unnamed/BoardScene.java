/*
 * Shows an end-of-stage result board: 110 tiles of a 10 by 11 grid appear in shuffled order at
 * growing speed. Then four score labels slide in one after another toward the screen centre, each
 * showing its value once it arrives, and finally a total and a letter grade appear. update
 * advances the animation through phase, stepCounter, revealedCount and the stats positions, while
 * paint only reads that state. A press of the keys in mask 0x4020 jumps straight to the completed
 * display. A further press leaves for the high-score entry when the game is over, or for the
 * chapter screen otherwise.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScene implements Screen {
    /**
     * Left edge of a board 160 pixels wide (10 columns of 16), centred horizontally.
     */
    private static int boardX = (GameAssets.screenWidth - 160) >> 1; 
    /**
     * Top edge, centred as if the board were 160 tall, while it is really 11 rows of 16 = 176
     * pixels, so it sits 8 pixels lower than an exactly centred board.
     */
    private static int boardY = (GameAssets.screenHeight - 160) >> 1; 
    /**
     * Right and bottom board edges, used as anchor points for tiles drawn with right or bottom
     * anchors.
     */
    private static int boardRight = boardX + 160; 
    private static int boardBottom = boardY + 176; 
    /**
     * Current x of each stat label's right edge. A label is drawn only while its entry is above 0,
     * and it stops at half the screen width.
     */
    private int[] stats = null; 
    private int columns; 
    private int rows; 
    private int cellCount; 
    /**
     * Permutation of the cell indices 0 to cellCount - 1 in the order tiles appear. Cell index v
     * sits at column v % columns and row v / columns.
     */
    private int[] cellOrder = null; 
    /**
     * Loaded once for all instances; a 16 by 16 region of each is rotated or mirrored per side
     * when drawn.
     */
    private static Image cornerImage = GameUtils.loadImage("/fc.png"); 
    private static Image edgeImage = GameUtils.loadImage("/fb.png"); 
    /**
     * Number of leading entries of cellOrder currently drawn.
     */
    private int revealedCount = 0; 
    /**
     * 0 while tiles are being revealed, 1 while the stats slide in.
     */
    private int phase = 0; 
    /**
     * Grows by one each update and sets the step size, so both animations speed up; it is reset to
     * 0 whenever one stage of the animation ends.
     */
    private int stepCounter = 1; 
    /**
     * Set once all four labels have arrived, or on a skip; it shows the total and grade and halts
     * the phase 1 animation.
     */
    private boolean statsVisible = false; 
    private boolean gameOver = false; 
    private int lifeScore = 0; 
    private int killScore = 0; 
    private int invincibleScore = 0; 
    private int breakScore = 0; 
    private int totalScore = 0; 
    private StringBuffer lifeText = null; 
    private StringBuffer killText = null; 
    private StringBuffer invincibleText = null; 
    private StringBuffer breakText = null; 
    private StringBuffer totalText = null; 
    private StringBuffer gradeText = null; 
    private byte level; 
    private int stage; 
    private Hero character; 
    /**
     * Set only by a skip press. While it is set, the next press of the same keys leaves the
     * screen, so leaving always takes two presses.
     */
    private boolean finished = false; 

    /**
     * Converts raw counts into points and rebuilds the display text. Life counts 10 points per
     * unit and is floored at 0, kills and invincible count 100 each, and breaks count 10 each. For
     * example, life 100, kill 10, invincible 5 and break 30 give 1000 + 1000 + 500 + 300 = 2800.
     */
    public final void setScores(int life, int kill, int invincible, int brk) {
        this.lifeScore = life;
        this.killScore = kill;
        this.invincibleScore = invincible;
        this.breakScore = brk;
        // life * 1000 / 100 divides exactly, so it equals life * 10; for example, 37 gives 370.
        this.lifeScore = this.lifeScore * 1000 / 100;
        // Only the life points are clamped; the other three pass into the total as given.
        if (this.lifeScore < 0) {
            this.lifeScore = 0;
        }
        this.killScore *= 100;
        this.invincibleScore *= 100;
        this.breakScore *= 10;
        this.totalScore = this.lifeScore + this.killScore + this.invincibleScore + this.breakScore;
        this.setScoreText();
    }

    /**
     * Gives each score its own buffer for paint, then picks a grade from the total with strict
     * lower bounds. 2800 is above 2400 and gives A, while exactly 3800 still gives S.
     */
    private void setScoreText() {
        this.lifeText = new StringBuffer();
        this.lifeText.append(this.lifeScore);
        this.killText = new StringBuffer();
        this.killText.append(this.killScore);
        this.invincibleText = new StringBuffer();
        this.invincibleText.append(this.invincibleScore);
        this.breakText = new StringBuffer();
        this.breakText.append(this.breakScore);
        this.totalText = new StringBuffer();
        this.totalText.append(this.totalScore);
        int total = this.totalScore;
        StringBuffer grade = new StringBuffer();
        if (total > 3800) {
            grade.append("SS");
        } else if (total > 3200) {
            grade.append("S");
        } else if (total > 2400) {
            grade.append("A");
        } else if (total > 1600) {
            grade.append("B");
        } else if (total > 800) {
            grade.append("C");
        } else {
            grade.append("D");
        }
        this.gradeText = grade;
    }

    /**
     * Builds a 10 by 11 board with a shuffled tile order and zero scores. Calling setScores here
     * makes sure the text and grade buffers exist before the first paint, with grade D for a total
     * of 0.
     */
    public BoardScene() {
        this.columns = 10;
        this.rows = 11;
        this.cellCount = this.columns * this.rows;
        this.cellOrder = null;
        this.cellOrder = new int[this.cellCount];
        this.revealedCount = 0;
        this.phase = 0;
        this.stepCounter = 1;
        this.statsVisible = false;
        this.finished = false;
        // All label positions start at 0, which keeps every label hidden until it begins to move.
        this.stats = new int[] { 0, 0, 0, 0, 0 };
        this.totalScore = 0;
        initOrder(this.cellOrder);
        shuffle(this.cellOrder);
        this.setScores(0, 0, 0, 0);
    }

    /**
     * Adds what the exit needs. Level, stage and character go to the next chapter screen, and
     * gameOver picks the high-score screen instead, which reads the character's score.
     */
    public BoardScene(byte level, int stage, Hero character, boolean gameOver) {
        this();
        this.level = level;
        this.stage = stage;
        this.character = character;
        this.gameOver = gameOver;
    }

    /**
     * Scrambles the array with cells.length swaps between pairs of indices from
     * GameUtils.randomInt, so the result stays a permutation of the same values.
     */
    private static void shuffle(int[] cells) {
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            int a = GameUtils.randomInt(cells.length);
            int b = GameUtils.randomInt(cells.length);
            // The swap uses addition and subtraction without a temporary. On one shared element of
            // value v it would leave 0 (2v, then 2v - 2v). Values in a permutation are distinct,
            // so equal values mean the same index and the swap is skipped.
            if (cells[a] != cells[b]) {
                cells[a] += cells[b];
                cells[b] = cells[a] - cells[b];
                cells[a] -= cells[b];
            }
        }
    }

    /**
     * Fills the array with 0, 1, 2 and so on, so each cell index appears once before shuffling.
     */
    private static void initOrder(int[] cells) {
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] = i;
        }
    }

    /**
     * True once x reaches half the screen width. Label positions are clamped to exactly that
     * value, so a value text appears as soon as its label stops.
     */
    private static boolean isPastCenter(int x) {
        if (x >= GameAssets.screenWidth >> 1) {
            return true;
        }
        return false;
    }

    /**
     * Clears to black and draws the skip hint every frame. The board is always drawn, and the
     * stats join it after the reveal phase or after a skip.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        g.setColor(226242);
        g.drawString("OK' Key to skip ...", 0, 2, 20);
        if (this.finished) {
            this.drawBoard(g);
            this.drawStats(g);
            return;
        }
        if (this.phase == 0) {
            this.drawBoard(g);
            return;
        }
        if (this.phase == 1) {
            this.drawBoard(g);
            this.drawStats(g);
        }
    }

    /**
     * Each label is right-anchored at its current x, so it slides in from the left and ends with
     * its right edge at the centre. The value is left-anchored 20 pixels right of the centre. Rows
     * are one font height plus 2 pixels apart, starting one font height below the board top.
     */
    private void drawStats(Graphics g) {
        int i = 0;
        while (i < this.stats.length) {
            if (this.stats[i] > 0) {
                switch (i) {
                    case 0: {
                        MainMenu.drawOutlinedText(g, 226242, 4194303, "Life", this.stats[0], boardY + 4 + MainCanvas.fontHeight, 24);
                        if (isPastCenter(this.stats[0])) {
                            MainMenu.drawOutlinedText(g, 226242, 4194303, this.lifeText.toString(), (GameAssets.screenWidth >> 1) + 20, boardY + 4 + MainCanvas.fontHeight, 20);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        MainMenu.drawOutlinedText(g, 226242, 4194303, "Use kill", this.stats[1], boardY + 6 + 2 * MainCanvas.fontHeight, 24);
                        if (isPastCenter(this.stats[1])) {
                            MainMenu.drawOutlinedText(g, 226242, 4194303, this.killText.toString(), (GameAssets.screenWidth >> 1) + 20, boardY + 6 + 2 * MainCanvas.fontHeight, 20);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        MainMenu.drawOutlinedText(g, 226242, 4194303, "Invincible", this.stats[2], boardY + 8 + 3 * MainCanvas.fontHeight, 24);
                        if (isPastCenter(this.stats[2])) {
                            MainMenu.drawOutlinedText(g, 226242, 4194303, this.invincibleText.toString(), (GameAssets.screenWidth >> 1) + 20, boardY + 8 + 3 * MainCanvas.fontHeight, 20);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        MainMenu.drawOutlinedText(g, 226242, 4194303, "Break enemy", this.stats[3], boardY + 10 + 4 * MainCanvas.fontHeight, 24);
                        if (isPastCenter(this.stats[3])) {
                            MainMenu.drawOutlinedText(g, 226242, 4194303, this.breakText.toString(), (GameAssets.screenWidth >> 1) + 20, boardY + 10 + 4 * MainCanvas.fontHeight, 20);
                            break;
                        }
                        break;
                    }
                }
            }
            ++i;
        }
        // Total and grade sit on rows 6 and 7 under a separator line, leaving row 5 empty.
        if (this.statsVisible) {
            g.setColor(-1);
            g.drawLine(boardX + 20, boardY + 8 + 6 * MainCanvas.fontHeight, boardRight - 20, boardY + 8 + 6 * MainCanvas.fontHeight);
            MainMenu.drawOutlinedText(g, 226242, 4194303, "Statistics", GameAssets.screenWidth >> 1, boardY + 10 + 6 * MainCanvas.fontHeight, 24);
            MainMenu.drawOutlinedText(g, 226242, 4194303, this.totalText.toString(), (GameAssets.screenWidth >> 1) + 20, boardY + 10 + 6 * MainCanvas.fontHeight, 20);
            MainMenu.drawOutlinedText(g, 226242, 4194303, "Evaluation", GameAssets.screenWidth >> 1, boardY + 12 + 7 * MainCanvas.fontHeight, 24);
            MainMenu.drawOutlinedText(g, 226242, 4194303, this.gradeText.toString(), (GameAssets.screenWidth >> 1) + 20, boardY + 12 + 7 * MainCanvas.fontHeight, 20);
        }
    }

    /**
     * Draws the first revealedCount cells of cellOrder, clipped to the 160 by 176 board. Corner
     * cells are tested first because they also match the edge tests. The corner piece is drawn
     * unchanged top left, mirrored top right, rotated 270 degrees bottom left and rotated 180
     * degrees bottom right, using Sprite transform codes 0, 2, 6 and 3.
     */
    private void drawBoard(Graphics g) {
        g.setClip(boardX, boardY, 160, 176);
        for (int i = 0; i < this.revealedCount; ++i) {
            if (this.cellOrder[i] == 0) {
                g.drawRegion(cornerImage, 0, 0, 16, 16, 0, boardX, boardY, 20);
                continue;
            }
            if (this.cellOrder[i] == this.columns - 1) {
                g.drawRegion(cornerImage, 0, 0, 16, 16, 2, boardRight, boardY, 24);
                continue;
            }
            if (this.cellOrder[i] == this.cellCount - this.columns) {
                g.drawRegion(cornerImage, 0, 0, 16, 16, 6, boardX, boardBottom, 36);
                continue;
            }
            if (this.cellOrder[i] == this.cellCount - 1) {
                g.drawRegion(cornerImage, 0, 0, 16, 16, 3, boardRight, boardBottom, 40);
                continue;
            }
            // Edges use the edge piece: left rotated 270, right rotated 90, top unchanged and
            // bottom rotated 180. Positions come from column v % 10 and row v / 10, times 16
            // through << 4; for example, v = 30 is row 3 on the left edge at boardY + 48.
            if (this.cellOrder[i] % this.columns == 0) {
                g.drawRegion(edgeImage, 0, 0, 16, 16, 6, boardX, boardY + (this.cellOrder[i] / this.columns << 4), 20);
                continue;
            }
            if (this.cellOrder[i] % this.columns == this.columns - 1) {
                g.drawRegion(edgeImage, 0, 0, 16, 16, 5, boardRight, boardY + (this.cellOrder[i] / this.columns << 4), 24);
                continue;
            }
            if (this.cellOrder[i] / this.columns == 0) {
                g.drawRegion(edgeImage, 0, 0, 16, 16, 0, boardX + (this.cellOrder[i] % this.columns << 4), boardY, 20);
                continue;
            }
            // The bottom row uses a bottom anchor at boardBottom, so its top lands at boardY +
            // 160, the same as row 10 * 16.
            if (this.cellOrder[i] / this.columns == this.rows - 1) {
                g.drawRegion(edgeImage, 0, 0, 16, 16, 3, boardX + (this.cellOrder[i] % this.columns << 4), boardBottom, 36);
                continue;
            }
            // Interior cells are plain filled squares.
            g.setColor(4868691);
            g.fillRect(boardX + (this.cellOrder[i] % this.columns << 4), boardY + (this.cellOrder[i] / this.columns << 4), 16, 16);
        }
        // Resets the clip to the full screen so later drawing, including the stats, is not cut to
        // the board.
        g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
    }

    /**
     * Each call first handles the keys in mask 0x4020, then, if no press was consumed, advances
     * the current phase by one step.
     */
    public final void update() {
        boolean consumed = false;
        if (this.finished) {
            if ((MainCanvas.pressedKeys & 0x4020) != 0) {
                // Leaving sets the screen to null before building the next one; the game-over case
                // passes the character's score to the high-score screen.
                if (this.gameOver) {
                    MainCanvas.setScreen(null);
                    MainCanvas.setScreen(new HighScoreScene(false, this.character.getScore()));
                } else {
                    MainCanvas.setScreen(null);
                    MainCanvas.setScreen(new ChapterScreen(this.level, this.stage, this.character));
                }
                consumed = true;
            }
        } else if ((MainCanvas.pressedKeys & 0x4020) != 0) {
            this.finished = true;
            this.revealedCount = this.cellCount;
            this.statsVisible = true;
            this.stepCounter = 0;
            this.stats[3] = GameAssets.screenWidth >> 1;
            this.stats[2] = GameAssets.screenWidth >> 1;
            this.stats[1] = GameAssets.screenWidth >> 1;
            this.stats[0] = GameAssets.screenWidth >> 1;
            consumed = true;
        }
        // heldKeys is zeroed on every update, whether or not a press was consumed.
        MainCanvas.heldKeys = 0;
        if (consumed) {
            return;
        }
        // This still runs after a skip. In phase 0, revealedCount is already full, so the step
        // just clamps it and moves to phase 1, where statsVisible keeps the labels still.
        switch (this.phase) {
            case 0: {
                // After k updates revealedCount is (k+1)(k+2) - 2, giving 4, 10, 18, 28 and so on.
                // The 9th update reaches 108, and the 10th overshoots to 130 and is clamped to
                // 110.
                ++this.stepCounter;
                this.revealedCount += this.stepCounter << 1;
                if (this.revealedCount >= this.cellCount) {
                    this.revealedCount = this.cellCount;
                    this.phase = 1;
                    this.stepCounter = 0;
                    break;
                }
                break;
            }
            // Labels move one at a time, in order 0 to 3. Each starts with stepCounter at 0 and
            // moves 2, 4, 6 and so on pixels, so after k updates it is at k(k+1). On a screen 240
            // wide the target is 120, reached on the 11th update (132, clamped to 120).
            case 1: {
                if (!this.statsVisible) {
                    ++this.stepCounter;
                    if (this.stats[0] < GameAssets.screenWidth >> 1) {
                        this.stats[0] += 2 * this.stepCounter;
                        if (this.stats[0] >= GameAssets.screenWidth >> 1) {
                            this.stats[0] = GameAssets.screenWidth >> 1;
                            this.stepCounter = 0;
                        }
                        break;
                    }
                    if (this.stats[1] < GameAssets.screenWidth >> 1) {
                        this.stats[1] += 2 * this.stepCounter;
                        if (this.stats[1] >= GameAssets.screenWidth >> 1) {
                            this.stats[1] = GameAssets.screenWidth >> 1;
                            this.stepCounter = 0;
                        }
                        break;
                    }
                    if (this.stats[2] < GameAssets.screenWidth >> 1) {
                        this.stats[2] += 2 * this.stepCounter;
                        if (this.stats[2] >= GameAssets.screenWidth >> 1) {
                            this.stats[2] = GameAssets.screenWidth >> 1;
                            this.stepCounter = 0;
                        }
                        break;
                    }
                    if (this.stats[3] < GameAssets.screenWidth >> 1) {
                        this.stats[3] += 2 * this.stepCounter;
                        if (this.stats[3] >= GameAssets.screenWidth >> 1) {
                            this.stats[3] = GameAssets.screenWidth >> 1;
                            this.stepCounter = 0;
                        }
                        break;
                    }
                    // All four labels have arrived.
                    this.statsVisible = true;
                    this.stepCounter = 0;
                }
                break;
            }
        }
    }
}
