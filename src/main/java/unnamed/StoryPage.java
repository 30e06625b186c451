/*
 * Pages a chapter's text beneath its optional image. The first paint wraps the text to the screen
 * width less an 8-pixel margin and works out how many lines fit. After that, update turns a page
 * on each press of FIRE or number key 5 (mask 0x4020) until the pages run out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.phoenix.phoenixdances.MainCanvas;

/**
 * A chapter's story: its image above the text, wrapped to the screen and shown a page at a time.
 */
public final class StoryPage {

	private final String text;
	private final Image image;
	private Vector lines = null;
	private int linesPerPage;
	private int page = 0;

	public StoryPage(String text, Image image) {
		this.text = text;
		this.image = image;
	}

	public void paint(Graphics g) {
		Font font = g.getFont();
		int top = image == null ? 4 : image.getHeight() + 4;
		// Layout waits for paint because it needs the Graphics font; until then update returns
		// false.
		if (lines == null) {
			linesPerPage = (GameAssets.screenHeight - top - 4) / font.getHeight();
			lines = wrap(font, GameAssets.screenWidth - 8);
		}
		if (image != null) {
			g.drawImage(image, GameAssets.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0x55ACDE);
		// Drawing starts at line page * linesPerPage, and the bound on lines.size() stops the
		// last, shorter page early.
		for (int i = 0; i < linesPerPage && page * linesPerPage + i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(page * linesPerPage + i), 4, top + i * font.getHeight(), 20);
		}
	}

	/**
	 * OK turns the page; true once it has gone past the last one.
	 */
	public boolean update() {
		if (lines == null) {
			return false;
		}
		if ((MainCanvas.pressedKeys & 0x4020) != 0) {
			page++;
		}
		return page * linesPerPage >= lines.size();
	}

	private Vector wrap(Font font, int width) {
		Vector result = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end == -1) {
				end = text.length();
			}
			String word = text.substring(start, end);
			// A word wider than the whole line still gets a line to itself, since this check only
			// breaks a line that is not empty.
			if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
				result.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			start = end + 1;
		}
		if (line.length() > 0) {
			result.addElement(line.toString());
		}
		return result;
	}
}
