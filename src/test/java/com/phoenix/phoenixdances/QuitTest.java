/*
 * Quitting from the main menu's last item, reached by LEFT from item 0, ends the MIDlet and drops
 * its context in MicroEmulator.
 */
package com.phoenix.phoenixdances;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	@Test
	public void quitEndsTheMidlet() throws Exception {
		Game.restart();
		assertSame(MainMidlet.midlet, MIDletBridge.getCurrentMIDlet());
		Game.key(Game.LEFT);
		Game.key(Game.OK);
		assertNotSame(MainMidlet.midlet, MIDletBridge.getCurrentMIDlet());
		assertNull(MIDletBridge.getMIDletContext(MainMidlet.midlet));
	}
}
