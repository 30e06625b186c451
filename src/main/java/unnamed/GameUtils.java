package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: image loading, random numbers, the gradient bar and rectangle overlap.
 */
public final class GameUtils {

	private static final Random random = new Random();

	/**
	 * Returns null when the resource cannot be read.
	 */
	public static Image loadImage(String name) {
		// Any exception, such as a missing resource, gives null, which callers must check before
		// reading its size.
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 0 to n-1.
	 */
	public static int randomInt(int n) {
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(n);
	}

	/**
	 * min to max-1.
	 */
	public static int randomBetween(int min, int max) {
		// max must be greater than min.
		return min + randomInt(max - min);
	}

	/**
	 * Fills width columns from x, fading from colour1 at the left to colour2 at the right.
	 */
	public static void drawGradientLine(Graphics g, int colour1, int colour2, int x, int y, int width, int height) {
		for (int i = 0; i < width; i++) {
			// i runs 0 to width-1, so colour2 itself is never reached: 0x000000 to 0xFF0000 over 4
			// columns gives red 0, 63, 127, 191.
			int r = mix(colour1 >> 16, colour2 >> 16, i, width);
			int gr = mix(colour1 >> 8, colour2 >> 8, i, width);
			int b = mix(colour1, colour2, i, width);
			g.setColor(r, gr, b);
			g.drawLine(x + i, y, x + i, y + height - 1);
		}
	}

	private static int mix(int from, int to, int step, int steps) {
		// Masking drops the higher channels the callers' shifts leave in.
		from &= 0xFF;
		to &= 0xFF;
		return from + (to - from) * step / steps;
	}

	/**
	 * Whether the rectangles (ax, ay, aw, ah) and (bx, by, bw, bh) overlap.
	 */
	static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// Strict comparisons: rectangles that only touch, or have zero size, do not overlap.
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}
}
