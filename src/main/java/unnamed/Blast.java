package unnamed;

/**
 * One of fighter 2's fifteen blasts, three to each of five columns, rising up the screen from
 * (x, y); frame staggers when it goes off.
 */
public final class Blast extends Marker {

	public Blast(int x, int y, int frame) {
		// Speed -10 moves it up 10 pixels a frame; each step of frame adds two frames of delay.
		super(GameAssets.shapeImage, x, y, -10, frame * 2, false);
	}
}
