package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 0, the fighter: quick, following its line and firing its shots at the fighter.
 */
public final class FighterEnemy extends Enemy {

	public static Image sprite;
	public static int spriteHalfWidth;
	public static int spriteHeight;

	public static void prepare() {
		sprite = prepare(sprite, "/fighter.png");
		spriteHalfWidth = sprite.getWidth() >> 1;
		spriteHeight = sprite.getHeight();
	}

	public FighterEnemy(int x, int y, int count, int line) {
		// Prepare must have run first.
		super(sprite, GameAssets.smallExplodeImage, x, y, GameAssets.scaleBy5((byte) 2), GameAssets.addThree((byte) 2));
		this.count = count;
		this.line = line;
	}

	protected void move() {
		// 4 pixels down a frame, an aimed shot every 25 frames.
		moveAlongLine(4);
		fire(25);
	}
}
