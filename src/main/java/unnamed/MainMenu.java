/*
 * Runs the title menu: one item at a time is shown on a strip between blinking side arrows. Up and
 * down masks cycle the selection, and the confirm mask opens the matching screen. paint advances
 * the arrow animation from GameAssets.lastTime and draws the item with an outline through
 * drawOutlinedText, which is static so it needs no menu instance. update acts on at most one key
 * group per call and then clears pressedKeys.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.MainMidlet;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen {

	/**
	 * 系统子菜单列表
	 */
	private static String[] menuItems = { "Start Game", "Scores", "Help",
			"Settings", "About", "Quit" };

	/**
	 * 暂停菜单列表
	 */
	public static String[] pauseItems = { "Help", "Settings", "About",
			"Continue", "Quit" };

	/**
	 * 作弊菜单项
	 */
	public static String[] cheatItems = { "Max Props", "Unlimited'Kill",
			"Continue" };

	/**
	 * 菜单项数
	 */
	private int itemCount = 0;

	/**
	 * 菜单显示背景
	 */
	private Image bgImage = null;

	/**
	 * 选项背景
	 */
	private Image titleImage = null;

	/**
	 * 箭头
	 */
	private Image arrowsImage = null;

	/**
	 * 默认选择第一项
	 */
	private int selected = 0;

	/**
	 * 箭头当前的偏移量
	 */
	private int arrowFrame = 0; // 在0和2之间切换

	/**
	 * 上次切换箭头偏移的时间
	 */
	private long lastFrameTime;

	/**
	 * itemCount is taken from the static list once, so selection wraps within its six entries.
	 */
	public MainMenu() {
		bgImage = GameUtils.loadImage("/start.png");
		titleImage = GameUtils.loadImage("/UIstarts.png");
		arrowsImage = GameUtils.loadImage("/arrows.png");
		itemCount = menuItems.length;
	}

	public final void paint(Graphics g) {
		// 250毫秒为一帧
		if (GameAssets.lastTime - lastFrameTime - 250 > 0) {
			lastFrameTime = GameAssets.lastTime;
			if (arrowFrame == 0) {
				arrowFrame = 2;
			} else
				arrowFrame = 0;
		}
		g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// 绘制菜单标题
		int xTitle = (GameAssets.screenWidth - titleImage.getWidth()) >> 1;
		int yTitle = GameAssets.screenHeight - titleImage.getHeight() - 2;
		g.drawImage(titleImage, xTitle, yTitle, Graphics.TOP | Graphics.LEFT);

		// 绘制箭头
		g.drawRegion(arrowsImage, 0, 0,

				arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0,
				xTitle - 15 + arrowFrame, yTitle + 5,

				Graphics.TOP | Graphics.LEFT);

		// 右箭头闪烁的帧是相反的
		g.drawRegion(arrowsImage, arrowsImage.getWidth() / 2, 0,
				arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0, xTitle
						- arrowFrame + 145, yTitle + 5,
				Graphics.TOP | Graphics.LEFT);

		// 绘制选项
		int optionTextFixY = (titleImage.getHeight() - MainCanvas.fontHeight) / 2;
		// optionTextFixY centres the text vertically in the strip; e.g. a 24-pixel strip and a
		// 16-pixel font give an offset of 4.
		drawOutlinedText(g, 0x0373C2, 0x3FFFFF, menuItems[selected],
				GameAssets.screenWidth >> 1, yTitle + optionTextFixY,
				Graphics.HCENTER | Graphics.TOP);
	}

	public final void update() {
		// Selection wraps at both ends: up from 0 goes to 5, and down from 5 goes to 0.
		if ((MainCanvas.pressedKeys & 0x1010) != 0) {
			selected--;
			if (selected < 0)
				selected = itemCount - 1;
		} else if ((MainCanvas.pressedKeys & 0x2040) != 0) {
			selected++;
			if (selected >= itemCount)
				selected = 0;
		} else if ((MainCanvas.pressedKeys & 0x4020) != 0) {
			// Each case number equals the index in menuItems, so reordering that array changes
			// which screen each label opens.
			switch (selected) {
			case 0:
				MainCanvas.setScreen(null);
				arrowsImage = null;
				// Starting a game drops the menu images, since the new scene is not handed this
				// menu.
				MainCanvas.setScreen(new CharacterSelectScene());
				bgImage = null;
				break;
			case 1:
				MainCanvas.setScreen(null);
				MainCanvas.setScreen(new RankingScreen(MainMenu.this));
				break;
			case 2:
				MainCanvas.setScreen(null);
				// Help and About both open HelpCredits with this menu as parent and differ only in
				// the flag.
				MainCanvas.setScreen(new HelpCredits(MainMenu.this, false));// 游戏帮助
				break;
			case 3:
				MainCanvas.setScreen(null);
				MainCanvas.setScreen(new MusicPrompt(MainMenu.this));// 声音启用
				break;
			case 4:
				MainCanvas.setScreen(new HelpCredits(MainMenu.this, true));// 点击 About
				break;
			case 5:
				// Quit shows the canvas before asking the MIDlet to be destroyed.
				MainMidlet.mainCanvas.showCanvas();
				MainMidlet.midlet.notifyDestroyed();
				break;
			default:
				break;
			}
		}
		MainCanvas.pressedKeys = 0;
	}

	public static void drawOutlinedText(Graphics g, int clrOutline, int clrText,
			String str, int x, int y, int anchor) {
		// A null string draws nothing.
		if (str == null)
			return;

		// Four one-pixel offsets in the outline colour form the border, and the final draw in the
		// text colour covers their middle.
		g.setColor(clrOutline);

		// 四个方向偏移绘制描边
		g.drawString(str, x - 1, y, anchor);

		g.drawString(str, x + 1, y, anchor);

		g.drawString(str, x, y + 1, anchor);

		g.drawString(str, x, y - 1, anchor);

		g.setColor(clrText);

		g.drawString(str, x, y, anchor);

	}

}
