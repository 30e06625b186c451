package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Loads a BattleScreen's stage off the frame loop, drawing the loading bar into its back buffer.
 */
public final class StageLoader extends Thread {

	private final BattleScreen screen;

	public StageLoader(BattleScreen screen) {
		this.screen = screen;
	}

	public void run() {
		// Runs beside the frame loop; the buffer is cleared to black first so nothing stale shows
		// while the stage loads.
		Graphics g = BattleScreen.getBufferGraphics(screen);
		g.setColor(0);
		g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		GameAssets.loadExplosionImages();
		BattleScreen.loadStage(screen);
	}
}
