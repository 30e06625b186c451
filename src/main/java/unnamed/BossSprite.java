package unnamed;

/**
 * The scene-42 boss; once it is destroyed BattleScreen brings on its final form.
 */
public final class BossSprite extends Target {

	public BossSprite(BattleScreen owner) {
		// Health 1500; fans of 5 shots every 20 frames.
		super(owner, "/boss.png", 1500, 5, 20);
	}
}
