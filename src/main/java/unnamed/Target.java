package unnamed;

import java.util.Vector;

/**
 * A stage's target, placed by BattleScreen's script: it sweeps from side to side firing fans of
 * shots, and blows up in three explosions when destroyed. BattleScreen ends the stage then.
 */
public abstract class Target extends Enemy {

	private final BattleScreen owner;
	private final int maxHealth;
	private final int shots;
	private final int interval;
	private int dx = 2;

	protected Target(BattleScreen owner, String name, int health, int shots, int interval) {
		// Starts at (0, 0) until the script places it with setX and setY; worth a score of 100.
		super(GameUtils.loadImage(name), GameAssets.bigExplodeImage, 0, 0, health, (byte) 100);
		this.owner = owner;
		this.maxHealth = health;
		this.shots = shots;
		this.interval = interval;
	}

	protected void move() {
		x += dx;
		// Sweeps 2 pixels a frame, reversing at either edge.
		if (x < 0 || x > GameAssets.screenWidth - width) {
			dx = -dx;
		}
		// No shot count applies: fans continue for as long as it lives.
		if (frame % interval == 0) {
			fireFan(shots);
		}
	}

	public void takeDamage(int damage) {
		// Explosions follow only the hit that kills, not damage taken afterwards.
		boolean alive = !isDead();
		super.takeDamage(damage);
		if (alive && isDead()) {
			Vector explosions = new Vector();
			for (int i = -1; i <= 1; i++) {
				// Explosions at the centre and a third of the width to each side, the outer two 10
				// pixels lower.
				Marker marker = new Marker(getCenterX() + i * width / 3, getCenterY() + i * i * 10);
				explosions.addElement(marker);
				BattleScreen.overlays.addElement(marker);
			}
			owner.setEvents(explosions, true);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getHealth() {
		return health;
	}

	public int getMaxHealth() {
		return maxHealth;
	}
}
