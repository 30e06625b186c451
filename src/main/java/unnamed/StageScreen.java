package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 3, the tank: rolls with the ground (line 2 drifts right, 3 left) and fires.
 */
public final class StageScreen extends Enemy {

	public static Image sprite;
	public static int valueW;
	public static int valueH;

	public static void prepare() {
		sprite = prepare(sprite, "/tank.png");
		valueW = sprite.getWidth() >> 1;
		valueH = sprite.getHeight();
	}

	public StageScreen(int x, int y, int count, int line) {
		super(sprite, GameAssets.bigExplodeImage, x, y, GameAssets.shiftLeftThree((byte) 4), GameAssets.shiftLeftThreeB((byte) 1));
		this.count = count;
		this.line = line;
	}

	protected void move() {
		y += GameAssets.scrollStep >> 2;
		if (line == 2) {
			x++;
		} else if (line == 3) {
			x--;
		}
		fire(40);
	}
}
