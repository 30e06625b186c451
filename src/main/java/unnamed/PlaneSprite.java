package unnamed;

/**
 * The target of scene 13.
 */
public final class PlaneSprite extends Target {

	public PlaneSprite(BattleScreen owner) {
		// Health 600; fans of 3 shots every 30 frames.
		super(owner, "/target3.png", 600, 3, 30);
	}
}
