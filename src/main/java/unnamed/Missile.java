package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shot in BattleScreen.missiles or BattleScreen.enemyShots. It moves in 1/256 pixel steps and
 * leaves its list, at BattleScreen.spriteIndex, once it is off screen or its hit has been shown.
 */
public class Missile {

	private final Vector list;
	private final Image image;
	private int fx;
	private int fy;
	private final int vx;
	private final int vy;
	private final int damage;
	protected int width = 3;
	protected int height = 8;
	protected int color = 0xFF4040;
	private boolean active = true;
	private byte hitKind;
	private int hitX;
	private int hitY;
	private int hitFrame;

	/**
	 * (x, y) is the shot's centre; vx and vy are in 1/256 pixels a frame.
	 */
	public Missile(Vector list, int x, int y, int vx, int vy, int damage, Image image) {
		this.list = list;
		this.image = image;
		// An image sets the hit box size; otherwise a 3 by 8 rectangle in color is drawn.
		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}
		// Eight fraction bits: x 100 is 25600, and vx 384 moves 1.5 pixels a frame.
		this.fx = x << 8;
		this.fy = y << 8;
		this.vx = vx;
		this.vy = vy;
		this.damage = damage;
	}

	public void update() {
		if (!active) {
			// After a hit the spark shows for five updates, then the shot leaves its list.
			if (++hitFrame > 4) {
				// Removes at spriteIndex, so update must run while BattleScreen walks this list
				// with spriteIndex on this entry.
				list.removeElementAt(BattleScreen.spriteIndex);
			}
			return;
		}
		fx += vx;
		fy += vy;
		int x = getX();
		int y = getY();
		// Leaves once more than its own size past any edge.
		if (y < -height || y > GameAssets.screenHeight + height || x < -width || x > GameAssets.screenWidth + width) {
			list.removeElementAt(BattleScreen.spriteIndex);
		}
	}

	public void draw(Graphics g) {
		if (active) {
			if (image != null) {
				g.drawImage(image, getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.setColor(color);
				g.fillRect(getX() - (width >> 1), getY() - (height >> 1), width, height);
			}
			return;
		}
		// Kind 0 uses explosionImages[0]; every other kind the small explosion.
		Image spark = hitKind == 0 ? GameAssets.explosionImages[0] : GameAssets.smallExplodeImage;
		int size = spark.getHeight();
		// Wraps round the sheet's cells.
		int frame = hitFrame % (spark.getWidth() / size);
		g.drawRegion(spark, frame * size, 0, size, size, 0, hitX, hitY, Graphics.HCENTER | Graphics.VCENTER);
	}

	public boolean isActive() {
		return active;
	}

	public boolean hits(int x, int y, int w, int h) {
		// The box is centred on the shot, as drawn.
		return active && GameUtils.overlaps(getX() - (width >> 1), getY() - (height >> 1), width, height, x, y, w, h);
	}

	public int getDamage() {
		return damage;
	}

	/**
	 * Stops the shot and shows its hit at (x, y): kind 0 on a bomb, 1 on the fighter, 2 on a kill,
	 * otherwise the enemy's state.
	 */
	public void hitAt(byte kind, int x, int y) {
		// An inactive shot no longer hits.
		active = false;
		hitKind = kind;
		hitX = x;
		hitY = y;
		hitFrame = 0;
	}

	public int getX() {
		// Arithmetic shift rounds down: -1/256 pixel gives -1.
		return fx >> 8;
	}

	public int getY() {
		return fy >> 8;
	}
}
