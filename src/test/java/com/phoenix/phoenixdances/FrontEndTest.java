package com.phoenix.phoenixdances;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.*;

public class FrontEndTest {

	@Test
	public void musicPromptTurnsMusicOnOrOffThenOpensMainMenu() throws Exception {
		Game.start();
		MainCanvas.setScreen(new MusicPrompt());
		Game.key(Game.LEFT_SOFT);
		assertTrue(MainCanvas.sendingMode);
		assertTrue(Game.screen() instanceof MainMenu);
		Game.restart();
		assertFalse(MainCanvas.sendingMode);
		assertTrue(Game.screen() instanceof MainMenu);
	}
}
