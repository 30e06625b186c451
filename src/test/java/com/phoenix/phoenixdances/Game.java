package com.phoenix.phoenixdances;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import unnamed.BattleScreen;
import unnamed.ChapterScreen;
import unnamed.Enemy;
import unnamed.GameAssets;
import unnamed.Hero;
import unnamed.Weapon;

/**
 * Starts the MIDlet once in MicroEmulator's Headless mode, sharing this class loader, then pauses
 * its frame loop so that tests step frames themselves: each frame runs the current screen's update
 * and paints the canvas into an off-screen image, as the loop does.
 */
final class Game {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	/** The select key, FIRE. */
	static final int OK = -5;
	static final int LEFT = Canvas.KEY_NUM4;
	static final int RIGHT = Canvas.KEY_NUM6;
	static final int UP = Canvas.KEY_NUM2;
	static final int DOWN = Canvas.KEY_NUM8;

	private static Graphics graphics;

	static synchronized void start() throws Exception {
		// A non-null graphics marks the MIDlet as started; synchronized so that it launches only
		// once.
		if (graphics != null) {
			return;
		}
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"com.phoenix.phoenixdances.MainMidlet" });
		// Waits up to 100 × 50 ms = 5 s for the canvas.
		for (int i = 0; i < 100 && MainMidlet.mainCanvas == null; i++) {
			Thread.sleep(50);
		}
		MainMidlet.midlet.pauseApp();
		Thread.sleep(200);
		graphics = Image.createImage(240, 320).getGraphics();
		// frame() adds 40 to this on every step.
		GameAssets.lastTime = System.currentTimeMillis();
	}

	/** Back to the program's start: the music prompt, answered with music off. */
	static void restart() throws Exception {
		start();
		// Clears key state so that no key carries over from an earlier test.
		MainCanvas.pressedKeys = 0;
		MainCanvas.heldKeys = 0;
		MainCanvas.setScreen(new unnamed.MusicPrompt());
		key(RIGHT_SOFT);
	}

	/**
	 * From the start through character and stage select to a stage's battle, with saved progress
	 * up to that stage; waits until the stage has loaded.
	 */
	static BattleScreen battle(int fighter, int stage) throws Exception {
		start();
		// Saves at least stage 1, even when stage is 0.
		GameAssets.saveBestScore(fighter, (byte) Math.max(stage, 1));
		restart();
		key(OK);
		frames(20);
		for (int i = 0; i < fighter; i++) {
			key(RIGHT);
		}
		key(OK);
		for (int i = 0; i < stage; i++) {
			key(RIGHT);
		}
		key(OK);
		if (screen() instanceof ChapterScreen) {
			// Skips the chapter story.
			key(RIGHT_SOFT);
		}
		return loaded();
	}

	/** Waits for the current BattleScreen's stage to load. */
	static BattleScreen loaded() throws Exception {
		BattleScreen battle = (BattleScreen) screen();
		// Waits up to 250 × 20 ms = 5 s, then returns even if still loading.
		for (int i = 0; i < 250 && ((Boolean) get(battle, "loading")).booleanValue(); i++) {
			Thread.sleep(20);
		}
		return battle;
	}

	/** Steps frames until the screen changes, at most limit frames. */
	static Screen framesUntilLeft(int limit) {
		Screen from = screen();
		for (int i = 0; i < limit && screen() == from; i++) {
			frame();
		}
		// Still the starting screen if the limit ran out.
		return screen();
	}

	static Hero hero(BattleScreen battle) throws Exception {
		return (Hero) get(battle, "player");
	}

	static Weapon weapon(BattleScreen battle) throws Exception {
		Hero hero = hero(battle);
		// One Weapon per fighter type, indexed by the hero's type.
		return ((Weapon[]) get(hero, "weapons"))[hero.getType()];
	}

	/**
	 * Steps frames with the fighter held under the enemy, firing at it, until it is destroyed.
	 */
	static void shootDown(BattleScreen battle, Enemy enemy) throws Exception {
		Hero hero = hero(battle);
		for (int i = 0; i < 3000 && !enemy.isDead(); i++) {
			int dx = enemy.getCenterX() - hero.getCenterX();
			release(LEFT);
			release(RIGHT);
			// A dead zone of ±4 px keeps the fighter from swinging across the enemy.
			if (dx > 4) {
				hold(RIGHT);
			} else if (dx < -4) {
				hold(LEFT);
			}
			frame();
		}
		// Leaves no key held for later frames.
		release(LEFT);
		release(RIGHT);
	}

	static void frame() {
		GameAssets.lastTime += 40;
		Screen current = MainCanvas.screen;
		if (current != null) {
			current.update();
		}
		MainMidlet.mainCanvas.paint(graphics);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Presses and releases a key around one frame. */
	static void key(int keyCode) {
		MainMidlet.mainCanvas.keyPressed(keyCode);
		frame();
		// The screen sees the key for exactly one update.
		MainMidlet.mainCanvas.keyReleased(keyCode);
	}

	static void hold(int keyCode) {
		MainMidlet.mainCanvas.keyPressed(keyCode);
	}

	static void release(int keyCode) {
		MainMidlet.mainCanvas.keyReleased(keyCode);
	}

	static Screen screen() {
		return MainCanvas.screen;
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = field(owner.getClass(), name);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner.getClass(), name).set(owner, value);
	}

	private static Field field(Class type, String name) throws Exception {
		// Walks up the superclasses, since a field may be declared in a parent; setAccessible
		// reaches private fields.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
