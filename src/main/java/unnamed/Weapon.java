package unnamed;

/**
 * One fighter type's numbers: movement speed, health, shields, the special-skill stock, the shot
 * (strength, spread pattern and cadence) and the power charge.
 */
public final class Weapon {

	private static final int SHIELDS = 3;
	private static final int STOCK = 3;
	private static final int SHOT_INTERVAL = 4;
	private static final int CHARGE_MAX = 90;

	private final int speed;
	private final int max;
	private final byte frame;
	private int current;
	private int uses;
	private int stock;
	private byte pattern;
	private int charge;
	private int shotTimer;

	public Weapon(int speed, int max, byte frame) {
		this.speed = speed;
		this.max = max;
		this.frame = frame;
		reset();
	}

	/** Back to the numbers a new game starts with. */
	public void reset() {
		// Only reset clears the spread, so a wider spread outlasts reload at each stage start.
		// Neither method resets shotTimer.
		pattern = 0;
		reload();
	}

	/** Full health, shields and skill stock, as each stage starts. */
	public void reload() {
		current = max;
		uses = SHIELDS;
		stock = STOCK;
		charge = 0;
	}

	/** The widest spread at once. */
	public void activate() {
		pattern = 4;
	}

	public int getSpeed() {
		return speed;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		// Capped at max but with no lower bound; a value of 0 or below makes isFull true.
		this.current = current > max ? max : current;
	}

	public int getMax() {
		return max;
	}

	/** Takes a hit of damage points. */
	public void addCharge(int damage) {
		current -= damage;
	}

	/** Destroyed. */
	public boolean isFull() {
		return current <= 0;
	}

	public int getUses() {
		return uses;
	}

	public void setUses(int uses) {
		this.uses = uses;
	}

	public boolean hasAmmo() {
		return uses > 0;
	}

	public int getStock() {
		return stock;
	}

	public boolean isReady() {
		// While ultraKillUnlocked is set, the skill is ready whatever the stock, and consume
		// leaves the stock as it is.
		return stock > 0 || BattleScreen.ultraKillUnlocked;
	}

	public void consume() {
		if (!BattleScreen.ultraKillUnlocked) {
			stock--;
		}
	}

	/** The shot's strength. */
	public int getFrame() {
		return frame;
	}

	/** The spread pattern, 0 to 4. */
	public byte getFrameCount() {
		return pattern;
	}

	/** True on the frames the fighter fires. */
	public boolean canShoot() {
		// Only every fourth call returns true: calls 1 to 3 give false, the fourth gives true and
		// sets the timer back to 0.
		if (++shotTimer < SHOT_INTERVAL) {
			return false;
		}
		shotTimer = 0;
		return true;
	}

	/** The power prop: a wider spread. */
	public void stopFiring() {
		if (pattern < 4) {
			// Stops at 4, the same pattern activate sets.
			pattern++;
		}
	}

	/** The kill prop: one more special skill. */
	public void startFiring() {
		// The stock has no upper bound.
		stock++;
	}

	public void charge() {
		// Nothing here holds the charge at CHARGE_MAX; callers compare the two.
		charge++;
	}

	public int getCharge() {
		return charge;
	}

	public int getChargeMax() {
		return CHARGE_MAX;
	}

	/** The charge has started a powered period: it fills again from empty. */
	public void markCharged() {
		charge = 0;
	}
}
