package com.phoenix.phoenixdances;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MusicPrompt;

/**
 * The game's MIDlet: shows the canvas and starts with the music prompt.
 */
public final class MainMidlet extends MIDlet {

	public static MainMidlet midlet;

	public static MainCanvas mainCanvas;

	public MainMidlet() {
		midlet = this;
	}

	protected void startApp() {
		// startApp runs again after pauseApp; the canvas and first screen are made only once, so
		// resuming keeps the current screen.
		if (mainCanvas == null) {
			mainCanvas = new MainCanvas();
			MainCanvas.setScreen(new MusicPrompt());
		}
		showCanvas();
		// After pauseApp stopped the loop, this starts a fresh loop thread.
		mainCanvas.start();
	}

	protected void pauseApp() {
		mainCanvas.stop();
	}

	protected void destroyApp(boolean unconditional) {
		mainCanvas.stop();
	}

	/**
	 * Makes the canvas current again, after a Form has been shown.
	 */
	public static void showCanvas() {
		mainCanvas.showCanvas();
	}
}
