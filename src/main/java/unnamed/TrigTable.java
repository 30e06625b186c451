/*
 * Builds a 91-entry quarter-wave sine table once and folds any whole degree into it by quadrant
 * symmetry; cosine is sine 90 degrees on.
 */
package unnamed;

/**
 * Sine and cosine of whole degrees in fixed point, scaled by 1 << 14.
 */
public final class TrigTable {

	private static final int[] SIN = new int[91];

	static {
		for (int i = 0; i <= 90; i++) {
			SIN[i] = (int) (Math.sin(Math.toRadians(i)) * (1 << 14) + 0.5);
		}
	}

	public static int sin(int degrees) {
		// Java's % keeps the sign, so -30 stays -30, becomes 330, and reads as -SIN[30].
		degrees %= 360;
		if (degrees < 0) {
			degrees += 360;
		}
		if (degrees <= 90) {
			return SIN[degrees];
		}
		if (degrees <= 180) {
			return SIN[180 - degrees];
		}
		if (degrees <= 270) {
			return -SIN[degrees - 180];
		}
		return -SIN[360 - degrees];
	}

	public static int cos(int degrees) {
		return sin(degrees + 90);
	}
}
