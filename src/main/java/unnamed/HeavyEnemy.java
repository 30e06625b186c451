package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 4, the heavy one: comes down slowly, sways while it fires fans of 2 * line + 1 shots,
 * then leaves downward.
 */
public final class HeavyEnemy extends Enemy {

	public static Image sprite;
	public static int spriteHalfWidth;
	public static int spriteHeight;

	public static void prepare() {
		sprite = prepare(sprite, "/heavy.png");
		spriteHalfWidth = sprite.getWidth() >> 1;
		spriteHeight = sprite.getHeight();
	}

	public HeavyEnemy(int x, int y, int line) {
		// Prepare must have run first.
		super(sprite, GameAssets.bigExplodeImage, x, y, GameAssets.shiftLeftThreeC((byte) 10), GameAssets.addFiveShift((byte) 2));
		this.line = line;
	}

	protected void move() {
		// After 300 frames it leaves at 2 pixels a frame; before that it comes down 1 pixel a
		// frame to y 30.
		if (frame > 300) {
			y += 2;
		} else if (y < 30) {
			y++;
		} else {
			// Sways -2 to 2 pixels a frame over 120 frames.
			x += TrigTable.cos(frame * 3) * 2 >> 14;
			if (frame % 30 == 0) {
				fireFan(2 * line + 1);
			}
		}
	}
}
