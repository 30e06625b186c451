/*
 * A bomb falls three pixels a frame in a 16-pixel box, animated from explosion sheet 0. Once
 * setTaken(true) is called, it plays sheet 1 for eight frames. It then removes itself from
 * BattleScreen.pickups at BattleScreen.spriteIndex, as it also does when it falls past the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy bomb in BattleScreen.pickups. Touching it costs the fighter getKind() health points; a
 * shot destroys it.
 */
public final class Pickup {

	private static final int SIZE = 16;

	private int x;
	private int y;
	private final int kind;
	private boolean taken;
	private int frame;

	/** (x, y) is the bomb's top centre. */
	public Pickup(int x, int y, int kind) {
		// The box is stored by its top-left corner, so x moves left by half of SIZE.
		this.x = x - (SIZE >> 1);
		this.y = y;
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	public boolean isActive() {
		return !taken;
	}

	public boolean isTaken() {
		return taken;
	}

	public void setTaken(boolean taken) {
		this.taken = taken;
		frame = 0;
	}

	public boolean hits(int x, int y, int w, int h) {
		return GameUtils.overlaps(this.x, this.y, SIZE, SIZE, x, y, w, h);
	}

	public int[] getBox() {
		return new int[] { x, y, SIZE, SIZE };
	}

	public void update() {
		frame++;
		// y only advances while the bomb is not taken, since the assignment sits in the false
		// branch.
		if (taken ? frame > 8 : (y += 3) > GameAssets.screenHeight) {
			BattleScreen.pickups.removeElementAt(BattleScreen.spriteIndex);
		}
	}

	public void draw(Graphics g) {
		Image image = GameAssets.explosionImages[taken ? 1 : 0];
		int size = image.getHeight();
		int cell = (taken ? frame >> 1 : frame >> 2) % (image.getWidth() / size);
		g.drawRegion(image, cell * size, 0, size, size, 0, x + (SIZE >> 1), y + (SIZE >> 1),
				Graphics.HCENTER | Graphics.VCENTER);
	}
}
