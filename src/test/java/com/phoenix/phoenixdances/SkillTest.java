/*
 * Fights the stage targets, the boss with its final form and the last stage, and fires each
 * fighter's skill, using the Game helper to step frames and read private fields. Targets are first
 * weakened directly, then shot down by steering the fighter under them.
 */
package com.phoenix.phoenixdances;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.*;

public class SkillTest {

	/** Plays the script out, then weakens its target and shoots it down. */
	private static Target fightTarget(BattleScreen battle) throws Exception {
		// Steps up to 2000 frames while the stage's script runs, so the target is in place before
		// the fight.
		for (int i = 0; i < 2000 && Game.get(battle, "scripted") == Boolean.TRUE; i++) {
			Game.frame();
		}
		Target target = (Target) Game.get(battle, "mainSprite");
		assertTrue(BattleScreen.sprites.contains(target));
		Game.frames(100);
		// Leaves the target exactly 10 health, e.g. 300 less 290, so a few of the fighter's shots
		// finish it.
		target.takeDamage(target.getHealth() - 10);
		Game.shootDown(battle, target);
		assertTrue(target.isDead());
		return target;
	}

	@Test
	public void stageTargetsArePlacedFoughtAndEndTheirStage() throws Exception {
		Class[] targets = { HeavySprite.class, PlaneSprite.class, FighterSprite.class };
		for (int fighter = 0; fighter < 3; fighter++) {
			BattleScreen battle = Game.battle(fighter, 2);
			Target target = (Target) Game.get(battle, "mainSprite");
			assertEquals(targets[fighter], target.getClass());
			// Minus binds tighter than the shift: a 240 screen and a 60-wide target give (240 -
			// 60) >> 1 = 90, centred.
			assertEquals(GameAssets.screenWidth - target.getWidth() >> 1, target.getX());
			Hero hero = Game.hero(battle);
			long score = hero.getScore();
			fightTarget(battle);
			// Destroying the target adds 100 to the score.
			assertEquals(score + 100, hero.getScore());
			Screen board = Game.framesUntilLeft(300);
			assertTrue(board instanceof BoardScene);
			Game.key(Game.OK);
			Game.key(Game.OK);
			assertTrue(Game.screen() instanceof ChapterScreen);
			assertEquals(3, Game.get(Game.screen(), "stage"));
			assertEquals(0, hero.getCounter());
			Game.key(Game.RIGHT_SOFT);
			Game.loaded();
		}
	}

	@Test
	public void theBossGivesWayToItsFinalFormWhoseDeathEndsTheStage() throws Exception {
		BattleScreen battle = Game.battle(1, 10);
		BossSprite boss = (BossSprite) Game.get(battle, "boss");
		assertTrue(BattleScreen.sprites.contains(boss));
		Game.frames(60);
		boss.takeDamage(boss.getHealth() - 10);
		Game.shootDown(battle, boss);
		// One frame after the boss dies the script runs again and the fighter is centred: with a
		// 240 screen, (240 - 30) >> 1 = 105.
		Game.frame();
		assertEquals(Boolean.TRUE, Game.get(battle, "scripted"));
		Hero hero = Game.hero(battle);
		assertEquals(GameAssets.screenWidth - 30 >> 1, hero.getPosX());
		assertTrue(fightTarget(battle) instanceof JetSprite);
		Screen board = Game.framesUntilLeft(300);
		assertTrue(board instanceof BoardScene);
		assertEquals(11, Game.get(board, "stage"));
		Game.key(Game.OK);
		Game.key(Game.OK);
		Game.key(Game.RIGHT_SOFT);
		Game.loaded();
	}

	@Test
	public void theLastStageEntersByScriptAndEndsWithTheStoryAndTheWinnersForm() throws Exception {
		BattleScreen battle = Game.battle(2, 11);
		Target target = (Target) Game.get(battle, "mainSprite");
		assertTrue(target instanceof BasicSprite);
		// The target starts above the screen; the targetY entry at index 2 drops first, and the
		// target settles at y 20 after 140 frames.
		assertTrue(target.getY() < 0);
		short[] heroY = (short[]) Game.get(battle, "targetY");
		int startY = heroY[2];
		Game.frames(40);
		assertTrue(heroY[2] < startY);
		assertTrue(target.getY() < 0);
		Game.frames(100);
		assertEquals(20, target.getY());
		fightTarget(battle);
		Screen story = Game.framesUntilLeft(300);
		assertTrue(story instanceof StoryScroll);
		Game.frames(5);
		int offset = ((Integer) Game.get(story, "scrollOffset")).intValue();
		Game.key(Game.UP);
		// Each UP in the closing story moves scrollOffset by 9.
		assertEquals(offset + 9, ((Integer) Game.get(story, "scrollOffset")).intValue());
		Game.key(Game.RIGHT_SOFT);
		assertTrue(Game.screen() instanceof HighScoreScene);
		assertEquals("You get the clearance Albert!", Game.get(Game.screen(), "message"));
	}

	@Test
	public void eachFightersSkillStrikesTheEnemiesItCovers() throws Exception {
		for (byte fighter = 0; fighter < 3; fighter++) {
			BattleScreen battle = Game.battle(fighter, 1);
			Hero hero = Game.hero(battle);
			Weapon weapon = Game.weapon(battle);
			Game.frames(60);
			// A fighter enemy at (100, 200) is added by hand for the skill to strike; prepare
			// loads its sprite first.
			FighterEnemy.prepare();
			FighterEnemy enemy = new FighterEnemy(100, 200, 1, 1);
			BattleScreen.sprites.addElement(enemy);
			int stock = weapon.getStock();
			Game.key(Game.OK);
			assertEquals(Boolean.TRUE, Game.get(battle, "explodeActive"));
			assertEquals(fighter, ((Byte) Game.get(battle, "explodeType")).intValue());
			for (int i = 0; i < 300 && !enemy.isDead(); i++) {
				Game.frame();
			}
			assertTrue(enemy.isDead());
			assertEquals(1, hero.getMode());
			// The skill cost one of the stock, and once pendingEvents clears, a second OK keeps
			// mode at 1.
			assertEquals(stock - 1, weapon.getStock());
			for (int i = 0; i < 300 && Game.get(battle, "pendingEvents") != null; i++) {
				Game.frame();
			}
			Game.key(Game.OK);
			assertEquals(1, hero.getMode());
		}
	}
}
