package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 2, the helicopter: comes down to a height set by its line, hovers there firing, then
 * goes on down.
 */
public final class HelicopterEnemy extends Enemy {

	public static Image sprite;
	public static int spriteHalfWidth;
	public static int spriteHeight;

	public static void prepare() {
		sprite = prepare(sprite, "/helicopter.png");
		spriteHalfWidth = sprite.getWidth() >> 1;
		spriteHeight = sprite.getHeight();
	}

	public HelicopterEnemy(int x, int y, int count, int line) {
		super(sprite, GameAssets.smallExplodeImage, x, y, GameAssets.doubleValue((byte) 8), GameAssets.addThreeAgain((byte) 4));
		this.count = count;
		this.line = line;
	}

	protected void move() {
		if (y < 20 + line * 30 || frame > 150) {
			y += 3;
		} else {
			// Aimed shots every 20 frames while count lasts.
			fire(20);
		}
	}
}
