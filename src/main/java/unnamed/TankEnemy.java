package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 3, the tank: rolls with the ground (line 2 drifts right, 3 left) and fires.
 */
public final class TankEnemy extends Enemy {

	public static Image sprite;
	public static int spriteHalfWidth;
	public static int spriteHeight;

	public static void prepare() {
		sprite = prepare(sprite, "/tank.png");
		spriteHalfWidth = sprite.getWidth() >> 1;
		spriteHeight = sprite.getHeight();
	}

	public TankEnemy(int x, int y, int count, int line) {
		super(sprite, GameAssets.bigExplodeImage, x, y, GameAssets.shiftLeftThree((byte) 4), GameAssets.shiftLeftThreeB((byte) 1));
		this.count = count;
		this.line = line;
	}

	protected void move() {
		// A scrollStep below 4 shifts to 0, leaving the tank still.
		y += GameAssets.scrollStep >> 2;
		if (line == 2) {
			x++;
		} else if (line == 3) {
			x--;
		}
		fire(40);
	}
}
