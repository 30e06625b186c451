/*
 * Plays battles through the Game helper, which steps frames, presses keys and reads or sets
 * private fields by reflection. It covers a stage fought to its end, the listed stages' scripts,
 * shields before health, the five props, the pause and cheat menus, and death leading to the
 * high-score form. All tests share one started MIDlet and its statics, such as
 * BattleScreen.sprites and GameAssets.bestScores, so each sets its own start through Game.battle.
 */
package com.phoenix.phoenixdances;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.*;

public class BattleTest {

	@Test
	public void aStagePlaysToItsEndAndSavesTheBestStage() throws Exception {
		Game.start();
		// Fighter 0's best stage is 1 here, so clearing stage 1 must raise it to 2, as checked
		// after the loop.
		GameAssets.bestScores[0] = 1;
		BattleScreen battle = Game.battle(0, 1);
		Hero hero = Game.hero(battle);
		Game.frames(60);
		int x = hero.getPosX();
		Game.hold(Game.LEFT);
		Game.frames(3);
		Game.release(Game.LEFT);
		assertTrue(hero.getPosX() < x);
		assertFalse(BattleScreen.missiles.isEmpty());
		int kills = 0;
		long points = 0;
		boolean enemiesCame = false;
		java.util.Vector alive = new java.util.Vector();
		// Each Game.frame advances the clock by 40 ms, so the 2700-frame cap is 108 seconds of
		// play; the loop ends sooner once the stage's end takes the screen away from this battle.
		while (Game.screen() == battle && BattleScreen.frameCounter < 2700) {
			enemiesCame |= !BattleScreen.sprites.isEmpty();
			// The keys are released and the living enemies snapshotted before the frame, so an
			// enemy counts as a kill only on the frame it turns dead, and only once.
			alive.removeAllElements();
			Game.release(Game.LEFT);
			Game.release(Game.RIGHT);
			for (int i = 0; i < BattleScreen.sprites.size(); i++) {
				Enemy enemy = (Enemy) BattleScreen.sprites.elementAt(i);
				if (!enemy.isDead()) {
					alive.addElement(enemy);
				}
			}
			if (!alive.isEmpty()) {
				Game.hold(((Enemy) alive.elementAt(0)).getCenterX() > hero.getCenterX() ? Game.RIGHT : Game.LEFT);
			}
			Game.frame();
			for (int i = 0; i < alive.size(); i++) {
				Enemy enemy = (Enemy) alive.elementAt(i);
				if (enemy.isDead()) {
					kills++;
					points += enemy.getScore();
				}
			}
		}
		Game.release(Game.LEFT);
		Game.release(Game.RIGHT);
		assertTrue(enemiesCame);
		assertTrue(kills > 0);
		// The test's tally must match the hero's own: one kill per enemy seen dying, and the sum
		// of their getScore values.
		assertEquals(kills, hero.getCounter());
		assertEquals(points, hero.getScore());
		assertEquals(0, hero.getMode());
		assertEquals(2, GameAssets.bestScores[0]);
		// One more frame leaves the cleared stage for stage 2's battle; Game.loaded waits for it
		// to load so later tests start from a settled screen.
		Game.frame();
		assertTrue(Game.screen() instanceof BattleScreen);
		assertEquals(2, BattleScreen.stage);
		Game.loaded();
	}

	@Test
	public void everyStagesDataBringsAllItsEnemiesIn() throws Exception {
		int[] stages = { 0, 1, 3, 4, 6, 7, 9 };
		for (int s = 0; s < stages.length; s++) {
			BattleScreen battle = Game.battle(1, stages[s]);
			java.util.Vector lines = (java.util.Vector) Game.get(battle, "scriptLines");
			assertTrue(lines.size() > 10);
			int spawned = 0;
			for (int i = 0; i < 2500 && !lines.isEmpty(); i++) {
				int waiting = lines.size();
				int before = BattleScreen.sprites.size();
				// setCurrent clamps 1000 to the fighter's maximum, so health is refilled every
				// frame and the fighter outlives the whole script.
				Game.weapon(battle).setCurrent(1000);
				Game.frame();
				if (lines.size() < waiting) {
					spawned += waiting - lines.size();
					// When entries leave the list, the sprite list may have shrunk by at most two
					// that frame: 10 sprites before allows 8 or more after.
					assertTrue(BattleScreen.sprites.size() > before - 3);
				}
			}
			assertTrue(lines.isEmpty());
			assertTrue(spawned > 10);
		}
	}

	@Test
	public void enemyShotsAreTakenOnShieldsThenOnHealth() throws Exception {
		BattleScreen battle = Game.battle(1, 1);
		Hero hero = Game.hero(battle);
		Weapon weapon = Game.weapon(battle);
		Game.frames(100);
		int[] box = hero.getBounds();
		int health = hero.getPower();
		// A missile whose hit later costs 25 health is placed 2 pixels inside the fighter's box;
		// this first hit takes a shield instead, 3 down to 2.
		BattleScreen.enemyShots.addElement(new Missile(BattleScreen.enemyShots, box[0] + 2, box[1] + 2, 0, 0, 25, null));
		Game.frame();
		assertEquals(health, hero.getPower());
		assertEquals(2, weapon.getUses());
		// The raised shield stays upright through the flight animation: each cell's left half
		// stays on the left.
		Image shield = Image.createImage(138, 46);
		Graphics g = shield.getGraphics();
		for (int cell = 0; cell < 3; cell++) {
			g.setColor(0xFF0000);
			g.fillRect(cell * 46, 0, 23, 46);
			g.setColor(0x0000FF);
			g.fillRect(cell * 46 + 23, 0, 23, 46);
		}
		Game.set(hero, "shieldImage", shield);
		Image screen = Image.createImage(240, 320);
		int[] left = new int[1];
		for (int i = 0; i < 12; i++) {
			Game.frame();
			hero.paint(screen.getGraphics());
			box = hero.getBounds();
			// Samples 5 pixels into a 46-wide cell centred on the fighter's box, 23 below its top:
			// that lies in the red half unless the drawn cell is flipped.
			screen.getRGB(left, 0, 1, box[0] + (box[2] - 46) / 2 + 5, box[1] + 23, 1, 1);
			assertEquals(0xFF0000, left[0] & 0xFFFFFF);
		}
		weapon.setUses(0);
		Game.frames(210);
		box = hero.getBounds();
		BattleScreen.enemyShots.addElement(new Missile(BattleScreen.enemyShots, box[0] + 2, box[1] + 2, 0, 0, 25, null));
		Game.frame();
		assertEquals(health - 25, hero.getPower());
	}

	@Test
	public void eachPropActsWhenTheFighterCatchesIt() throws Exception {
		BattleScreen battle = Game.battle(2, 1);
		Hero hero = Game.hero(battle);
		Weapon weapon = Game.weapon(battle);
		Game.frames(100);
		// Removes 40 health first, so the prop's 30 of healing is not cut off by setCurrent's
		// clamp to the maximum.
		weapon.addCharge(40);
		int[] before = { weapon.getFrameCount(), weapon.getStock(), weapon.getCurrent(), 0, weapon.getUses() };
		for (byte kind = 0; kind < 5; kind++) {
			// Each kind, 0 to 4, is placed still on the fighter's top-left corner, and one frame
			// must catch it and clear bonusItem.
			BouncingSprite prop = new BouncingSprite((byte) 0);
			Game.set(prop, "kind", Byte.valueOf(kind));
			int[] box = hero.getBounds();
			Game.set(prop, "x", Integer.valueOf(box[0]));
			Game.set(prop, "y", Integer.valueOf(box[1]));
			Game.set(prop, "dx", Integer.valueOf(0));
			Game.set(prop, "dy", Integer.valueOf(0));
			Game.set(battle, "bonusItem", prop);
			Game.frame();
			assertNull(Game.get(battle, "bonusItem"));
		}
		assertEquals(before[0] + 1, weapon.getFrameCount());
		assertEquals(before[1] + 1, weapon.getStock());
		assertEquals(before[2] + 30, weapon.getCurrent());
		assertEquals(Boolean.TRUE, Game.get(hero, "comboActive"));
		assertEquals(before[4] + 1, weapon.getUses());
		assertEquals(0, hero.getCounter());
	}

	@Test
	public void pauseMenuOpensHelpSettingsAboutContinuesAndQuits() throws Exception {
		BattleScreen battle = Game.battle(0, 1);
		Game.frames(60);
		Game.key(Game.LEFT_SOFT);
		assertEquals(Boolean.TRUE, Game.get(battle, "menuOpen"));
		Class[] opens = { HelpCredits.class, MusicPrompt.class, HelpCredits.class };
		for (int item = 0; item < opens.length; item++) {
			Game.key(Game.OK);
			assertEquals(opens[item], Game.screen().getClass());
			Game.key(Game.RIGHT_SOFT);
			assertSame(battle, Game.screen());
			Game.key(Game.DOWN);
		}
		assertEquals(1, MusicPrompt.midiTrack);
		int frame = BattleScreen.frameCounter;
		// After three DOWNs the cursor is on the continue item; while the menu is open, frames
		// leave frameCounter unchanged.
		Game.frames(5);
		assertEquals(frame, BattleScreen.frameCounter);
		Game.key(Game.OK);
		assertEquals(Boolean.FALSE, Game.get(battle, "menuOpen"));
		Game.frame();
		assertEquals(frame + 1, BattleScreen.frameCounter);
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.UP);
		Game.key(Game.OK);
		assertTrue(Game.screen() instanceof MainMenu);
		assertTrue(BattleScreen.sprites.isEmpty());
	}

	@Test
	public void cheatMenuAsksBillingAndReportsWhatIsOpen() throws Exception {
		BattleScreen battle = Game.battle(0, 1);
		// RIGHT_SOFT opens menu kind 1, whose items are purchases; PaymentCanvas counts a purchase
		// as paid only for ids marked by setPaid, so the first two stay locked.
		Game.frames(60);
		Game.key(Game.RIGHT_SOFT);
		assertEquals(1, ((Byte) Game.get(battle, "menuKind")).intValue());
		Game.key(Game.OK);
		assertFalse(BattleScreen.attackAircraftUnlocked);
		Game.key(Game.DOWN);
		Game.key(Game.OK);
		assertFalse(BattleScreen.ultraKillUnlocked);
		// Once billing id "004" is marked paid, the first item's purchase goes through.
		PaymentCanvas.setPaid("004");
		Game.key(Game.UP);
		Game.key(Game.OK);
		assertTrue(BattleScreen.attackAircraftUnlocked);
		Game.key(Game.OK);
		assertTrue(MainCanvas.ready);
		assertEquals("Already opened the function of the related", MainCanvas.statusText);
		Game.key(Game.RIGHT_SOFT);
		assertFalse(MainCanvas.ready);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.OK);
		assertEquals(Boolean.FALSE, Game.get(battle, "menuOpen"));
	}

	@Test
	public void deathByBombLeadsToResultsAndTheHighScoreForm() throws Exception {
		BattleScreen battle = Game.battle(0, 1);
		Hero hero = Game.hero(battle);
		Game.frames(100);
		Game.weapon(battle).setUses(0);
		int[] box = hero.getBounds();
		BattleScreen.pickups.addElement(new Pickup(box[0] + 2, box[1], 500));
		Game.frame();
		assertEquals(Boolean.TRUE, Game.get(battle, "playerDead"));
		// The death leads, within 200 frames, to a results board marked game over; two OKs then
		// reach the form holding the hero's score.
		Screen board = Game.framesUntilLeft(200);
		assertTrue(board instanceof BoardScene);
		assertEquals(Boolean.TRUE, Game.get(board, "gameOver"));
		Game.key(Game.OK);
		Game.key(Game.OK);
		HighScoreScene form = (HighScoreScene) Game.screen();
		long score = hero.getScore();
		assertEquals(score, Game.get(form, "score"));
		assertEquals("You killed a brave!", Game.get(form, "message"));
		enterName(form, "ACE", "okCommand");
		assertTrue(Game.screen() instanceof MainMenu);
		assertTrue(scores().indexOf("ACE;" + score) >= 0);

		HighScoreScene again = new HighScoreScene(false, 777);
		MainCanvas.setScreen(again);
		enterName(again, "ACE", "okCommand");
		assertTrue(shown() instanceof Alert);
		command(again, "cancelOverwriteCommand");
		assertTrue(shown() instanceof Form);
		enterName(again, "ACE", "okCommand");
		command(again, "confirmCommand");
		assertTrue(scores().indexOf("ACE;777") >= 0);
		// The trailing comma makes the match exact: a score of 77 would otherwise be found inside
		// ACE;777.
		assertTrue(scores().indexOf("ACE;" + score + ",") < 0);
		// A full board keeps its five best: a lower score than its last takes no place.
		for (int i = 1; i <= 4; i++) {
			HighScoreScene next = new HighScoreScene(false, 500 + i);
			enterName(next, "P" + i, "okCommand");
		}
		enterName(new HighScoreScene(false, 100), "LOW", "okCommand");
		assertTrue(scores().indexOf("LOW;") < 0);
		assertTrue(scores().indexOf("P1;501") >= 0);
		HighScoreScene cancelled = new HighScoreScene(true, 5);
		command(cancelled, "cancelCommand");
		assertTrue(Game.screen() instanceof MainMenu);
	}

	/** What the display shows, once its change has gone through. */
	private static Displayable shown() throws Exception {
		// Polls every 10 ms, at most 50 times (half a second), for the display to change from what
		// it showed on entry; on timeout it returns the unchanged screen.
		Display display = Display.getDisplay(MainMidlet.midlet);
		Displayable first = display.getCurrent();
		for (int i = 0; i < 50 && display.getCurrent() == first; i++) {
			Thread.sleep(10);
		}
		return display.getCurrent();
	}

	private static void enterName(HighScoreScene scene, String name, String command) throws Exception {
		((TextField) Game.get(scene, "nameField")).setString(name);
		command(scene, command);
	}

	private static void command(HighScoreScene scene, String command) throws Exception {
		scene.commandAction((Command) Game.get(scene, command), (Form) Game.get(scene, "form"));
	}

	private static String scores() throws Exception {
		// Opening a RankingScreen makes it the current screen as a side effect; its rows are
		// joined as name;score, each ending in a comma.
		MainCanvas.setScreen(new RankingScreen(new MainMenu()));
		String[][] rows = (String[][]) Game.get(Game.screen(), "records");
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			all.append(rows[i][1]).append(';').append(rows[i][2]).append(',');
		}
		return all.toString();
	}
}
