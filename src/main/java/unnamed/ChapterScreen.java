/*
 * Shows an optional illustrated story page before a battle, then hands control to BattleScreen
 * with the same chapter, stage and hero. The constructors choose a story text and image from the
 * stage through storyIndex and loadPage. When the stage's scene layout yields no page, the next
 * paint or update goes straight to the battle. update checks MainCanvas.pressedKeys and clears it
 * on every call.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChapterScreen implements Screen {
	/**
	 * Indexed by storyIndex, so it needs five entries, 0 to 4.
	 */
	private String[] storyTexts = new String[] {
			"AD 2036, the human risk of the highest level ever discovered a planet, \"dead\" hit the roof of the Himalayas, causing the demise of three-quarters of the world's population. Just as people regain confidence, plans to rebuild their homes, they were meet Unknown biological attacks, such conventional biological weapon attack is not valid expanding to despair of the people, the three carry through the \"dead\" on the energy of the crystal top-end engine, developed the special machine into the battle, one of the world savior",
			"\"Silence\" hit the Earth, split to many pieces, and each of debris as the cause of the region, suffered varying degrees of attack, now you need other meteorite fragments, regional survey, and to wipe out where the alien is responsible for organisms",
			"The face of a steady stream of alien creatures, the front is not the best way to protest, only the use of the new engine features, to launch a lightning blitz, is the key of victory",
			"You successfully avoid the main force of alien creatures, who won the alien mastermind of the position, then you will face some life and death struggle, the survival of the earth, all lies in your hands",
			"You successfully destroy all alien to block creature into a different Dimension, but now there is no escape route, if not over the front of the BOSS, you will never going global, so let go of the final battle a try!" };

	private Hero hero = null;
	private StoryPage page = null;
	private int chapter = 0;
	private int stage = 0;

	/**
	 * The hero is kept only when it is non-null; otherwise hero stays null and is passed on to
	 * the battle as null.
	 */
	public ChapterScreen(int chapter, int stage, Hero hero) {
		this(chapter, stage);
		this.chapter = chapter;
		this.stage = stage;
		if (hero != null)
			this.hero = hero;
		loadPage(BattleScreen.stageScenes[this.chapter][this.stage], storyIndex(stage));
	}

	private void loadPage(int layout, int storyIndex) {
		Image image;
		// Only a layout whose last decimal digit is 1 creates a page; any other value leaves page
		// null, so the screen moves directly on to the battle. For example, storyIndex 2 loads
		// /003.png with the third text.
		switch (layout % 10) {
		case 1:
			image = GameUtils.loadImage(new StringBuffer().append("/00")
					.append(storyIndex + 1).append(".png").toString());
			this.page = new StoryPage(this.storyTexts[storyIndex], image);
			break;
		}
	}

	private static int storyIndex(int stage) {
		// Groups stages by threes: 0-2 give 0, 3-5 give 1, 6-8 give 2, 9 gives 3 and 11 gives 4.
		// Any other stage, including 10, falls back to 0. Stage 7 gives 7 / 3 = 2.
		byte index = 0;
		if (stage >= 0 && stage <= 9)
			index = (byte) (stage / 3);
		else if (stage == 11)
			index = 4;
		return index;
	}

	public ChapterScreen(int chapter, int stage) {
		this();
		this.chapter = chapter;
		this.stage = stage;
		loadPage(BattleScreen.stageScenes[this.chapter][this.stage], storyIndex(this.stage));
	}

	public ChapterScreen() {
	}

	public void paint(Graphics g) {
		if (this.page != null)
			this.page.paint(g);
		else {
			// With no page there is nothing to draw, so painting switches to the battle instead.
			MainCanvas.setScreen(null);
			MainCanvas.setScreen(new BattleScreen(this.chapter, this.stage, this.hero));
		}
	}

	public void update() {
		if (this.page != null) {
			// A true result from StoryPage.update means the page is done.
			if (this.page.update()) {
				MainCanvas.setScreen(null);
				MainCanvas.setScreen(new BattleScreen(this.chapter, this.stage, this.hero));
			}
		} else {
			MainCanvas.setScreen(null);
			MainCanvas.setScreen(new BattleScreen(this.chapter, this.stage, this.hero));
		}

		// Bit 0x10000 skips the story whatever the page state, dropping the texts and the page
		// before switching.
		if ((MainCanvas.pressedKeys & 0x10000) != 0) {
			this.storyTexts = null;
			this.page = null;
			MainCanvas.setScreen(null);
			MainCanvas.setScreen(new BattleScreen(this.chapter, this.stage, this.hero));
		}

		// Clearing the keys means each press acts on only one update.
		MainCanvas.pressedKeys = 0;
	}
}
