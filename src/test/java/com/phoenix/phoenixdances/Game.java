package com.phoenix.phoenixdances;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import unnamed.GameAssets;

/**
 * Starts the MIDlet once in MicroEmulator's Headless mode, sharing this class loader, then pauses
 * its frame loop so that tests step frames themselves: each frame runs the current screen's update
 * and paints the canvas into an off-screen image, as the loop does.
 */
final class Game {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int OK = javax.microedition.lcdui.Canvas.KEY_NUM5;

	private static Graphics graphics;

	static synchronized void start() throws Exception {
		if (graphics != null) {
			return;
		}
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"com.phoenix.phoenixdances.MainMidlet" });
		for (int i = 0; i < 100 && MainMidlet.mainCanvas == null; i++) {
			Thread.sleep(50);
		}
		MainMidlet.midlet.pauseApp();
		Thread.sleep(200);
		graphics = Image.createImage(240, 320).getGraphics();
		GameAssets.lastTime = System.currentTimeMillis();
	}

	/** Back to the program's start: the music prompt, answered with music off. */
	static void restart() throws Exception {
		start();
		MainCanvas.pressedKeys = 0;
		MainCanvas.heldKeys = 0;
		MainCanvas.setScreen(new unnamed.MusicPrompt());
		key(RIGHT_SOFT);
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
