package unnamed;

/**
 * The target of scene 23.
 */
public final class HeavySprite extends Target {

	public HeavySprite(BattleScreen owner) {
		// Health 800; fans of 5 shots every 35 frames.
		super(owner, "/target4.png", 800, 5, 35);
	}
}
