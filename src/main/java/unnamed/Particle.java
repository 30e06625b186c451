package unnamed;

/**
 * A particle rising from a fighter's preview.
 */
public final class Particle {

	public int x;
	public int y;
	/**
	 * Nothing here moves them; alive starts true.
	 */
	public boolean alive = true;
}
