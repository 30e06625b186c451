/*
 * Lets the player pick a starting stage for the chosen aircraft, from 0 up to the value stored for
 * it in GameAssets.bestScores, and shows the stage number as sprite digits. update moves cursor
 * and recomputes the digit frames from BattleScreen.stageScenes[1], and paint draws them between
 * blinking arrows. Confirming opens a ChapterScreen at the cursor. When the stored value is 0, the
 * first update skips the picker and goes to stage 0 after a payment check.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 选关界面
 */

public final class StageSelect implements Screen {

	/**
	 * 飞机索引
	 */
	private int stageIndex;

	/**
	 * 最大关索引
	 */
	private int maxIndex = 0;

	/**
	 * 地图背景
	 */
	private Image backgroundImage = null;

	/**
	 * 箭头
	 */
	private Image arrowsImage = GameUtils.loadImage("/arrows.png");

	/**
	 * 关数图片
	 */
	private Image stageNumberImage = GameUtils
			.loadImage("/stageNumber.png");

	/**
	 * 游标
	 */
	private int cursor = 0;

	/**
	 * 地图选项标题
	 */
	private Image titleImage = GameUtils.loadImage("/UIstarts.png");

	/**
	 * 十位数
	 */
	private int tens;
	/**
	 * 个位数
	 */
	private int ones;

	/**
	 * 中点
	 */
	private int centerX;

	/**
	 * 上次切换箭头偏移的时间
	 */
	private long lastFrameTime;

	/**
	 * 箭头当前的偏移量
	 */
	private int arrowFrame = 0; // 在0和2之间切换

	/**
	 * Digit frames count from 0 for the digit 1; e.g. a stage value of 12 gives tens frame 0 and
	 * ones frame 1.
	 */
	public StageSelect(int stageIndex, Image backgroundImage) {
		this.backgroundImage = backgroundImage;
		this.stageIndex = stageIndex;
		this.maxIndex = GameAssets.bestScores[stageIndex];
		// 数字帧索引从0开始
		tens = BattleScreen.stageScenes[1][cursor] / 10 - 1;
		ones = BattleScreen.stageScenes[1][cursor] % 10 - 1;
		centerX = GameAssets.screenWidth >> 1;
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

		// 背景图
		if (backgroundImage != null) {
			// Each image is checked because update releases them just before changing screen;
			// paint draws what is left and returns at the first missing one.
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// 绘制标题
		if (titleImage == null)
			return;

		int xTitle = (GameAssets.screenWidth - titleImage.getWidth()) >> 1;
		int yTitle = GameAssets.screenHeight - titleImage.getHeight() - 2;
		g.drawImage(titleImage, xTitle, yTitle, Graphics.TOP | Graphics.LEFT);

		// 绘制箭头
		if (arrowsImage == null)
			return;
		g.drawRegion(arrowsImage, 0, 0,
				
				arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0,
				xTitle - 15 + arrowFrame, yTitle + 5,
				
				Graphics.TOP | Graphics.LEFT);

		// 右箭头闪烁的帧是相反的
		g.drawRegion(arrowsImage, arrowsImage.getWidth() / 2, 0,
				arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0, xTitle
						- arrowFrame + 145, yTitle + 5,
				Graphics.TOP | Graphics.LEFT);

		if (stageNumberImage == null)
			return;
		// 绘制关数
		g.drawRegion(stageNumberImage, tens * 14, 0, 14, 16, 0, centerX - 30,
				yTitle + 6, Graphics.TOP | Graphics.LEFT);
		// The number is three slices of one strip: a 14-pixel tens frame at centerX - 30, the
		// 20-pixel piece starting at x 70 placed at centerX - 11, and the ones frame at centerX +
		// 17.
		g.drawRegion(stageNumberImage, 70, 0, 20, 16, 0, centerX - 30 + 5+14,
				yTitle + 6, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(stageNumberImage, ones * 14, 0, 14, 16, 0, centerX - 30
				+ 13 + 14 + 20, yTitle + 6, Graphics.TOP | Graphics.LEFT);

	}

	public final void update() {
		// With maxIndex 0 there is nothing to choose, so the images are released and the screen
		// leaves at once: to stage 0 if item "001" is paid or PaymentCanvas.exitRequested is set
		// after the payment prompt, otherwise back to aircraft selection.
		if (maxIndex == 0) {
			backgroundImage = null;
			arrowsImage = null;
			titleImage = null;
			stageNumberImage = null;
			if (PaymentCanvas.isPaid("001")) {
				MainCanvas.setScreen(null);
				MainCanvas.setScreen(new ChapterScreen(stageIndex, 0));
			} else {
				PaymentCanvas.startPayment("Support Genuine, happy playing!", 2, "001",
						400, false);
				if (PaymentCanvas.exitRequested) {
					MainCanvas.setScreen(null);
					MainCanvas.setScreen(new ChapterScreen(stageIndex, 0));
				} else {
					MainCanvas.setScreen(null);
					MainCanvas.setScreen(new CharacterSelectScene());
				}
			}
			return;
		} else if ((MainCanvas.pressedKeys & 0x1010) != 0) {
			// cursor wraps over 0 to maxIndex inclusive (e.g. with maxIndex 2, up from 0 gives 2),
			// and the digit frames are recomputed for the new stage.
			cursor--;
			if (cursor < 0)
				cursor = maxIndex;

			tens = BattleScreen.stageScenes[1][cursor] / 10 - 1;
			ones = BattleScreen.stageScenes[1][cursor] % 10 - 1;
		} else if ((MainCanvas.pressedKeys & 0x2040) != 0) {
			cursor++;
			if (cursor > maxIndex)
				cursor = 0;
			tens = BattleScreen.stageScenes[1][cursor] / 10 - 1;
			ones = BattleScreen.stageScenes[1][cursor] % 10 - 1;
		} else if ((MainCanvas.pressedKeys & 0x4000) != 0 || (MainCanvas.pressedKeys & 0x8000) != 0) {
			backgroundImage = null;
			arrowsImage = null;
			titleImage = null;
			stageNumberImage = null;
			MainCanvas.setScreen(null);
			MainCanvas.setScreen(new ChapterScreen(stageIndex, cursor));
		} else if ((MainCanvas.pressedKeys & 0x10000) != 0) {
			MainCanvas.setScreen(null);
			MainCanvas.setScreen(new CharacterSelectScene());
		}

		// Keys are cleared so a single press moves the cursor one step; the early return above
		// skips this because the screen has already changed.
		MainCanvas.pressedKeys = 0;
	}
}
