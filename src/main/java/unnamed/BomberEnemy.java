/*
 * Moves a bomber down its line at two pixels a frame; every thirtieth frame, while it has bombs
 * left, it drops a Pickup bomb from its bottom centre into BattleScreen.pickups.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 1, the bomber: slow, dropping its bombs into BattleScreen.pickups.
 */
public final class BomberEnemy extends Enemy {

	private static final int BOMB_DAMAGE = 15;

	public static Image sprite;
	public static int spriteHalfWidth;
	public static int spriteHeight;

	public static void prepare() {
		sprite = prepare(sprite, "/bomber.png");
		spriteHalfWidth = sprite.getWidth() >> 1;
		spriteHeight = sprite.getHeight();
	}

	public BomberEnemy(int x, int y, int count, int line) {
		super(sprite, GameAssets.smallExplodeImage, x, y, GameAssets.scaleBy20((byte) 1), GameAssets.shiftLeftTwo((byte) 2));
		this.count = count;
		this.line = line;
	}

	protected void move() {
		moveAlongLine(2);
		// count caps the bombs, and y > 0 keeps it from dropping any before it has come onto the
		// screen.
		if (count > 0 && y > 0 && frame % 30 == 0) {
			count--;
			BattleScreen.pickups.addElement(new Pickup(getCenterX(), y + height, BOMB_DAMAGE));
		}
	}
}
