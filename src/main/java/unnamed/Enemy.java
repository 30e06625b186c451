package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything in BattleScreen.sprites. An enemy's sheet holds two animation frames side by side;
 * once destroyed it shows its explosion and leaves the list, as it does when it leaves the screen.
 * The state is 0 while a special skill's zones may still strike it.
 */
public abstract class Enemy {

	private static final int SHOT_SPEED = 5;
	private static final int SHOT_DAMAGE = 10;

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int health;
	protected byte state;
	protected int frame;
	/** Shots (or bombs) left, from the stage data's count. */
	protected int count;
	/** The stage data's line: 1 straight down, 2 weaving, 3 turning toward the fighter. */
	protected int line;
	protected int playerX;
	protected int playerY;
	private final byte score;
	private final Image image;
	private final Image explodeImage;
	private int explodeFrame;

	protected Enemy(Image image, Image explodeImage, int x, int y, int health, byte score) {
		this.image = image;
		this.explodeImage = explodeImage;
		// Half the sheet, since it holds two frames.
		this.width = image.getWidth() >> 1;
		this.height = image.getHeight();
		this.x = x;
		this.y = y;
		this.health = health;
		this.score = score;
	}

	/** Loads an enemy type's sheet once. */
	static Image prepare(Image sprite, String name) {
		// Reuses a loaded sheet; loads only while it is null.
		return sprite != null ? sprite : GameUtils.loadImage(name);
	}

	public void follow(int playerX, int playerY) {
		this.playerX = playerX;
		this.playerY = playerY;
	}

	public void update() {
		frame++;
		if (isDead()) {
			// Each explosion cell shows for two frames; with 4 cells the enemy leaves on the ninth
			// update after dying.
			if (++explodeFrame > 2 * explodeImage.getWidth() / explodeImage.getHeight()) {
				// Removes at spriteIndex, so update must run while BattleScreen walks sprites with
				// spriteIndex on this entry.
				BattleScreen.sprites.removeElementAt(BattleScreen.spriteIndex);
			}
			return;
		}
		move();
		// Leaves once below the screen, more than two widths past the left edge or one width past
		// the right.
		if (y > GameAssets.screenHeight || x < -2 * width || x > GameAssets.screenWidth + width) {
			BattleScreen.sprites.removeElementAt(BattleScreen.spriteIndex);
		}
	}

	/** One frame of the type's own movement and fire. */
	protected abstract void move();

	protected void moveAlongLine(int speed) {
		y += speed;
		if (line == 2) {
			// cos is scaled by 1 << 14, so this sways -3 to 3 pixels a frame over 60 frames.
			x += TrigTable.cos(frame * 6) * 3 >> 14;
		} else if (line == 3 && y < playerY) {
			// Turns toward the fighter only while still above it.
			x += playerX > x ? 1 : -1;
		}
	}

	/** An aimed shot every interval frames while shots are left and the enemy is on screen. */
	protected void fire(int interval) {
		if (count > 0 && y > 0 && frame % interval == 0) {
			count--;
			// Aims 20 pixels right of and below (playerX, playerY).
			int dx = playerX + 20 - getCenterX();
			int dy = playerY + 20 - getCenterY();
			int far = Math.max(Math.abs(dx), Math.abs(dy));
			// Max plus half the min approximates the distance: dx 30, dy 40 gives 55 against a
			// true 50, so shots come out slightly under SHOT_SPEED.
			int dist = far + (Math.min(Math.abs(dx), Math.abs(dy)) >> 1);
			// Zero only when the target is at the shot's origin; this avoids dividing by zero.
			if (dist == 0) {
				dist = 1;
			}
			BattleScreen.enemyShots.addElement(new Missile(BattleScreen.enemyShots, getCenterX(), y + height,
					(dx * SHOT_SPEED << 8) / dist, (dy * SHOT_SPEED << 8) / dist, SHOT_DAMAGE, GameAssets.enemyShootImage));
		}
	}

	/** shots shots fanned 15 degrees apart around straight down. */
	protected void fireFan(int shots) {
		for (int i = 0; i < shots; i++) {
			// 90 is straight down: 3 shots go at 75, 90 and 105; 4 shots at 68, 83, 98 and 113, as
			// the half is rounded down.
			int angle = 90 + 15 * i - 15 * (shots - 1) / 2;
			BattleScreen.enemyShots.addElement(new Missile(BattleScreen.enemyShots, getCenterX(), y + height,
					SHOT_SPEED * TrigTable.cos(angle) >> 6, SHOT_SPEED * TrigTable.sin(angle) >> 6, SHOT_DAMAGE,
					GameAssets.enemyShootImage));
		}
	}

	public void draw(Graphics g) {
		if (isDead()) {
			int size = explodeImage.getHeight();
			// After the last cell nothing is drawn until update removes the enemy.
			int cell = explodeFrame >> 1;
			if (cell < explodeImage.getWidth() / size) {
				g.drawRegion(explodeImage, cell * size, 0, size, size, 0, getCenterX(), getCenterY(),
						Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		// Swaps between the two frames every 4 frames.
		g.drawRegion(image, (frame >> 2) % 2 * width, 0, width, height, 0, x, y, 20);
	}

	public boolean isDead() {
		// Health can go below zero.
		return health <= 0;
	}

	public int[] getBox() {
		return new int[] { x, y, width, height };
	}

	public void takeDamage(int damage) {
		health -= damage;
	}

	public byte getState() {
		return state;
	}

	public void setState(int state) {
		this.state = (byte) state;
	}

	/** 0 while a skill's zone may still strike it. */
	public int getHits() {
		// Returns the same value as getState.
		return state;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getCenterX() {
		return x + (width >> 1);
	}

	public int getCenterY() {
		return y + (height >> 1);
	}

	public byte getScore() {
		return score;
	}
}
