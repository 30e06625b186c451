package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.phoenix.phoenixdances.Screen;

/**
 * An animation in BattleScreen.overlays whose area strikes enemies: an explosion that plays once
 * where it stands, or, with a speed, a shape that moves down (or up) the screen. It leaves
 * overlays, at BattleScreen.spriteIndex, when done or off screen.
 */
public class Marker implements Screen, Zone {

	private final Image image;
	private final int frames;
	private final int speed;
	private int delay;
	private int frame;
	private final int x;
	private int y;
	private final int width;
	private final int height;

	/** The explosion at a destroyed target or fighter, centred on (x, y). */
	public Marker(int x, int y) {
		this(GameAssets.bigExplodeImage, x, y, 0, 0, true);
	}

	/** The blast on an enemy a skill strikes, centred on (x, y). */
	public Marker(int x, int y, byte kind) {
		// Uses the small explosion rather than the big one.
		this(GameAssets.smallExplodeImage, x, y, 0, 0, true);
	}

	/** An orb of fighter 0's sweep, falling from (x, y). */
	public Marker(int x, int y, boolean sweep) {
		// The flag only selects this constructor; orbs fall 10 pixels a frame.
		this(GameAssets.ball0Image, x, y, 10, 0, false);
	}

	/**
	 * image holds square frames side by side when the marker stands still, four frames when it
	 * moves speed pixels a frame; delay is the frames before it shows.
	 */
	protected Marker(Image image, int x, int y, int speed, int delay, boolean centred) {
		this.image = image;
		this.speed = speed;
		this.delay = delay;
		this.height = image.getHeight();
		// A still sheet's frames are square, so their number is width / height.
		this.frames = speed == 0 ? image.getWidth() / height : 4;
		this.width = image.getWidth() / frames;
		// Explosions are placed by centre, moving shapes by top left.
		this.x = centred ? x - (width >> 1) : x;
		this.y = centred ? y - (height >> 1) : y;
	}

	public void update() {
		// While delayed it neither moves, paints nor hits.
		if (delay > 0) {
			delay--;
			return;
		}
		// x never changes; moving shapes go only up or down.
		frame++;
		y += speed;
		// A still marker ends after 2 * frames updates, each frame shown twice; a moving one once
		// wholly past the bottom or top.
		if (speed == 0 ? frame >= 2 * frames : speed > 0 ? y > GameAssets.screenHeight : y < -height) {
			// Removes at spriteIndex, so update must run while BattleScreen walks overlays with
			// spriteIndex on this entry.
			BattleScreen.overlays.removeElementAt(BattleScreen.spriteIndex);
		}
	}

	public void paint(Graphics g) {
		if (delay == 0) {
			// Still markers advance a cell every two frames, moving ones every frame.
			g.drawRegion(image, (speed == 0 ? frame >> 1 : frame) % frames * width, 0, width, height, 0, x, y, 20);
		}
	}

	public boolean hits(int x, int y, int w, int h) {
		return delay == 0 && GameUtils.overlaps(this.x, this.y, width, height, x, y, w, h);
	}
}
