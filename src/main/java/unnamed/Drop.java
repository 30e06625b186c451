package unnamed;

/**
 * One of fighter 1's seven drops, falling down the screen from (x, y).
 */
public final class Drop extends Marker {

	public Drop(int x, int y) {
		// Speed 12 down with no delay; as a moving Marker, thunderImage must hold four frames side
		// by side.
		super(GameAssets.thunderImage, x, y, 12, 0, false);
	}
}
