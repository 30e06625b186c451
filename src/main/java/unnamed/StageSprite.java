package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A cloud drifting down the sky scenes; BattleScreen moves and draws it.
 */
public final class StageSprite {

	public int x;
	public int y;
	public int width;
	public int height;
	public byte kind;
	public boolean visible = true;
	public Image image;

	public StageSprite(byte index) {
		kind = index;
		// Even index loads cloud0, odd cloud1; the image must exist, since a null makes getWidth
		// throw.
		image = GameUtils.loadImage("/cloud" + (index % 2) + ".png");
		width = image.getWidth();
		height = image.getHeight();
	}
}
