package unnamed;

/**
 * The target of scene 33.
 */
public final class FighterSprite extends Target {

	public FighterSprite(BattleScreen owner) {
		// Health 1000; fans of 4 shots every 25 frames.
		super(owner, "/target5.png", 1000, 4, 25);
	}
}
