package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy type 5, the turret: fixed to the ground, firing at the fighter more often the higher its
 * line.
 */
public final class TurretEnemy extends Enemy {

	/**
	 * Loaded by prepare(); the constructor passes this to super, so prepare() must run before the
	 * first turret is built.
	 */
	public static Image sprite;
	public static int spriteHalfWidth;
	public static int spriteHeight;

	public static void prepare() {
		sprite = prepare(sprite, "/turret.png");
		spriteHalfWidth = sprite.getWidth() >> 1;
		spriteHeight = sprite.getHeight();
	}

	public TurretEnemy(int x, int y, int line) {
		super(sprite, GameAssets.smallExplodeImage, x, y, GameAssets.shiftLeftThreeD((byte) 5), GameAssets.shiftLeftThreeE((byte) 2));
		this.line = line;
		this.count = 3 * line;
	}

	protected void move() {
		y += GameAssets.scrollStep >> 2;
		fire(60 / line);
	}
}
