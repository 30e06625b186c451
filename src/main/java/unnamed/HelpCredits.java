/*
 * Shows a scrollable page of help or about text, word-wrapping each string to the screen width and
 * paging through it. paint lays out rows from scrollTop until the screen is full and records in
 * lastVisible where the next page should begin. update reads that value to page forward, storing
 * the old start in history so paging back can restore it. Each forward step therefore uses the
 * layout from the most recent paint.
 */
package unnamed;

import java.util.Vector;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帮助或关于界面
 */
public final class HelpCredits implements Screen {

	/**
	 * 字符串
	 */
	private String[] lines = null;

	/**
	 * 上下翻页图标
	 */
	private Image arrowsImage = null;

	/**
	 * 父窗口
	 */
	private Screen parent;

	/**
	 * 历史记录
	 */
	private Vector history = new Vector();

	/**
	 * 关于游戏还是帮助
	 */
	private boolean about;

	/**
	 * 第一个显示字符的行号
	 */
	private byte scrollTop = 0;

	/**
	 * 上一次绘制显示的最后一行字符
	 */
	private byte lastVisible = 0;

	/**
	 * 历史记录中的当前位置
	 */
	private byte historyIndex = 0;

	/**
	 * 返回图标
	 */
	private Image backIcon = GameUtils.loadImage("/back.png");

	/**
	 * In about mode the first string becomes a centred title on the first page; in help mode the
	 * leading blank strings push the text down.
	 */
	public HelpCredits(Screen parent, boolean about) {
		arrowsImage = GameUtils.loadImage("/arrows.png");

		this.parent = parent;
		this.about = about;
		if (about) {
			lines = new String[] { "EN By nightowl77", " ", "Ace Combat ;", "1.0",
					" ", "Customer Service Phone: ", "020-00000000" };
		} else {
			lines = new String[] {

					" ",
					" ",
					" ",
					"Game: ",
					"\"Trump card air\" is a vertical version of flight shooting game.",
					"  ",
					"Action game: ",
					"LeftSoftKey: Game Menu",
					"RightSoftKey: Cheats Options",
					"Up/2 keys: Move Up",
					"Down/8 Keys: Move Down",
					"Left/4 keys: Move Left",
					"Right/6 keys: Move Right",
					"OK/5 Keys: Big Act",
					" ",
					" ",
					" ",
					"Props role: ",
					" ",
					"Enhance the power of the bullet",
					" ",
					"Kill+1",
					" ",
					"Reply endurance",
					" ",
					"Call WingMan",
					" ",
					"Guard+1",


							};
		}
	}

	public final void paint(Graphics g) {
		Font f = g.getFont();

		// 多少行可以显示
		int lineHeight = g.getFont().getHeight();
		// Drawing stops right after the row that makes lineCount exceed this limit, so a 320-pixel
		// screen with a 16-pixel font gives a limit of 19 and draws rows 0 to 19.
		int lineLimit = ((GameAssets.screenHeight) / lineHeight) - 1;

		// 已绘制的行数
		int lineCount = 0;

		boolean lineStop = false;

		int startLine;

		g.setColor(0x55ACDE);
		if (about && scrollTop == 0) {
			// 如果是显示的关于游戏，则首行标题居中显示
			int centerX = GameAssets.screenWidth - f.stringWidth(lines[0]) >> 1;
			g.drawString(lines[0], centerX, 0, Graphics.TOP | Graphics.LEFT);
			lineCount++;

			startLine = scrollTop + 1;
		} else {
			startLine = scrollTop;
		}

		// 循环绘制文本
		for (int i = startLine; i < lines.length && lineStop == false; i++) {
			// 计算每行可以显示多少字符
			int charWidth = f.stringWidth(lines[i]) / lines[i].length();
			// Characters per row come from the average glyph width after 50 pixels of margin; e.g.
			// a 240-pixel screen and an 8-pixel average give 23, so a 64-character string wraps
			// into 3 rows (2 full, plus 18 left over).
			int xBound = ((GameAssets.screenWidth)-50) / charWidth;
			int lineCountByChar = lines[i].length() / xBound;
			if (lines[i].length() % xBound != 0)
				lineCountByChar++;

			for (int j = 0; j < lineCountByChar; j++) {
				// 划定长度
				int startChar = j * xBound;
				int endChar = startChar + xBound;
				if (endChar > lines[i].length())
					endChar = lines[i].length();

				g.drawString(lines[i].substring(startChar, endChar),
						28, lineHeight * lineCount++,
						Graphics.TOP | Graphics.LEFT);
				// When the page fills, the next page starts after this string if its last piece
				// was drawn, otherwise at this same string so its wrapped pieces are shown again
				// from the start.
				if (lineCount > lineLimit) {
					// 设定结束行
					if (j == lineCountByChar-1)
						lastVisible = (byte) (i + 1);
					else
						lastVisible = (byte) i;
					// 停止绘制
					lineStop = true;
					break;
				}
			}
		}

		// Reaching the end of the array hides the down arrow and blocks paging forward.
		if (lineStop == false)
			lastVisible = (byte) lines.length;

		// 如果可以上翻或下翻，则显示箭头
		// ((System.currentTimeMillis() / 10) % 5)作为箭头向左或右侧方向移动的距离
		int arrowShift = (int) ((System.currentTimeMillis() / 10) % 5);
		// arrowShift cycles 0 to 4, stepping every 10 ms; the left arrow moves left as the right
		// one moves right, both at y = (height - 18) / 2 since subtraction binds tighter than the
		// shift.
		if (scrollTop > 0) {
			g.drawRegion(arrowsImage, 0, 0, arrowsImage.getWidth() >> 1,
					arrowsImage.getHeight(), 0, 5 - arrowShift,
                    GameAssets.screenHeight-18 >> 1, Graphics.TOP
							| Graphics.LEFT);
		}
		if (lastVisible < lines.length) {
			g.drawRegion(arrowsImage, arrowsImage.getWidth() >> 1, 0,
					arrowsImage.getWidth() >> 1, arrowsImage.getHeight(), 0,
                    GameAssets.screenWidth - 30 + arrowShift, GameAssets.screenHeight-18 >> 1,
					Graphics.TOP | Graphics.LEFT);
		}
		// 显示退出图标
		g.drawImage(backIcon, GameAssets.screenWidth - 17,
				GameAssets.screenHeight - 17, Graphics.LEFT | Graphics.TOP);
	}

	public final void update() {
		// 退出该界面
		if ((MainCanvas.pressedKeys & 0x10000) != 0) {
			// Resources are dropped before control goes back to the same parent instance that
			// opened this screen.
			lines = null;
			backIcon = null;
			arrowsImage = null;
			history = null;
			MainCanvas.setScreen(null);
			MainCanvas.setScreen(parent);
		}
		// 回滚
		else if ((MainCanvas.pressedKeys & 0x1010) != 0) {
			// Stepping back from the first page resets historyIndex to 0 and leaves scrollTop
			// unchanged.
			historyIndex--;
			if (historyIndex >= 0) {
				scrollTop = ((Integer) history.elementAt(historyIndex))
						.byteValue();
			} else
				historyIndex = 0;
		}
		// 前进
		else if ((MainCanvas.pressedKeys & 0x2040) != 0) {
			if (lastVisible != lines.length) {
				// history holds the start of each earlier page at index page - 1, appended only
				// when moving past the newest stored page; e.g. forward from page 0 stores 0, back
				// restores 0, and forward again reuses that entry without appending.
				historyIndex++;
				if (historyIndex > history.size())
					history.addElement(new Integer(scrollTop));
				scrollTop = lastVisible;
			}
		}
		// Keys are cleared every update, so one press moves at most one page.
		MainCanvas.pressedKeys = 0;
	}
}
