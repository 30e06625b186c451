/*
 * Shows a kill's score as the sn image followed by its digits, rising one pixel a frame and
 * removing itself from BattleScreen.effects once more than 20 frames have passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.phoenix.phoenixdances.Screen;

/**
 * The score shown where an enemy died; it rises and leaves BattleScreen.effects after 20 frames.
 */
public final class Effect implements Screen {

	private final int x;
	private int y;
	private final String digits;
	private final int start;

	public Effect(int x, int y, int score, int frame) {
		this.x = x;
		this.y = y;
		this.digits = String.valueOf(score);
		this.start = frame;
	}

	public void update() {
		y--;
		if (BattleScreen.frameCounter - start > 20) {
			// Removal goes by BattleScreen.spriteIndex, so update must run while that index points
			// at this effect.
			BattleScreen.effects.removeElementAt(BattleScreen.spriteIndex);
		}
	}

	public void paint(Graphics g) {
		g.drawImage(GameAssets.snImage, x, y, 20);
		int left = x + GameAssets.snImage.getWidth();
		for (int i = 0; i < digits.length(); i++) {
			// Digit c takes the 7-pixel cell at 7 * (c - '0'); score 120 draws cells 7, 14 and 0.
			g.drawRegion(GameAssets.goalNumberImage, 7 * (digits.charAt(i) - '0'), 0, 7, 10, 0, left + 7 * i, y, 20);
		}
	}
}
