package unnamed;

/**
 * The target of the last stage, scene 51.
 */
public final class BasicSprite extends Target {

	public BasicSprite(BattleScreen owner) {
		// Health 2000; fans of 7 shots every 20 frames.
		super(owner, "/target7.png", 2000, 7, 20);
	}
}
