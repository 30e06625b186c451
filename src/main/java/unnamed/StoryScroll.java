/*
 * Scrolls a block of ending text upward through a five-line window, then goes to a high score
 * scene or, with no level given, to character selection. paint both draws the text and advances
 * the scroll, while update lets keys skip or speed it up; finish can run from either one.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScroll implements Screen {

	public StoryScroll() {
		// Field initializers, including text = null, run before this body, so text ends up empty
		// and nextLevel stays -1.
		this.text = "";
	}

	private long nextLevel = -1;
	private Image jumpImage = GameUtils.loadImage("/jump.png");
	// 文字描述
	private String text = null;
	private int lineCount = -1;

	// Y坐标
	private int scrollOffset;

	public StoryScroll(long nextLevel) {
		this.text = "With the huge explosion and the heat wave sweeping behind you out of the alien's lair, "
				+ "a huge spaceship crashed in the dust, you have completed a beautiful Strikes, once again save the world from the chaos.";
		this.nextLevel = nextLevel;
	}

	public void paint(Graphics g) {
		Font font = g.getFont();
		int okWidth = font.stringWidth("OK");
		// characters per line, taking half the width of "OK" as one character
		int charsPerLine = (GameAssets.screenWidth - okWidth) / (okWidth >> 1);

		// Computed once, rounding up: 180 characters at 22 per line give 8 full lines plus 1.
		if (this.lineCount == -1) {
			this.lineCount = (this.text.length() / charsPerLine);
			if (this.text.length() % charsPerLine != 0)
				this.lineCount += 1;
		}
		// Halving makes the text rise one pixel every two paints.
		int offset = this.scrollOffset >> 1;
		g.setColor(0x55acde);
		int lineHeight = g.getFont().getHeight();
		int top = GameAssets.screenHeight - lineHeight * 5 >> 1;
		g.setClip(okWidth >> 1, top, GameAssets.screenWidth, lineHeight * 5);

		for (int line = 0; line < this.lineCount; line++) {
			int start = line * charsPerLine;
			int end = start + charsPerLine;
			if (end > this.text.length())
				end = this.text.length();
			// Lines start five line heights down, below the clipped window, and move up as offset
			// grows; anchor 20 is TOP|LEFT.
			g.drawString(this.text.substring(start, end), okWidth >> 1, top - offset + (line + 5)
					* lineHeight, 20);
		}

		// Ends once offset passes (lineCount + 5) line heights; for example, 9 lines of 16 pixels
		// end after offset exceeds 224.
		if (-offset + (this.lineCount + 5) * lineHeight < 0) {
			finish();
			return;
		}
		this.scrollOffset += 1;

		// The clip is reset so the jump icon at the bottom right is not cut off by the text
		// window.
		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		if (this.jumpImage != null)
			g.drawImage(jumpImage, GameAssets.screenWidth - 40,
					GameAssets.screenHeight - 21, 20);
	}

	public void update() {
		if ((MainCanvas.pressedKeys & 0x10000) != 0) {
			this.text = null;
			this.jumpImage = null;
			finish();
		} else if ((MainCanvas.pressedKeys & 0x404) != 0) {
			// Adds 8 to scrollOffset, moving the text 4 pixels at once.
			this.scrollOffset += 8;
		}

		MainCanvas.pressedKeys = 0;
	}

	private void finish() {
		this.jumpImage = null;
		this.text = null;
		if (this.nextLevel != -1)
			MainCanvas.setScreen(new HighScoreScene(true, this.nextLevel));
		else
			MainCanvas.setScreen(new CharacterSelectScene());
	}
}
