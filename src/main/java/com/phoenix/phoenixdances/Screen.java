package com.phoenix.phoenixdances;

import javax.microedition.lcdui.Graphics;

/**
 * A screen, overlay or effect that the frame loop updates and paints.
 */
public interface Screen {

	/**
	 * Called after the canvas has cleared to black and set gameFont.
	 */
	void paint(Graphics g);

	/**
	 * Called once a frame on the loop thread, before paint.
	 */
	void update();
}
