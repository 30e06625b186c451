package unnamed;

/**
 * A fighter's shot. angle is in degrees (270 is straight up); side 0 to 2 is the fighter type, 3 to
 * 5 its powered shots (double strength), 99 a wave row's; speed is the shot's strength and
 * velocity the pixels it travels a frame.
 */
public final class Bullet extends Missile {

	private static final int[] COLORS = { 0xFFFF40, 0x40FFFF, 0x80FF40, 0xFF8000, 0xFF40FF, 0xFF4040 };

	public Bullet(int x, int y, int angle, byte side, int speed, int velocity) {
		// Trig values are scaled by 1 << 14, so >> 6 leaves 1/256 pixels: velocity 8 at 270 gives
		// vy = -2048, 8 pixels up a frame.
		super(BattleScreen.missiles, x, y, velocity * TrigTable.cos(angle) >> 6, velocity * TrigTable.sin(angle) >> 6,
				side > 2 && side < 6 ? speed << 1 : speed, null);
		// Sides 6 and above, such as 99, draw white.
		color = side < 6 ? COLORS[side] : 0xFFFFFF;
	}
}
