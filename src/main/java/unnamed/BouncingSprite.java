package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bonus prop that bounces about the screen for 12 seconds. Its kind (getFrame) is one of the
 * five props in the order BattleScreen's menuTopImages shows them; phase picks where it enters.
 */
public final class BouncingSprite {

	private int x;
	private int y;
	private int dx;
	private int dy = 2;
	private final int width;
	private final int height;
	private final byte kind;
	/**
	 * 300 frames at 25 frames a second is 12 seconds.
	 */
	private int life = 300;

	public BouncingSprite(byte phase) {
		kind = (byte) GameUtils.randomInt(5);
		// propertyImage holds the five props side by side.
		width = GameAssets.propertyImage.getWidth() / 5;
		height = GameAssets.propertyImage.getHeight();
		// Phase 0 enters at the left edge and phase 3 at the right; even phases move right, odd
		// ones left.
		x = (GameAssets.screenWidth - width) * phase / 3;
		y = -height;
		dx = phase % 2 == 0 ? 3 : -3;
	}

	public byte getFrame() {
		return kind;
	}

	public boolean hits(int x, int y, int w, int h) {
		return life > 0 && GameUtils.overlaps(this.x, this.y, width, height, x, y, w, h);
	}

	public void kill() {
		life = 0;
	}

	public boolean isDead() {
		return life <= 0;
	}

	public void update() {
		life--;
		x += dx;
		y += dy;
		// Only the velocity flips, so the prop may sit up to 3 pixels past an edge for a frame.
		if (x < 0 || x > GameAssets.screenWidth - width) {
			dx = -dx;
		}
		// The top bounces only while rising, so it can fall in from above the screen; the floor
		// stops above the bottom image.
		if (y > GameAssets.screenHeight - GameAssets.bottomImageHeight - height || y < 0 && dy < 0) {
			dy = -dy;
		}
	}

	public void draw(Graphics g) {
		if (life > 0) {
			g.drawRegion(GameAssets.propertyImage, kind * width, 0, width, height, 0, x, y, 20);
		}
	}
}
