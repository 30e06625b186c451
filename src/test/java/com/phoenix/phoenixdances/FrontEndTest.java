/*
 * Walks the front-end screens by key presses through the Game helper: the music prompt, the
 * six-item main menu, scores, help and about, settings, character and stage select with their
 * billing gate, and the chapter pages before a battle. Most tests begin with Game.restart, which
 * answers the music prompt with music off and leaves the main menu on screen.
 */
package com.phoenix.phoenixdances;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.*;

public class FrontEndTest {

	@Test
	public void musicPromptTurnsMusicOnOrOffThenOpensMainMenu() throws Exception {
		Game.start();
		MainCanvas.setScreen(new MusicPrompt());
		Game.key(Game.LEFT_SOFT);
		assertTrue(MainCanvas.musicOn);
		assertTrue(Game.screen() instanceof MainMenu);
		// Game.restart answers the prompt with RIGHT_SOFT, which turns music off.
		Game.restart();
		assertFalse(MainCanvas.musicOn);
		assertTrue(Game.screen() instanceof MainMenu);
	}

	@Test
	public void mainMenuCyclesAndOpensItsItems() throws Exception {
		Game.restart();
		Screen menu = Game.screen();
		// LEFT from item 0 wraps to 5 and RIGHT wraps back, so the menu has six items; item 5 is
		// the quit QuitTest uses.
		Game.key(Game.LEFT);
		assertEquals(5, Game.get(menu, "selected"));
		Game.key(Game.RIGHT);
		assertEquals(0, Game.get(menu, "selected"));
		Class[] opens = { CharacterSelectScene.class, RankingScreen.class, HelpCredits.class, MusicPrompt.class,
				HelpCredits.class };
		for (int item = 0; item < opens.length; item++) {
			Game.restart();
			// Game.RIGHT is KEY_NUM6 as well, so each press moves one item on from a fresh menu at
			// 0.
			for (int i = 0; i < item; i++) {
				Game.key(Canvas.KEY_NUM6);
			}
			Game.key(Game.OK);
			assertEquals(opens[item], Game.screen().getClass());
		}
	}

	@Test
	public void scoresShowTheTopFiveHighestFirstAndReturn() throws Exception {
		Game.restart();
		Screen menu = Game.screen();
		Game.key(Game.RIGHT);
		Game.key(Game.OK);
		String[][] rows = (String[][]) Game.get(Game.screen(), "records");
		for (int i = 0; i < 5; i++) {
			assertEquals("" + (i + 1), rows[i][0]);
			if (i > 0) {
				// Column 0 holds the rank as text and column 2 the score, which must not rise down
				// the list.
				assertTrue(Long.parseLong(rows[i - 1][2]) >= Long.parseLong(rows[i][2]));
			}
		}
		Game.key(Game.RIGHT_SOFT);
		assertSame(menu, Game.screen());
	}

	@Test
	public void helpPagesForwardAndBackAndAboutReturns() throws Exception {
		Game.restart();
		Screen menu = Game.screen();
		Game.key(Game.RIGHT);
		Game.key(Game.RIGHT);
		Game.key(Game.OK);
		Screen help = Game.screen();
		assertEquals(0, ((Byte) Game.get(help, "scrollTop")).intValue());
		// Wrapped lines, one beginning with a narrow quote mark among them, stay on the screen.
		Image wide = Image.createImage(480, 320);
		Graphics g = wide.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 480, 320);
		help.paint(g);
		// Reads the right half, x 240 to 479, of a 480-wide black image the help page was painted
		// into: every pixel must stay black, so no wrapped line runs past the 240-pixel screen.
		int[] right = new int[240 * 320];
		wide.getRGB(right, 0, 240, 240, 0, 240, 320);
		for (int i = 0; i < right.length; i++) {
			assertEquals(0, right[i] & 0xFFFFFF);
		}
		Game.key(Game.RIGHT);
		assertTrue(((Byte) Game.get(help, "scrollTop")).intValue() > 0);
		Game.key(Game.LEFT);
		assertEquals(0, ((Byte) Game.get(help, "scrollTop")).intValue());
		Game.key(Game.RIGHT_SOFT);
		assertSame(menu, Game.screen());
		// The menu kept its cursor on item 2, so two RIGHTs reach item 4, the about page.
		Game.key(Game.RIGHT);
		Game.key(Game.RIGHT);
		Game.key(Game.OK);
		assertEquals(Boolean.TRUE, Game.get(Game.screen(), "about"));
		Game.key(Game.RIGHT_SOFT);
		assertSame(menu, Game.screen());
	}

	@Test
	public void settingsAsksAboutMusicAndReturnsToTheMenu() throws Exception {
		Game.restart();
		Screen menu = Game.screen();
		for (int i = 0; i < 3; i++) {
			Game.key(Game.RIGHT);
		}
		Game.key(Game.OK);
		assertTrue(Game.screen() instanceof MusicPrompt);
		Game.key(Game.LEFT_SOFT);
		assertTrue(MainCanvas.musicOn);
		assertSame(menu, Game.screen());
		// OK reopens the prompt from the same item; RIGHT_SOFT there turns music off.
		Game.key(Game.OK);
		Game.key(Game.RIGHT_SOFT);
		assertFalse(MainCanvas.musicOn);
		assertSame(menu, Game.screen());
	}

	@Test
	public void characterSelectWrapsAndLeadsToThatFightersStageSelect() throws Exception {
		Game.restart();
		Game.key(Game.OK);
		Screen select = Game.screen();
		// LEFT at once leaves fighter 0 chosen; after 20 frames it wraps to 2, so there are three
		// fighters, and the shown view follows.
		Game.key(Game.LEFT);
		assertEquals(0, ((Byte) Game.get(select, "selected")).intValue());
		Game.frames(20);
		Game.key(Game.LEFT);
		assertEquals(2, ((Byte) Game.get(select, "selected")).intValue());
		assertEquals(2, ((CharacterView) Game.get(select, "view")).type);
		Game.key(Game.RIGHT);
		assertEquals(0, ((Byte) Game.get(select, "selected")).intValue());
		Game.key(Game.RIGHT);
		Game.key(Game.OK);
		assertTrue(Game.screen() instanceof StageSelect);
		assertEquals(1, Game.get(Game.screen(), "stageIndex"));
	}

	@Test
	public void stageSelectWithoutProgressAsksForPaymentFirst() throws Exception {
		Game.start();
		// Fighter 1 has no saved progress, and PaymentCanvas answers unpaid until setPaid marks
		// "001", so the first try stays on character select and the second opens chapter 1's first
		// page.
		GameAssets.bestScores[1] = 0;
		Game.restart();
		Game.key(Game.OK);
		Game.frames(20);
		Game.key(Game.RIGHT);
		Game.key(Game.OK);
		Game.frame();
		assertTrue(Game.screen() instanceof CharacterSelectScene);
		PaymentCanvas.setPaid("001");
		Game.frames(20);
		Game.key(Game.RIGHT);
		Game.key(Game.OK);
		Game.frame();
		assertTrue(Game.screen() instanceof ChapterScreen);
		assertEquals(1, Game.get(Game.screen(), "chapter"));
		assertEquals(0, Game.get(Game.screen(), "stage"));
		Game.key(Game.RIGHT_SOFT);
		Game.loaded();
	}

	@Test
	public void stageSelectMovesOverReachedStagesAndOpensTheChosenOne() throws Exception {
		Game.start();
		// Progress up to stage 3 lets the cursor wrap between 0 and 3.
		GameAssets.bestScores[0] = 3;
		Game.restart();
		Game.key(Game.OK);
		Game.frames(20);
		Game.key(Game.OK);
		Screen select = Game.screen();
		Game.key(Game.LEFT);
		assertEquals(3, Game.get(select, "cursor"));
		Game.key(Game.RIGHT);
		assertEquals(0, Game.get(select, "cursor"));
		Game.key(Game.RIGHT);
		Game.key(Game.RIGHT_SOFT);
		assertTrue(Game.screen() instanceof CharacterSelectScene);
		Game.frames(20);
		Game.key(Game.OK);
		Game.key(Game.RIGHT);
		// LEFT_SOFT starts stage 1 straight from stage select.
		Game.key(Game.LEFT_SOFT);
		Game.loaded();
		assertEquals(1, BattleScreen.stage);
		// Back to stage select from the battle's menu: its title, arrows and number are there again.
		Game.frames(60);
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.UP);
		Game.key(Game.OK);
		Game.key(Game.OK);
		Game.frames(20);
		Game.key(Game.OK);
		select = Game.screen();
		assertTrue(select instanceof StageSelect);
		assertNotNull(Game.get(select, "titleImage"));
		assertNotNull(Game.get(select, "arrowsImage"));
		assertNotNull(Game.get(select, "stageNumberImage"));
	}

	@Test
	public void chapterPageShowsTheStoryPagedByOkBeforeItsBattle() throws Exception {
		BattleScreen first = Game.battle(1, 0);
		// Stage 0 of chapter 1 has several story pages, each turned by OK; stage 1 has none, so
		// one frame passes straight to a new battle.
		MainCanvas.setScreen(new ChapterScreen(1, 0));
		int pages = 0;
		while (!(Game.screen() instanceof BattleScreen)) {
			assertNotNull(Game.get(Game.screen(), "page"));
			Game.key(Game.OK);
			pages++;
		}
		assertTrue(pages > 1);
		Game.loaded();
		MainCanvas.setScreen(new ChapterScreen(1, 1));
		assertNull(Game.get(Game.screen(), "page"));
		Game.frame();
		assertTrue(Game.screen() instanceof BattleScreen);
		assertNotSame(first, Game.loaded());
	}
}
