package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 2, the helicopter: comes down to a height set by its line, hovers there firing, then
 * goes on down.
 */
public final class SoundManager extends Enemy {

	public static Image sprite;
	public static int valueW;
	public static int valueH;

	public static void prepare() {
		sprite = prepare(sprite, "/helicopter.png");
		valueW = sprite.getWidth() >> 1;
		valueH = sprite.getHeight();
	}

	public SoundManager(int x, int y, int count, int line) {
		super(sprite, GameAssets.smallExplodeImage, x, y, GameAssets.doubleValue((byte) 8), GameAssets.addThreeAgain((byte) 4));
		this.count = count;
		this.line = line;
	}

	protected void move() {
		if (y < 20 + line * 30 || frame > 150) {
			y += 3;
		} else {
			fire(20);
		}
	}
}
