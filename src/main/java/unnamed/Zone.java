package unnamed;

/**
 * A skill's area, which strikes the enemies it covers.
 */
public interface Zone {

	/**
	 * True when this area covers the box at x, y with width w and height h.
	 */
	boolean hits(int x, int y, int w, int h);
}
