package unnamed;

/**
 * The target of the boss's final form, and the script's init(6).
 */
public final class JetSprite extends Target {

	public JetSprite(BattleScreen owner) {
		// Health 1500; fans of 6 shots every 25 frames.
		super(owner, "/target6.png", 1500, 6, 25);
	}
}
