package unnamed;

/**
 * One of fighter 2's fifteen blasts; frame staggers when it goes off.
 */
public final class Blast extends Marker {

	public Blast(int x, int y, int frame) {
		super(GameAssets.shapeImage, x, y, 0, frame * 2, false);
	}
}
