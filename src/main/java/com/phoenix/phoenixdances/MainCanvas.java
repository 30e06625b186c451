package com.phoenix.phoenixdances;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import unnamed.GameAssets;

/**
 * Full-screen canvas that runs the frame loop at 25 frames a second and turns key events into the
 * bits the screens test: number key n sets 1 << n, the game actions UP 0x400, DOWN 0x800, LEFT
 * 0x1000, RIGHT 0x2000, FIRE 0x4000, the left soft key 0x8000 and the right soft key 0x10000.
 */
public final class MainCanvas extends Canvas implements Runnable {

	/** Keys pressed since a screen last cleared them. */
	public static int pressedKeys;

	/** Keys held down, for movement. */
	public static int heldKeys;

	public static Font gameFont = Font.getDefaultFont();

	public static int fontHeight = gameFont.getHeight();

	/** The music player, and whether music is on. */
	public static Player player;

	public static boolean musicOn;

	/** While ready, the status line shows statusText until the right soft key dismisses it. */
	public static boolean ready;

	public static String statusText = "";

	static Screen screen;

	/**
	 * Volatile so the loop thread sees stop() clear it; run() exits once the field no longer holds
	 * its own thread.
	 */
	private volatile Thread loop;

	public MainCanvas() {
		setFullScreenMode(true);
		GameAssets.screenWidth = getWidth();
		GameAssets.screenHeight = getHeight();
	}

	/**
	 * Sets the screen the frame loop runs; null clears it. Keys pressed for the old screen are
	 * dropped, so that they do not act again on the next.
	 */
	public static void setScreen(Screen next) {
		screen = next;
		pressedKeys = 0;
	}

	void start() {
		// A new thread is made only when none is running; after stop() the old thread leaves at
		// its next check while start() makes a fresh one.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	void stop() {
		loop = null;
	}

	public void run() {
		while (loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			GameAssets.lastTime = start;
			// Read once so a setScreen(null) from another thread between the test and the call
			// cannot cause a NullPointerException.
			Screen current = screen;
			if (current != null) {
				current.update();
			}
			repaint();
			// Blocks until paint has run, so the frame's time below includes painting.
			serviceRepaints();
			// 40 ms a frame gives 25 frames a second; a frame taking 15 ms sleeps 25, and an
			// overlong one still sleeps 1 ms so other threads run.
			long wait = 40 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void paint(Graphics g) {
		// Reset the clip so the whole screen is cleared to black before the screen paints.
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(gameFont);
		Screen current = screen;
		if (current != null) {
			current.paint(g);
		}
	}

	private int keyBits(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// KEY_NUM0 to KEY_NUM9 are consecutive, so key 5 gives 1 << 5 = 0x20; number keys use
			// bits 0 to 9, below the game action bits.
			return 1 << (keyCode - KEY_NUM0);
		}
		// Tested before getGameAction, so these codes are never taken as game actions.
		if (keyCode == -6) {
			return 0x8000;
		}
		if (keyCode == -7) {
			return 0x10000;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 0x400;
		case DOWN:
			return 0x800;
		case LEFT:
			return 0x1000;
		case RIGHT:
			return 0x2000;
		case FIRE:
			return 0x4000;
		default:
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		int bits = keyBits(keyCode);
		pressedKeys |= bits;
		heldKeys |= bits;
	}

	protected void keyReleased(int keyCode) {
		// Release clears only the held bit; a tap shorter than a frame still stays in pressedKeys
		// until a screen clears it.
		heldKeys &= ~keyBits(keyCode);
	}

	public static boolean isBackPressed() {
		return (pressedKeys & 0x10000) != 0;
	}

	/**
	 * Draws the status line along the bottom of the screen.
	 */
	public static void drawBottomBar(Graphics g) {
		// The bar is fontHeight + 4 tall, leaving 2 pixels above and below the text.
		int top = GameAssets.screenHeight - fontHeight - 4;
		g.setColor(0);
		g.fillRect(0, top, GameAssets.screenWidth, fontHeight + 4);
		g.setColor(0xFFFFFF);
		g.drawString(statusText, GameAssets.screenWidth >> 1, top + 2, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Makes this canvas current again.
	 */
	public void showCanvas() {
		Display.getDisplay(MainMidlet.midlet).setCurrent(this);
	}
}
