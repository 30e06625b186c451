/*
 * Runs one shooter stage on a double-buffered screen: update() advances the world and draws it
 * into backBuffer, and paint() adds the strip wipe, HUD, texts, flashes and menus before copying
 * the buffer to the display, shifted at random while a shake is on. Each constructor sets loading
 * and starts a StageLoader on this screen. loadStage resets the shared static entity vectors,
 * builds or reuses the hero, queues enemy spawn lines read from a per-stage resource, may queue a
 * scripted intro, and then clears loading. During play update() runs either runWorld (free play,
 * spawning, collisions, skills, menus) or updateScripted (cutscene commands parsed by runScript
 * and gated by updateScriptReady). Three special attacks run as state machines over bigState, and
 * their final blasts are tracked through setEvents and isEffectsDone; clearing or losing the stage
 * starts a closing wipe whose end hands control to the next screen.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

public final class BattleScreen implements Screen {
	/**
	 * Both unlock flags are set only after a purchase request in the cheat menu, and loadStage
	 * resets them to false at the start of every stage load.
	 */
	public static boolean attackAircraftUnlocked;
	public static boolean ultraKillUnlocked;
	private boolean resurrectPending = false;
	/**
	 * Frame count for the current stage. It is incremented once per update by runWorld,
	 * updateScripted and the dead branch, and reset by loadStage and when a scripted segment ends.
	 * It times spawn lines, the bonus item, the stage time limit and several blink rates.
	 */
	public static int frameCounter;
	/**
	 * Scene code per level group (row) and stage (column), read as stageScenes[levelGroup][stage].
	 * Codes 13, 23 and 33 get a scripted sprite intro, 42 spawns the BossSprite and 51 gets no
	 * spawn lines. Codes whose tens digit is below 3 and whose units digit is not 3 get smoke
	 * emitters. Each row has twelve entries, so a stage index of 12 is past the end and leads to
	 * the final story screen.
	 */
	public static final byte[][] stageScenes;
	/**
	 * Shared entity lists, emptied by loadStage and whenever the screen is left. Judging by the
	 * casts used when iterating, effects and overlays hold Screen objects, sprites holds Enemy,
	 * pickups holds Pickup, and missiles and enemyShots hold Missile.
	 */
	public static Vector effects;
	public static Vector enemyShots;
	public static Vector pickups;
	public static Vector missiles;
	public static Vector sprites;
	public static Vector overlays;
	/**
	 * Index of the entity currently being updated in whichever list is being iterated, written
	 * just before each update call.
	 */
	public static int spriteIndex;
	/**
	 * Zero-based stage index within the level group; advanced by one when a closing wipe completes
	 * after a cleared stage.
	 */
	public static int stage;
	/**
	 * All game drawing goes into this off-screen image first; paint copies it to the display,
	 * shifted by the shake offsets while shaking.
	 */
	private Image backBuffer = Image.createImage(GameAssets.screenWidth, GameAssets.screenHeight);
	private Graphics bufferGraphics = backBuffer.getGraphics();
	private Hero player = null;
	private boolean shaking = false;
	/**
	 * Shake offsets, recomputed on every painted frame while shaking is set.
	 */
	private byte shakeX;
	private byte shakeY;
	/**
	 * Set when the five-blast attack finishes, so paint calls paintExplodeFrame on the buffer. It
	 * is cleared by setEvents, by isEffectsDone once the blasts are gone, and by stage teardown.
	 */
	private boolean sceneReady;
	/**
	 * While set, the scene is painted over in black before the entities are drawn; the beam attack
	 * turns it on and off.
	 */
	private boolean blackout = false;
	/**
	 * Script-controlled sprite whose death ends the stage. While it is null, the stage ends on the
	 * wipeLimit timer instead, except at stage 10.
	 */
	private Target mainSprite = null;
	private BossSprite boss = null;
	/**
	 * At most one bonus item exists at a time. bonusPhase is passed to each new one and cycles 1,
	 * 2, 3, 0 as items expire.
	 */
	private BouncingSprite bonusItem = null;
	private byte bonusPhase = 0;
	/**
	 * stageCleared stops collisions and makes the hero fly away. stageEnding selects the closing
	 * wipe rather than the opening one. playerDead switches update to the frozen branch and paint
	 * to the death text.
	 */
	private boolean stageCleared = false;
	private boolean stageEnding = false;
	private boolean playerDead = false;
	/**
	 * Set by both constructors and cleared at the end of loadStage or by finishLoading. While it
	 * is set, paint only shows the buffer, which holds the progress bar.
	 */
	private boolean loading = false;
	private boolean menuOpen = false;
	/**
	 * Pending spawn lines from the stage resource, consumed from the end. It is set to null for
	 * scene 51 and on the return to the main menu, so code that reads it checks for null.
	 */
	private Vector scriptLines = new Vector<>();
	private byte levelGroup;
	/**
	 * 0 for a normal stage and 1 for the tutorial constructor; read through getStartMode.
	 */
	private byte startMode;
	/**
	 * Which info image from menuTopImages to show after a bonus item is taken, whether it is on
	 * screen, and the frame its display began; it stays up for about 20 frames.
	 */
	private byte pickupIndex;
	private boolean pickupShown;
	/**
	 * With explodeActive set, explodeType -1 means no attack, 0 the orb attack, 1 the beam attack,
	 * and any other value from useSkill the five-blast attack.
	 */
	private boolean explodeActive = false;
	private byte explodeType = -1;
	/**
	 * menuKind 0 lists MainMenu.pauseItems and 1 lists MainMenu.cheatItems; menuCursor wraps
	 * within menuCount.
	 */
	private byte menuCursor = 0;
	private byte menuKind = 0;
	private byte menuCount = 0;
	private int pickupStart;
	/**
	 * Five info images indexed by the bonus item frame, loaded per stage outside the tutorial.
	 */
	private Image[] menuTopImages = null;
	private Image menuBodyImage = null;
	private Image menuHeaderImage = null;
	/**
	 * Four falling sprites used only on scenes that qualify for smoke, and null otherwise;
	 * runWorld only touches them for those scenes.
	 */
	private StageSprite[] smokeEmitters = null;
	/**
	 * How many letters of the death text beyond the first are shown; one more is revealed every 5
	 * frames.
	 */
	private int deadTextPos = 0;
	/**
	 * The wipe cuts the screen into 20-pixel strips, so a 320-pixel-high screen gives 16 strips.
	 * stripProgress holds how far each strip has opened or closed, from 0 to 20.
	 */
	private byte stripHeight = 20;
	private byte stripCount = (byte) (GameAssets.screenHeight / stripHeight);
	private byte[] stripProgress = new byte[stripCount];
	/**
	 * Starts true, so every stage begins with the opening wipe. wipeIndex is the strip the wipe
	 * front has reached.
	 */
	private boolean wipeActive = true;
	private byte wipeIndex = 0;
	/**
	 * Frames of free play before a stage with no mainSprite is cleared. It also sets the bonus
	 * item period to 2500 >> 3 = 312 frames.
	 */
	private int wipeLimit = 2500;
	/**
	 * Events whose removal from overlays ends the shake. pendingClear chooses whether they only
	 * need to disappear (true) or are also Zones that damage enemies every frame until then
	 * (false).
	 */
	private Vector pendingEvents;
	private boolean pendingClear;
	/**
	 * Per-side-image state for indexes 0 to 2: the current position (targetX/Y), the destination
	 * (destX/Y), the step size and whether it is still moving. moveSprite advances one index per
	 * call.
	 */
	private short[] targetX = new short[3];
	private short[] targetY = new short[3];
	private short[] destX = new short[3];
	private short[] destY = new short[3];
	/**
	 * Destination of mainSprite when a move command with id 3 or above sets flying; stepSpeed is
	 * its step per frame.
	 */
	private short moveX = 0;
	private short moveY = 0;
	private byte[] moveSpeed = new byte[3];
	private byte stepSpeed = 1;
	/**
	 * Spiral of the three boss orbs after the boss dies. The radius starts at 90 and shrinks by 1
	 * per frame, the angle starts at 270, and the angle step grows from 15 by 1 each frame.
	 */
	private byte orbitRadius = 90;
	private byte orbitStep = 15;
	private boolean[] moving = new boolean[3];
	private boolean flying = false;
	private short orbitAngle = 270;
	/**
	 * Queue of cutscene lines; the head line is run each time scriptReady becomes true.
	 */
	private Vector scriptCommands = new Vector<>();
	/**
	 * scripted routes update to updateScripted and scriptReady lets the next command run. flashing
	 * and flashTimer drive the white flash, and orbitDone is false only while the boss orbs are on
	 * screen.
	 */
	private boolean scripted = false;
	private boolean scriptReady = false;
	private boolean flashing = false;
	private boolean blinking = false;
	private boolean orbitDone = true;
	/**
	 * Selects the wait condition that updateScriptReady checks before the next command runs.
	 */
	private byte scriptMode;
	private byte flashTimer = 10;
	private String levelName = "";
	/**
	 * Side images drawn by updateScripted, one per index 0 to 2; the array is replaced by an empty
	 * one when a script ends.
	 */
	private Image[] sideImages = new Image[3];
	private Image[] bossImages = null;
	private short[][] bossPositions = null;
	/**
	 * comboActive lets the tutorial run normal play through runWorld while it waits for a boss
	 * health threshold. tutorialStep is the nextCondition argument minus 7, and skills stay
	 * blocked while it is below 3.
	 */
	private boolean comboActive = false;
	private boolean tutorialMode = false;
	private byte tutorialStep = 0;
	/**
	 * Orb attack state. bigX/bigY are the top-left of a 96-pixel square centred on screen,
	 * bigCount is the number of orbs (1 to 9), bigTime is the last timer tick and bigAngle is the
	 * ring rotation. The arrays hold each orb's path once it is launched. bigState and bigTime are
	 * also reused by the beam and five-blast attacks.
	 */
	private byte bigX;
	private byte bigY;
	private byte bigState;
	private byte bigCount = 1;
	private long bigTime;
	private short bigAngle = 0;
	private short[] bigCurX = null;
	private short[] bigCurY = null;
	private short[] bigAngles = null;
	private short[] bigStartX = null;
	private short[] bigStartY = null;
	private byte[] bigDist = null;
	private byte[] bigHit = null;
	private byte[] bigDone = null;
	private int bigFrame = 0;
	/**
	 * comboFirst makes paintExplodeFrame copy the buffer first, and is cleared when the five-blast
	 * attack ends. The arrays hold each of the five blasts' position, start delay in frames,
	 * frames waited, animation cell and last tick.
	 */
	private boolean comboFirst = true;
	private short[] comboX = null;
	private short[] comboY = null;
	private short[] comboDelay = null;
	private short[] comboProgress = null;
	private byte[] comboKinds = null;
	private long[] comboTimes = null;
	/**
	 * Beam attack state. deadX is the left edge of a 46-pixel column centred on screen and deadY
	 * is the moving tip. deadCount counts up to deadLimit frames before the beam is drawn.
	 * deadPhase steps through 0 grow, 1 hold, 2 retract and 3 done.
	 */
	private short deadX = (short) (GameAssets.screenWidth - 46 >> 1);
	private byte deadPhase = 0;
	private byte deadLimit = 10;
	private byte deadCount = 0;
	private short deadY = (short) (GameAssets.screenHeight - 10);

	static {
		attackAircraftUnlocked = false;
		ultraKillUnlocked = false;
		frameCounter = 0;
		stageScenes = new byte[][]{{21, 22, 23, 31, 32, 33, 11, 12, 13, 41, 42, 51},
				{11, 12, 13, 21, 22, 23, 31, 32, 33, 41, 42, 51},
				{31, 32, 33, 11, 12, 13, 21, 22, 23, 41, 42, 51}};
		effects = new Vector<>();
		enemyShots = new Vector<>();
		pickups = new Vector<>();
		missiles = new Vector<>();
		sprites = new Vector<>();
		overlays = new Vector<>();
		spriteIndex = 0;
		stage = 0;
	}

	/**
	 * Starts a normal stage. A Hero passed in carries over from the previous stage; otherwise
	 * loadStage creates one. The constructor returns at once, and loading stays true until
	 * loadStage or finishLoading clears it.
	 */
	public BattleScreen(int level, int stageNo, Hero existing) {
		stage = stageNo;
		levelGroup = (byte) level;
		if (existing != null) {
			player = existing;
		}
		startMode = 0;
		loading = true;
		new StageLoader(this).start();
	}

	/**
	 * Copies the back buffer unshifted with its top-left corner at the origin (anchor 20 is
	 * TOP|LEFT in MIDP).
	 */
	private void paintBackground(final Graphics graphics) {
		graphics.drawImage(backBuffer, 0, 0, 20);
	}

	/**
	 * Sets the script-controlled sprite whose death ends the stage.
	 */
	public final void setTarget(final Target sprite) {
		mainSprite = sprite;
	}

	/**
	 * Draws one frame. In normal play it adds the wipe, HUD, texts and flash to the buffer built
	 * by update and copies it out. During an attack it draws that attack's frame, and while
	 * loading or in a menu it shows the buffer and the menu. The beam attack's deadY and deadPhase
	 * advance here rather than in update, so that attack only progresses while frames are painted.
	 */
	@Override
	public final void paint(final Graphics graphics) {
		if (!loading && !menuOpen) {
			if (!explodeActive) {
				// While sceneReady is set after the five-blast attack, paintExplodeFrame is also
				// called on the buffer.
				if (sceneReady) {
					paintExplodeFrame(bufferGraphics);
				}
				// bl becomes true when the closing wipe has just switched to another screen; the
				// HUD and the copy are then skipped for this frame.
				boolean bl;
				finished: {
					wipeDone: {
						if (wipeActive) {
							bufferGraphics.setColor(0);
							if (!stageEnding) {
								// the black strips open one after another, starting from the bottom
								for (int i = 0; i < stripCount; ++i) {
									bufferGraphics.fillRect(0, i * stripHeight, GameAssets.screenWidth,
											stripHeight - stripProgress[i]);
									// Strips from wipeIndex downward grow by one pixel per frame,
									// capped at 20. When the newest strip reaches 3, the one above
									// it starts on the next frame. On a 16-strip screen strip 0
									// starts about 45 frames in, and the wipe ends about 20 frames
									// after that.
									if (i >= wipeIndex) {
										stripProgress[i]++;
										if (stripProgress[i] > stripHeight) {
											stripProgress[i] = stripHeight;
										}
										if (i != 0 && i == wipeIndex && stripProgress[i] == 3) {
											wipeIndex--;
										}
										// Once strip 0 is fully open the wipe stops, and the
										// progress array is reset with wipeIndex back at the last
										// strip.
										if (i == 0 && stripProgress[i] == 20) {
											wipeActive = false;
											stripProgress = new byte[stripCount];
											wipeIndex = (byte) (stripCount - 1);
											break wipeDone;
										}
									}
								}
								// The level name is centred while the opening wipe runs;
								// (screenWidth - textWidth) >> 1 applies because subtraction binds
								// tighter than the shift.
								final int textWidth = bufferGraphics.getFont().stringWidth(levelName);
								bufferGraphics.setColor(16777215);
								bufferGraphics.drawString(levelName, GameAssets.screenWidth - textWidth >> 1,
										GameAssets.screenHeight - bufferGraphics.getFont().getHeight() >> 1, 20);
							} else {
								// the black strips close one after another, starting from the top
								for (int j = 0; j < stripCount; ++j) {
									// This mirrors the opening wipe. It starts at strip 0, where
									// wipeIndex was set when the stage ended, moves wipeIndex
									// downward, and fills each strip from its top edge.
									bufferGraphics.fillRect(0, j * stripHeight, GameAssets.screenWidth,
											stripProgress[j]);
									if (j <= wipeIndex) {
										stripProgress[j]++;
										if (stripProgress[j] > stripHeight) {
											stripProgress[j] = stripHeight;
										}
										if (j != stripCount - 1 && j == wipeIndex && stripProgress[j] == 3) {
											wipeIndex++;
										}
										// When the last strip is fully closed, the outcome depends
										// on state. A scripted segment ends, leading to the story
										// screen in the tutorial. A dead hero raises
										// resurrectPending for update. Otherwise the stage counts
										// as cleared and the next screen is chosen.
										if (j == stripCount - 1 && stripProgress[j] == 20) {
											wipeActive = false;
											stripProgress = new byte[stripCount];
											if (scripted) {
												scripted = false;
												sideImages = null;
												sideImages = new Image[3];
												scriptCommands.removeAllElements();
												levelName = "";
												frameCounter = 0;
												if (tutorialMode) {
													player.release();
													GameAssets.clearImages();
													GameAssets.scoreRecords[0] = 1;
													GameAssets.saveScore(1, 1);
													MainCanvas.setScreen(new StoryScroll());
													bl = true;
													break finished;
												}
												bl = false;
												break finished;
											}
											if (playerDead) {
												resurrectPending = true;
												bl = true;
												break finished;
											}
											mainSprite = null;
											// The stage advances here. scoreRecords slot 7 is
											// reset from 2 to 0 and saved whenever it holds 2 at
											// this point.
											if (++stage > 0 && GameAssets.scoreRecords[7] == 2) {
												GameAssets.scoreRecords[7] = 0;
												GameAssets.saveScore(8, (int) GameAssets.scoreRecords[7]);
											}
											// The saved best stage is capped at 11, so clearing
											// the last stage, which makes stage 12, still records
											// 11.
											byte b = (byte) stage;
											if (b > 11) {
												b = 11;
											}
											GameAssets.saveBestScore(levelGroup, b);
											// Past the group's last scene: everything is released
											// and the closing story screen receives the hero's
											// score.
											if (stage >= stageScenes[levelGroup].length) {
												player.release();
												menuTopImages = null;
												sceneReady = false;
												smokeEmitters = null;
												if (scriptLines != null) {
													scriptLines.removeAllElements();
												}
												enemyShots.removeAllElements();
												pickups.removeAllElements();
												missiles.removeAllElements();
												sprites.removeAllElements();
												overlays.removeAllElements();
												effects.removeAllElements();
												MainCanvas.setScreen(null);
												GameAssets.clearImages();
												System.gc();
												MainCanvas.setScreen(new StoryScroll(player.getScore()));
												bl = true;
												break finished;
											}
											player.release();
											menuTopImages = null;
											sceneReady = false;
											smokeEmitters = null;
											scriptLines.removeAllElements();
											enemyShots.removeAllElements();
											pickups.removeAllElements();
											missiles.removeAllElements();
											sprites.removeAllElements();
											overlays.removeAllElements();
											effects.removeAllElements();
											GameAssets.clearImages();
											System.gc();
											// After finishing stage index 2, 5, 8 or 10 (stage is
											// now 3, 6, 9 or 11), a BoardScene is shown. It gets
											// the hero's mode and counter, which are zeroed on the
											// hero first. Any other clear goes to ChapterScreen.
											if (stage - 1 != 2 && stage - 1 != 5 && stage - 1 != 8 && stage - 1 != 10) {
												MainCanvas.setScreen(null);
												MainCanvas.setScreen(new ChapterScreen(levelGroup, stage, player));
											} else {
												final int mode = player.getMode();
												player.setMode(0);
												final int counter = player.getCounter();
												player.setCounter(0);
												MainCanvas.setScreen(null);
												final BoardScene boardScene = new BoardScene(levelGroup, stage, player,
														false);
												boardScene.setScores(player.getPower(), mode, player.getLevel(), counter);
												MainCanvas.setScreen(boardScene);
											}
											bl = true;
											break finished;
										}
									}
								}
								// The death text reveals one more letter every 5 frames, so after
								// five reveals "YOU DE" is shown. It is centred by the full text's
								// width, so the letters do not shift as they appear.
								if (playerDead) {
									final int textWidth = bufferGraphics.getFont().stringWidth("YOU DEAD !");
									final int height = bufferGraphics.getFont().getHeight();
									bufferGraphics.setColor(16776960);
									int shown = 1 + deadTextPos;
									if (shown > "YOU DEAD !".length()) {
										shown = "YOU DEAD !".length();
									}
									bufferGraphics.drawString("YOU DEAD !".substring(0, shown),
											GameAssets.screenWidth - textWidth >> 1,
											GameAssets.screenHeight - height >> 1, 20);
									if (frameCounter % 5 == 0) {
										deadTextPos++;
									}
								}
							}
						}
					}
					bl = false;
				}
				if (!bl) {
					// In the tutorial with comboActive the HUD is drawn here; when not scripted it
					// is drawn again just below.
					if (tutorialMode && comboActive) {
						player.paintHud(bufferGraphics);
					}
					if (!scripted) {
						player.paintHud(bufferGraphics);
						if (stageCleared) {
							final int textWidth = bufferGraphics.getFont().stringWidth("A Successful Challenge");
							final int height = bufferGraphics.getFont().getHeight();
							bufferGraphics.setColor(16776960);
							bufferGraphics.drawString("A Successful Challenge", GameAssets.screenWidth - textWidth >> 1,
									GameAssets.screenHeight - height >> 1, 20);
						}
					} else if (flashing) {
						// On every third frame the flash timer drops by one, and on the other
						// frames the buffer is filled white. Starting from 10 it takes 11 drops,
						// about 33 frames, to end.
						if (frameCounter % 3 == 0) {
							--flashTimer;
							if (flashTimer < 0) {
								flashing = false;
							}
						} else {
							bufferGraphics.setColor(16777215);
							bufferGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
						}
					}
					// While attack events are pending, the buffer is drawn at an offset of 5 minus
					// randomInt(10) on each axis.
					if (shaking) {
						shakeX = (byte) (5 - GameUtils.randomInt(10));
						shakeY = (byte) (5 - GameUtils.randomInt(10));
						graphics.drawImage(backBuffer, shakeX, shakeY, 20);
					} else {
						graphics.drawImage(backBuffer, 0, 0, 20);
					}
					// The bonus info image stays centred (anchor 3) for about 20 frames after
					// pickupStart.
					if (pickupShown) {
						graphics.drawImage(menuTopImages[pickupIndex], GameAssets.screenWidth >> 1,
								GameAssets.screenHeight >> 1, 3);
						if (frameCounter - pickupStart - 20 > 0) {
							pickupShown = false;
						}
					}
				}
				GameAssets.drawLeftOption(graphics);
				GameAssets.drawRightOption(graphics);
				return;
			}
			// With explodeType -1 nothing is drawn for this frame.
			if (explodeType != -1) {
				if (0 == explodeType) {
					// In state 0 a two-row light image animates at the hero's feet. In states 1
					// and 2, bigCount orbs are drawn on a ring 58 pixels out, spaced 40 apart in
					// angle, with the table values rescaled by >> 14. In state 3 each orb is drawn
					// until it is done.
					switch (bigState) {
						case 0:
							paintBackground(graphics);
							graphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
							graphics.drawRegion(GameAssets.ball0LightImage, 0,
									bigFrame % 2 * (GameAssets.ball0LightImage.getHeight() >> 1),
									GameAssets.ball0LightImage.getWidth(), GameAssets.ball0LightImage.getHeight() >> 1, 0,
									player.getCenterX(), player.getFootY(), 33);
							return;
						case 1:
							paintBackground(graphics);
							for (int i = 0; i < bigCount; ++i) {
								final int x = bigX + GameAssets.playTop
										+ (58 * TrigTable.cos(bigAngle + i * 40) >> 14);
								final int y = bigY + GameAssets.playTop
										+ (58 * TrigTable.sin(bigAngle + i * 40) >> 14);
								graphics.drawRegion(GameAssets.ball0Image, 0, 0, GameAssets.playTop,
										GameAssets.playBottom, 0, x, y, 20);
							}
							return;
						case 2:
							paintBackground(graphics);
							for (int i = 0; i < bigCount; ++i) {
								final int x = bigX + GameAssets.playTop
										+ (58 * TrigTable.cos(bigAngle + i * 40) >> 14);
								final int y = bigY + GameAssets.playTop
										+ (58 * TrigTable.sin(bigAngle + i * 40) >> 14);
								graphics.drawRegion(GameAssets.ball0Image, bigFrame % 4 * GameAssets.playTop, 0,
										GameAssets.playTop, GameAssets.playBottom, 0, x, y, 20);
							}
							return;
						case 3:
							paintBackground(graphics);
							for (int i = 0; i < bigCount; ++i) {
								if (1 != bigDone[i]) {
									graphics.drawRegion(GameAssets.ball0Image, 0, 0,
											GameAssets.ball0Image.getWidth() >> 2, GameAssets.ball0Image.getHeight(), 0,
											bigCurX[i] - 10, bigCurY[i] - 10, 20);
								}
							}
							break;
						default:
							break;
					}
					return;
				}
				if (1 == explodeType) {
					paintBackground(graphics);
					// The beam is drawn only after deadCount reaches deadLimit. Three vertical
					// lines at the column centre grow upward 60 pixels per frame. On a 320-high
					// screen deadY goes 310, 250, ..., 10 and is then clamped to 0, after which
					// the beam holds for 250 ms.
					if (deadCount >= deadLimit) {
						switch (deadPhase) {
							case 0:
								graphics.setColor(16777215);
								graphics.drawLine(deadX + 23, GameAssets.screenHeight, deadX + 23, deadY);
								graphics.setColor(4830462);
								graphics.drawLine(deadX + 24, GameAssets.screenHeight, deadX + 24, deadY);
								graphics.drawLine(deadX + 22, GameAssets.screenHeight, deadX + 22, deadY);
								deadY -= 60;
								if (deadY < 0) {
									deadY = 0;
									++deadPhase;
									bigTime = GameAssets.lastTime;
									return;
								}
								break;
							case 1:
								graphics.setColor(16777215);
								graphics.drawLine(deadX + 23, GameAssets.screenHeight, deadX + 23, 0);
								graphics.setColor(4830462);
								graphics.drawLine(deadX + 24, GameAssets.screenHeight, deadX + 24, 0);
								graphics.drawLine(deadX + 22, GameAssets.screenHeight, deadX + 22, 0);
								if (GameAssets.lastTime - bigTime - 250L > 0L) {
									++deadPhase;
									return;
								}
								break;
							case 2:
								graphics.setColor(16777215);
								graphics.drawLine(deadX + 23, GameAssets.screenHeight - deadY, deadX + 23, 0);
								graphics.setColor(4830462);
								graphics.drawLine(deadX + 24, GameAssets.screenHeight - deadY, deadX + 24, 0);
								graphics.drawLine(deadX + 22, GameAssets.screenHeight - deadY, deadX + 22, 0);
								// As deadY grows from 0, the lines' bottom end at screenHeight -
								// deadY rises. deadPhase becomes 3 once deadY passes screenHeight,
								// which lets updateComboExplode go on.
								deadY += 60;
								if (deadY > GameAssets.screenHeight) {
									++deadPhase;
								}
								break;
							default:
								break;
						}
					}
					return;
				}
				// Any other attack type draws the five-blast animation straight to the screen.
				paintExplodeFrame(graphics);
			}
			return;
		}
		// While loading or in a menu the buffer is shown as it is; during loading it holds the
		// progress bar drawn by loadStage.
		paintBackground(graphics);
		if (menuOpen) {
			int y = 110;
			// Both lists share one layout. The top image is anchored by its bottom-left corner at
			// y 108 (anchor 36), and items start at y 110, stepping by the body height plus 2. The
			// same image flipped (transform 1) closes the list, and the cursor item gets a
			// different fill colour.
			if (menuKind == 0) {
				graphics.drawRegion(menuHeaderImage, 0, 0, menuHeaderImage.getWidth(), menuHeaderImage.getHeight(), 0,
						GameAssets.screenWidth - menuBodyImage.getWidth() >> 1, 108, 36);
				for (int item = 0; item < menuCount; ++item) {
					graphics.drawRegion(menuBodyImage, 0, 0, menuBodyImage.getWidth(), menuBodyImage.getHeight(), 0,
							GameAssets.screenWidth - menuBodyImage.getWidth() >> 1, y, 20);
					if (menuCursor == item) {
						MainMenu.drawOutlinedText(graphics, 226242, 16761679, MainMenu.pauseItems[item],
								GameAssets.screenWidth >> 1, y, 17);
					} else {
						MainMenu.drawOutlinedText(graphics, 226242, 4194303, MainMenu.pauseItems[item],
								GameAssets.screenWidth >> 1, y, 17);
					}
					y += menuBodyImage.getHeight() + 2;
				}
				graphics.drawRegion(menuHeaderImage, 0, 0, menuHeaderImage.getWidth(), menuHeaderImage.getHeight(), 1,
						GameAssets.screenWidth - menuBodyImage.getWidth() >> 1, y, 20);
			} else if (menuKind == 1) {
				graphics.drawRegion(menuHeaderImage, 0, 0, menuHeaderImage.getWidth(), menuHeaderImage.getHeight(), 0,
						GameAssets.screenWidth - menuBodyImage.getWidth() >> 1, 108, 36);
				for (int item = 0; item < menuCount; ++item) {
					graphics.drawRegion(menuBodyImage, 0, 0, menuBodyImage.getWidth(), menuBodyImage.getHeight(), 0,
							GameAssets.screenWidth - menuBodyImage.getWidth() >> 1, y, 20);
					if (menuCursor == item) {
						MainMenu.drawOutlinedText(graphics, 226242, 16761679, MainMenu.cheatItems[item],
								GameAssets.screenWidth >> 1, y, 17);
					} else {
						MainMenu.drawOutlinedText(graphics, 226242, 4194303, MainMenu.cheatItems[item],
								GameAssets.screenWidth >> 1, y, 17);
					}
					y += menuBodyImage.getHeight() + 2;
				}
				graphics.drawRegion(menuHeaderImage, 0, 0, menuHeaderImage.getWidth(), menuHeaderImage.getHeight(), 1,
						GameAssets.screenWidth - menuBodyImage.getWidth() >> 1, y, 20);
			}
		}
		if (MainCanvas.ready) {
			MainCanvas.drawBottomBar(graphics);
		}
	}

	/**
	 * Draws GameAssets.bottomImage with its bottom-right corner at the screen's bottom-right
	 * (anchor 40), and does nothing while that image is null.
	 */
	public static void paintOverlay(final Graphics graphics) {
		if (GameAssets.bottomImage == null) {
			return;
		}
		graphics.drawImage(GameAssets.bottomImage, GameAssets.screenWidth, GameAssets.screenHeight, 40);
	}

	/**
	 * Advances one frame. A pending resurrection is handled before anything else, then normal play
	 * or an attack, then the open menu.
	 */
	@Override
	public final void update() {
		// Set when the closing wipe ends with the hero dead. If PaymentCanvas.exitRequested is
		// true after the purchase request, the hero is reset and play continues here. Otherwise
		// the stage is torn down and a BoardScene for the same stage is shown with its last flag
		// true.
		if (resurrectPending) {
			PaymentCanvas.requestPurchase("Immediate resurrection, to continue the game!", 2, "002", 200, true);
			if (PaymentCanvas.exitRequested) {
				resurrectPending = false;
				playerDead = false;
				player.reset();
				return;
			}
			player.release();
			menuTopImages = null;
			sceneReady = false;
			smokeEmitters = null;
			if (scriptLines != null) {
				scriptLines.removeAllElements();
			}
			enemyShots.removeAllElements();
			pickups.removeAllElements();
			missiles.removeAllElements();
			sprites.removeAllElements();
			overlays.removeAllElements();
			effects.removeAllElements();
			GameAssets.clearImages();
			System.gc();
			MainCanvas.setScreen(null);
			final BoardScene boardScene = new BoardScene(levelGroup, stage, player, true);
			boardScene.setScores(player.getPower(), player.getMode(), player.getLevel(), player.getCounter());
			MainCanvas.setScreen(boardScene);
			return;
		}
		if (!loading && !menuOpen) {
			if (!explodeActive) {
				// Outside the tutorial, update runs a scripted segment, the frozen world after
				// death, or normal play.
				if (!tutorialMode) {
					if (scripted) {
						updateScripted();
						return;
					}
					// After death the world keeps moving and drawing while the closing wipe runs
					// in paint, but with no collisions, input or spawning.
					if (playerDead) {
						frameCounter++;
						GameAssets.drawScene(bufferGraphics, stageScenes[levelGroup][stage]);
						if (blackout) {
							bufferGraphics.setColor(0);
							bufferGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
						}
						// Iteration here survives removal. The index advances, and the entity is
						// drawn, only if the list did not shrink during its update. If it shrank,
						// the same index now holds the next entity.
						int count = sprites.size();
						for (int index = 0; index < count; count = sprites.size()) {
							spriteIndex = index;
							final Enemy enemy = (Enemy) sprites.elementAt(index);
							enemy.follow(player.getPosX(), player.getPosY());
							enemy.update();
							if (count <= sprites.size()) {
								++index;
								enemy.draw(bufferGraphics);
							}
						}
						int count2 = pickups.size();
						for (int index2 = 0; index2 < count2; count2 = pickups.size()) {
							spriteIndex = index2;
							final Pickup pickup2 = (Pickup) pickups.elementAt(index2);
							pickup2.update();
							if (count2 <= pickups.size()) {
								++index2;
								pickup2.draw(bufferGraphics);
							}
						}
						if (bonusItem != null) {
							bonusItem.update();
							bonusItem.draw(bufferGraphics);
						}
						int count3 = overlays.size();
						for (int index3 = 0; index3 < count3; count3 = overlays.size()) {
							spriteIndex = index3;
							final Screen screen3 = (Screen) overlays.elementAt(index3);
							screen3.update();
							if (count3 <= overlays.size()) {
								++index3;
								screen3.paint(bufferGraphics);
							}
						}
						int count4 = effects.size();
						for (int index4 = 0; index4 < count4; count4 = effects.size()) {
							spriteIndex = index4;
							final Screen effect = (Screen) effects.elementAt(index4);
							effect.update();
							if (count4 <= effects.size()) {
								++index4;
								effect.paint(bufferGraphics);
							}
						}
						int count5 = missiles.size();
						for (int index5 = 0; index5 < count5; count5 = missiles.size()) {
							spriteIndex = index5;
							final Missile missile = (Missile) missiles.elementAt(index5);
							missile.update();
							if (count5 <= missiles.size()) {
								++index5;
								missile.draw(bufferGraphics);
							}
						}
						for (int index6 = 0; index6 < enemyShots.size(); count5 = enemyShots.size()) {
							spriteIndex = index6;
							final Missile missile2 = (Missile) enemyShots.elementAt(index6);
							missile2.update();
							if (count5 <= enemyShots.size()) {
								++index6;
								missile2.draw(bufferGraphics);
							}
						}
						if (!playerDead) {
							player.paint(bufferGraphics);
						}
						if (shaking && isEffectsDone()) {
							shaking = false;
						}
						return;
					}
					runWorld();
					return;
				}
				// In the tutorial, once scoreRecords[0] is 1, key bit 0x10000 skips straight to
				// the story screen.
				if (GameAssets.scoreRecords[0] == 1 && (MainCanvas.pressedKeys & 0x10000) != 0) {
					GameAssets.clearImages();
					sideImages = null;
					sideImages = new Image[3];
					player.release();
					MainCanvas.setScreen(new StoryScroll());
					return;
				}
				// While comboActive is set, the tutorial plays normally and only checks the wait
				// condition. The next command runs on a later frame, when updateScripted takes
				// over again.
				if (comboActive) {
					runWorld();
					updateScriptReady();
					return;
				}
				updateScripted();
				return;
			}
			if (explodeType != -1) {
				if (0 == explodeType) {
					switch (bigState) {
						case 0:
							// State 0 shows the light for 80 ms, counted from the timestamp taken
							// by initBigExplode.
							if (GameAssets.lastTime - bigTime - 80L > 0L) {
								bigTime = GameAssets.lastTime;
								bigState = 1;
							}
							++bigFrame;
							return;
						case 1:
							// State 1 rotates the ring by 10 per frame and adds one orb every 50
							// ms. At nine orbs, each orb's current point becomes its start and its
							// heading becomes its ring angle plus 180.
							bigAngle += 10;
							if (GameAssets.lastTime - bigTime - 50L > 0L) {
								bigTime = GameAssets.lastTime;
								++bigCount;
								if (bigCount > 9) {
									bigCount = 9;
									bigState = 2;
									bigFrame = 0;
									for (int i = 0; i < bigCount; ++i) {
										final int x = bigX + 48 + (58 * TrigTable.cos(bigAngle + i * 40) >> 14);
										final int y = bigY + 48 + (58 * TrigTable.sin(bigAngle + i * 40) >> 14);
										bigCurX[i] = bigStartX[i] = (short) x;
										bigCurY[i] = bigStartY[i] = (short) y;
										bigAngles[i] = (short) (180 + (bigAngle + i * 40));
									}
									return;
								}
							}
							break;
						case 2:
							// State 2 plays ten animation frames, one per 100 ms.
							if (GameAssets.lastTime - bigTime - 100L > 0L) {
								bigTime = GameAssets.lastTime;
								++bigFrame;
								if (bigFrame > 9) {
									bigFrame = 0;
									bigState = 3;
									return;
								}
							}
							break;
						case 3: {
							// State 3 releases one random unreleased orb every 100 ms. The retry
							// loop only runs while some orb is still unreleased, so it finds one.
							if (GameAssets.lastTime - bigTime - 100L > 0L) {
								bigTime = GameAssets.lastTime;
								boolean allHit = true;
								for (int i = 0; i < bigCount; ++i) {
									if (bigHit[i] != 1) {
										allHit = false;
										break;
									}
								}
								if (!allHit) {
									// release one more orb that is still waiting
									int orb;
									for (orb = GameUtils.randomInt(bigCount); 1 == bigHit[orb]; orb = GameUtils
											.randomInt(bigCount)) {
									}
									bigHit[orb] = 1;
								}
							}
							// Released orbs move 8 pixels further along their heading from their
							// start point each frame. An orb is done once it is within 8 pixels of
							// screen centre on both axes.
							for (int i = 0; i < bigCount; ++i) {
								if (bigHit[i] == 1 && bigDone[i] != 1) {
									bigDist[i] += 8;
									bigCurX[i] = (short) (bigStartX[i] + (bigDist[i] * TrigTable.cos(bigAngles[i]) >> 14));
									bigCurY[i] = (short) (bigStartY[i] + (bigDist[i] * TrigTable.sin(bigAngles[i]) >> 14));
									if (Math.abs(bigCurX[i] - (GameAssets.screenWidth >> 1)) < 8
											&& Math.abs(bigCurY[i] - (GameAssets.screenHeight >> 1)) < 8) {
										bigDone[i] = 1;
									}
								}
							}
							boolean allDone = true;
							for (int j = 0; j < bigCount; ++j) {
								if (0 == bigDone[j]) {
									allDone = false;
									break;
								}
							}
							if (allDone) {
								bigState = 4;
								return;
							}
							break;
						}
						case 4: {
							// State 4 frees the orb arrays and places two staggered rows of twelve
							// Markers 30 apart, x 0 to 330 at y 0 and x 15 to 345 at y 18. It then
							// sets every enemy to state 0 and ends the attack.
							bigCurX = null;
							bigCurY = null;
							bigAngles = null;
							bigStartX = null;
							bigStartY = null;
							bigDist = null;
							bigHit = null;
							bigDone = null;
							final Vector vector = new Vector<>();
							for (int i = 0; i < 12; ++i) {
								final Marker marker = new Marker(i * 30, 0, true);
								vector.addElement(marker);
								overlays.addElement(marker);
							}
							for (int i = 0; i < 12; ++i) {
								final Marker marker2 = new Marker(15 + i * 30, 18, true);
								vector.addElement(marker2);
								overlays.addElement(marker2);
							}
							// false means each Marker acts as a damaging Zone every frame until it
							// leaves overlays.
							setEvents(vector, false);
							for (int i = 0; i < sprites.size(); ++i) {
								((Enemy) sprites.elementAt(i)).setState(0);
							}
							resetExplode();
							break;
						}
						default:
							break;
					}
					return;
				}
				if (1 == explodeType) {
					updateComboExplode();
					return;
				}
				updateBigExplode();
			}
			return;
		}
		if (menuOpen) {
			// Back clears the status message shown for an item already bought.
			if (MainCanvas.ready && MainCanvas.isBackPressed()) {
				MainCanvas.ready = false;
				MainCanvas.pressedKeys = 0;
				MainCanvas.statusText = "";
			}
			// Key bits 0x4020 select the item, and 0x404 and 0x900 move the cursor with
			// wrap-around.
			if ((MainCanvas.pressedKeys & 0x4020) != 0x0) {
				// Pause items 0 and 2 open HelpCredits, which is given this screen, and item 1
				// opens the music prompt. Item 3 closes the menu, and item 4 saves progress and
				// tears the stage down to the main menu.
				if (menuKind == 0) {
					switch (menuCursor) {
						case 0:
							MainCanvas.setScreen(new HelpCredits(this, false));
							return;
						case 1:
							MusicPrompt.midiTrack = 1;
							MainCanvas.setScreen(new MusicPrompt(this));
							return;
						case 2:
							MainCanvas.setScreen(new HelpCredits(this, true));
							return;
						case 3:
							menuOpen = false;
							menuBodyImage = null;
							menuHeaderImage = null;
							break;
						case 4:
							GameAssets.saveBestScore(levelGroup, (byte) stage);
							MainCanvas.setScreen(null);
							menuBodyImage = null;
							menuHeaderImage = null;
							player.release();
							sceneReady = false;
							scriptLines = null;
							menuTopImages = null;
							enemyShots.removeAllElements();
							pickups.removeAllElements();
							missiles.removeAllElements();
							sprites.removeAllElements();
							overlays.removeAllElements();
							effects.removeAllElements();
							GameAssets.clearImages();
							System.gc();
							MainCanvas.setScreen(new MainMenu());
							break;
						default:
							break;
					}
				} else {
					// Cheat items 0 and 1 show a status message if already unlocked; otherwise
					// they request a purchase and set the unlock flag if
					// PaymentCanvas.exitRequested is true afterwards. Item 2 closes the menu.
					switch (menuCursor) {
						case 0: {
							if (attackAircraftUnlocked) {
								MainCanvas.ready = true;
								MainCanvas.statusText = "Already opened the function of the related";
								return;
							}
							PaymentCanvas.requestPurchase(
									"Immediate access to the biggest attack aircraft fire, get rid of embarrassing inadequacies environment!",
									2, "004", 200, true);
							if (PaymentCanvas.exitRequested) {
								attackAircraftUnlocked = true;
							}
							break;
						}
						case 1: {
							if (ultraKillUnlocked) {
								MainCanvas.ready = true;
								MainCanvas.statusText = "Already opened the function of the related";
								break;
							}
							PaymentCanvas.requestPurchase("Unlimited use of UltraKill & immediately kill the enemy bombers!",
									2, "003", 200, true);
							if (PaymentCanvas.exitRequested) {
								ultraKillUnlocked = true;
							}
							break;
						}
						case 2:
							menuOpen = false;
							menuBodyImage = null;
							menuHeaderImage = null;
							break;
						default:
							break;
					}
				}
			} else if ((MainCanvas.pressedKeys & 0x404) != 0x0) {
				--menuCursor;
				if (menuCursor < 0) {
					menuCursor = (byte) (menuCount - 1);
				}
			} else if ((MainCanvas.pressedKeys & 0x900) != 0x0) {
				++menuCursor;
				if (menuCursor >= menuCount) {
					menuCursor = 0;
				}
			}
		}
		// Reached only while loading or in a menu; keys pressed then are discarded.
		MainCanvas.pressedKeys = 0;
	}

	/**
	 * One frame of free play, drawn into the buffer in this order: end checks, input, bonus spawn,
	 * spawn lines, scene and smoke, enemies, pickups and bonus item, overlays, effects, hero
	 * missiles with hits, enemy shots with hits, then the hero. The tutorial also uses it while
	 * comboActive is set, skipping the end checks, spawn lines, pickups, bonus item and effects.
	 */
	private void runWorld() {
		++frameCounter;
		if (!tutorialMode) {
			// The stage is cleared once, starting the closing wipe. This happens either when there
			// is no mainSprite and more than wipeLimit frames have passed (except at stage 10), or
			// when mainSprite has died.
			if ((mainSprite == null && frameCounter > wipeLimit && stage != 10
					|| mainSprite != null && mainSprite.isDead()) && !stageCleared) {
				stageEnding = true;
				stageCleared = true;
				wipeActive = true;
				wipeIndex = 0;
				if (mainSprite != null) {
					sprites.removeElement(mainSprite);
					mainSprite = null;
				}
			}
			// Boss death starts a fixed script. init(-2) brings the hero to bottom centre and sets
			// up the three orbs. nextCondition(6) and (7) run the orb descent and the spiral, and
			// finish(2) moves the new JetSprite into the sprite list.
			if (boss != null && boss.isDead()) {
				sprites.removeElement(boss);
				boss = null;
				try {
					scripted = true;
					scriptCommands.removeAllElements();
					scriptCommands.addElement("cmd:init(-2,0,0)".trim());
					scriptCommands.addElement("cmd:nextCondition(6)".trim());
					scriptCommands.addElement("cmd:nextCondition(7)".trim());
					scriptCommands.addElement("cmd:finish(2)".trim());
					bossImages = new Image[3];
					bossImages[0] = GameUtils.loadImage("/ball0-.png");
					bossImages[1] = GameUtils.loadImage("/ball1.png");
					bossImages[2] = GameUtils.loadImage("/ball2.png");
					// Each orb starts 10 pixels above the top; init(-2) sets their x.
					bossPositions = new short[3][2];
					bossPositions[0] = new short[2];
					bossPositions[0][1] = -10;
					bossPositions[1] = new short[2];
					bossPositions[1][1] = -10;
					bossPositions[2] = new short[2];
					bossPositions[2][1] = -10;
					runScript((String) scriptCommands.elementAt(0));
					scriptCommands.removeElementAt(0);
					scriptReady = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}
		}
		input: {
			// Input is read only while the stage is live. A skill needs the hero to have finished
			// entering and, in the tutorial, tutorialStep of at least 3; useSkill returns -1 when
			// nothing fires.
			if (!stageCleared && !playerDead) {
				if (!player.isEntering() && (MainCanvas.pressedKeys & 0x4020) != 0x0) {
					if (tutorialMode && tutorialStep < 3) {
						MainCanvas.pressedKeys = 0;
						break input;
					}
					explodeType = player.useSkill();
					MainCanvas.pressedKeys = 0;
					if (explodeType == -1) {
						break input;
					}
					// Each skill used raises the hero's mode by one.
					player.setMode(player.getMode() + 1);
					if (0 == explodeType) {
						initBigExplode();
					} else if (1 == explodeType) {
						initComboExplode();
					} else {
						// The five-blast attack uses fixed positions near the bottom. Each blast
						// waits 3 frames times a slot from 0 to 4, and four random swaps shuffle
						// the slots so the start order varies.
						bigState = 0;
						comboFirst = true;
						comboX = new short[5];
						comboY = new short[5];
						comboDelay = new short[5];
						comboProgress = new short[5];
						comboKinds = new byte[5];
						comboTimes = new long[5];
						// shuffle the start delays of the five blasts
						byte[] array = new byte[]{0, 1, 2, 3, 4};
						int index = GameUtils.randomInt(5);
						int index2 = GameUtils.randomInt(5);
						byte randomInt = array[index];
						array[index] = array[index2];
						array[index2] = randomInt;
						int index3 = GameUtils.randomInt(5);
						int index4 = GameUtils.randomInt(5);
						byte randomInt2 = array[index3];
						array[index3] = array[index4];
						array[index4] = randomInt2;
						int index5 = GameUtils.randomInt(5);
						int index6 = GameUtils.randomInt(5);
						byte randomInt3 = array[index5];
						array[index5] = array[index6];
						array[index6] = randomInt3;
						int index7 = GameUtils.randomInt(5);
						int index8 = GameUtils.randomInt(5);
						byte randomInt4 = array[index7];
						array[index7] = array[index8];
						array[index8] = randomInt4;
						comboX[0] = 40;
						comboY[0] = (short) (GameAssets.screenHeight - 130);
						comboDelay[0] = (short) (array[0] * 3);
						comboX[1] = 80;
						comboY[1] = (short) (GameAssets.screenHeight - 80);
						comboDelay[1] = (short) (array[1] * 3);
						comboX[2] = 160;
						comboY[2] = (short) (GameAssets.screenHeight - 80);
						comboDelay[2] = (short) (array[2] * 3);
						comboX[3] = 120;
						comboY[3] = (short) (GameAssets.screenHeight - 130);
						comboDelay[3] = (short) (array[3] * 3);
						comboX[4] = 200;
						comboY[4] = (short) (GameAssets.screenHeight - 130);
						comboDelay[4] = (short) (array[4] * 3);
					}
					explodeActive = true;
				}
				// Key bit 0x10000 opens the cheat list and 0x8000 opens the pause list, both
				// outside the tutorial; the menu images are reloaded each time.
				if ((MainCanvas.pressedKeys & 0x10000) != 0x0) {
					if (!tutorialMode) {
						menuOpen = true;
						menuBodyImage = null;
						menuHeaderImage = null;
						menuBodyImage = GameUtils.loadImage("/UI_body.png");
						menuHeaderImage = GameUtils.loadImage("/UI_top.png");
						menuKind = 1;
						menuCursor = 0;
						menuCount = (byte) MainMenu.cheatItems.length;
					}
				} else if ((MainCanvas.pressedKeys & 0x8000) != 0x0 && !tutorialMode) {
					menuOpen = true;
					menuBodyImage = null;
					menuHeaderImage = null;
					menuBodyImage = GameUtils.loadImage("/UI_body.png");
					menuHeaderImage = GameUtils.loadImage("/UI_top.png");
					menuKind = 0;
					menuCursor = 0;
					menuCount = (byte) MainMenu.pauseItems.length;
				}
			}
		}
		// A bonus item appears whenever frameCounter is a multiple of wipeLimit >> 3 (312) and
		// none is present.
		if (0 == frameCounter % (wipeLimit >> 3) && bonusItem == null) {
			bonusItem = new BouncingSprite(bonusPhase);
		}
		// each script line: "<second>;<type><count><line><x expr>,<y expr>", read from the end
		if (scriptLines != null && scriptLines.size() != 0 && !shaking && !playerDead && !tutorialMode) {
			// Lines are consumed from the end of the vector, so the last line read from the
			// resource is the first due. The loop keeps spawning while the last line's leading
			// number times 25 has been reached, so a line starting "4;" fires from frame 100.
			String scriptLine = (String) scriptLines.lastElement();
			int semicolon = scriptLine.indexOf(';');
			for (byte second = Byte.parseByte(scriptLine.substring(0, semicolon)); frameCounter >= second
					* 25; second = Byte.parseByte(scriptLine.substring(0, semicolon))) {
				scriptLines.removeElementAt(scriptLines.size() - 1);
				int pos = semicolon + 1;
				// After ';' come three single digits (type, count and line), then an x expression
				// up to the line's first comma and a y expression after it.
				final byte emitterType = (byte) (scriptLine.charAt(pos) - '0');
				final byte emitterCount = (byte) (scriptLine.charAt(++pos) - '0');
				final byte emitterLine = (byte) (scriptLine.charAt(++pos) - '0');
				final int xStart = ++pos;
				final int comma = scriptLine.indexOf(',');
				final String xExpr = scriptLine.substring(xStart, comma);
				final String yExpr = scriptLine.substring(comma + 1);
				int halfWidth;
				int height;
				// Type digits 0 to 4 pick a specific enemy class and any other digit a
				// TurretEnemy. prepare() is called first so the class's half width and height are
				// ready for substitution.
				if (emitterType == 0) {
					FighterEnemy.prepare();
					halfWidth = FighterEnemy.spriteHalfWidth;
					height = FighterEnemy.spriteHeight;
				} else if (emitterType == 1) {
					BomberEnemy.prepare();
					halfWidth = BomberEnemy.spriteHalfWidth;
					height = BomberEnemy.spriteHeight;
				} else if (emitterType == 2) {
					HelicopterEnemy.prepare();
					halfWidth = HelicopterEnemy.spriteHalfWidth;
					height = HelicopterEnemy.spriteHeight;
				} else if (emitterType == 3) {
					TankEnemy.prepare();
					halfWidth = TankEnemy.spriteHalfWidth;
					height = TankEnemy.spriteHeight;
				} else if (emitterType == 4) {
					HeavyEnemy.prepare();
					halfWidth = HeavyEnemy.spriteHalfWidth;
					height = HeavyEnemy.spriteHeight;
				} else {
					TurretEnemy.prepare();
					halfWidth = TurretEnemy.spriteHalfWidth;
					height = TurretEnemy.spriteHeight;
				}
				// Every 'W' in the x expression becomes the half width and every 'H' in the y
				// expression becomes the height, so with half width 15, "W+20" turns into "15+20"
				// before evaluation.
				final StringBuffer xBuffer = new StringBuffer(xExpr);
				for (int k = xExpr.indexOf('W'); k != -1; k = xBuffer.toString().indexOf('W', k + 1)) {
					xBuffer.deleteCharAt(k);
					xBuffer.insert(k, halfWidth);
				}
				final String xText = xBuffer.toString();
				final StringBuffer yBuffer = new StringBuffer(yExpr);
				for (int l = yExpr.indexOf('H'); l != -1; l = yBuffer.toString().indexOf('H', l)) {
					yBuffer.deleteCharAt(l);
					yBuffer.insert(l, height);
				}
				final String yText = yBuffer.toString();
				// The count and line digits are passed plus one; HeavyEnemy and TurretEnemy take
				// no count.
				final Enemy spawned = (emitterType == 0) ? new FighterEnemy(GameAssets.evaluateExpression(xText),
						GameAssets.evaluateExpression(yText),
						emitterCount + 1,
						emitterLine + 1) : ((emitterType == 1) ? new BomberEnemy(GameAssets.evaluateExpression(xText),
						GameAssets.evaluateExpression(yText),
						emitterCount + 1,
						emitterLine + 1) : ((emitterType == 2) ? new HelicopterEnemy(GameAssets.evaluateExpression(xText),
						GameAssets.evaluateExpression(yText),
						emitterCount + 1,
						emitterLine + 1) : ((emitterType == 3) ? new TankEnemy(GameAssets.evaluateExpression(xText),
						GameAssets.evaluateExpression(yText),
						emitterCount + 1,
						emitterLine + 1) : ((emitterType == 4) ? new HeavyEnemy(GameAssets.evaluateExpression(xText),
						GameAssets.evaluateExpression(yText),
						emitterLine + 1) : new TurretEnemy(GameAssets.evaluateExpression(xText),
						GameAssets.evaluateExpression(yText),
						emitterLine + 1)))));
				sprites.addElement(spawned);
				// The loop stops when no lines remain, since lastElement throws on an empty
				// vector.
				if (scriptLines.size() == 0) {
					break;
				}
				scriptLine = (String) scriptLines.lastElement();
				semicolon = scriptLine.indexOf(';');
			}
		}
		if (stage < 12) {
			GameAssets.drawScene(bufferGraphics, stageScenes[levelGroup][stage]);
			final int n = stageScenes[levelGroup][stage] / 10;
			// Same test loadStage uses to create smokeEmitters, so the array exists whenever this
			// runs.
			if (n < 3 && stageScenes[levelGroup][stage] % 10 != 3) {
				for (int i = 0; i < smokeEmitters.length; ++i) {
					final StageSprite emitter = smokeEmitters[i];
					// An emitter that has left the screen is placed again at a random x just above
					// the top. Kinds 1 and 3 fall 2 pixels per frame and the others 1.
					if (!emitter.visible) {
						emitter.x = GameUtils.randomBetween(-emitter.width, GameAssets.screenWidth);
						emitter.y = 0 - emitter.height;
						emitter.visible = true;
					}
					if (emitter.kind != 1 && emitter.kind != 3) {
						emitter.y++;
					} else {
						emitter.y += 2;
					}
					if (emitter.x < 0 && emitter.x < -emitter.width) {
						emitter.visible = false;
					}
					if (emitter.x >= GameAssets.screenWidth) {
						emitter.visible = false;
					}
					if (emitter.y >= GameAssets.screenHeight) {
						emitter.visible = false;
					}
					if (emitter.visible && emitter.image != null) {
						bufferGraphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
						bufferGraphics.drawRegion(emitter.image, 0, 0, emitter.width, emitter.height, 0, emitter.x,
								emitter.y, 20);
					}
				}
			}
		}
		if (blackout) {
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		}
		for (int count = sprites.size(), m = 0; m < count; count = sprites.size()) {
			spriteIndex = m;
			final Enemy enemy = (Enemy) sprites.elementAt(m);
			enemy.follow(player.getPosX(), player.getPosY());
			enemy.update();
			if (count <= sprites.size()) {
				++m;
				enemy.draw(bufferGraphics);
			}
		}
		// The hero's bounds, used as x, y, width and height; hit centres are taken as box[0] +
		// box[2] / 2.
		final int[] box = player.getBounds();
		if (!tutorialMode) {
			for (int count2 = pickups.size(), n2 = 0; n2 < pickups.size(); count2 = pickups.size()) {
				spriteIndex = n2;
				final Pickup pickup = (Pickup) pickups.elementAt(n2);
				// When the hero touches a live pickup, its taken flag is cleared and its kind is
				// passed to player.fire. If player.canFire() then returns true, the hero is marked
				// dead and the closing wipe starts.
				if (!stageCleared && pickup.isActive() && !playerDead && !stageCleared
						&& pickup.hits(box[0], box[1], box[2], box[3])) {
					pickup.setTaken(false);
					player.fire(pickup.getKind());
					if (player.canFire()) {
						playerDead = true;
						stageEnding = true;
						wipeActive = true;
						wipeIndex = 0;
					}
				}
				pickup.update();
				if (count2 <= pickups.size()) {
					++n2;
					pickup.draw(bufferGraphics);
				}
			}
			if (bonusItem != null) {
				bonusItem.update();
				bonusItem.draw(bufferGraphics);
				// Touching the bonus item applies its frame through handleCommand, kills the item
				// and shows the matching info image.
				if (bonusItem.hits(box[0], box[1], box[2], box[3])) {
					player.handleCommand(bonusItem.getFrame());
					bonusItem.kill();
					pickupIndex = bonusItem.getFrame();
					pickupShown = true;
					pickupStart = frameCounter;
				}
				// A dead bonus item is dropped, and the next one gets the following phase, cycling
				// 1, 2, 3, 0.
				if (bonusItem.isDead()) {
					bonusItem = null;
					bonusPhase = (byte) (++bonusPhase % 4);
				}
			}
		}
		for (int count3 = overlays.size(), n3 = 0; n3 < count3; count3 = overlays.size()) {
			spriteIndex = n3;
			final Screen screen2 = (Screen) overlays.elementAt(n3);
			screen2.update();
			if (count3 <= overlays.size()) {
				++n3;
				screen2.paint(bufferGraphics);
			}
		}
		if (!tutorialMode) {
			for (int count4 = effects.size(), index6 = 0; index6 < count4; count4 = effects.size()) {
				spriteIndex = index6;
				final Screen screen3 = (Screen) effects.elementAt(index6);
				screen3.update();
				if (count4 <= effects.size()) {
					++index6;
					screen3.paint(bufferGraphics);
				}
			}
		}
		for (int count5 = missiles.size(), index8 = 0; index8 < count5; count5 = missiles.size()) {
			spriteIndex = index8;
			final Missile missile = (Missile) missiles.elementAt(index8);
			// Each active hero missile is checked against every live enemy. A kill raises the
			// hero's counter, adds a score Effect and the score, and puts the hit at the enemy's
			// centre; an enemy in state 4 takes the hit at the missile's own position. Every hit
			// charges the hero, and a missile that has become inactive stops scanning.
			if (!stageCleared && missile.isActive()) {
				for (int index9 = 0; index9 < sprites.size(); ++index9) {
					final Enemy enemy2 = (Enemy) sprites.elementAt(index9);
					if (!enemy2.isDead()) {
						final int[] box2 = enemy2.getBox();
						if (missile.hits(box2[0], box2[1], box2[2], box2[3])) {
							enemy2.takeDamage(missile.getDamage());
							if (enemy2.isDead()) {
								player.setCounter(player.getCounter() + 1);
								effects.addElement(new Effect(enemy2.getX(), enemy2.getY(), enemy2.getScore(),
										frameCounter));
								player.addScore(enemy2.getScore());
								missile.hitAt((byte) 2, box2[0] + (box2[2] >> 1), box2[1] + (box2[3] >> 1));
							} else if (enemy2.getState() == 4) {
								missile.hitAt(enemy2.getState(), missile.getX(), missile.getY());
							} else {
								missile.hitAt(enemy2.getState(), box2[0] + (box2[2] >> 1), box2[1] + (box2[3] >> 1));
							}
							player.charge();
							if (!missile.isActive()) {
								break;
							}
						}
					}
				}
				// Outside the tutorial, missiles also mark untaken pickups as taken.
				if (!tutorialMode) {
					for (int index10 = 0; index10 < pickups.size(); ++index10) {
						final Pickup pickup2 = (Pickup) pickups.elementAt(index10);
						if (!pickup2.isTaken()) {
							final int[] box3 = pickup2.getBox();
							if (missile.hits(box3[0], box3[1], box3[2], box3[3])) {
								pickup2.setTaken(true);
								missile.hitAt((byte) 0, box3[0] + (box3[2] >> 1), box3[1] + (box3[3] >> 1));
								player.charge();
								if (!missile.isActive()) {
									break;
								}
							}
						}
					}
				}
			}
			missile.update();
			if (count5 <= missiles.size()) {
				++index8;
				missile.draw(bufferGraphics);
			}
		}
		for (int count6 = enemyShots.size(), index11 = 0; index11 < count6; count6 = enemyShots.size()) {
			spriteIndex = index11;
			final Missile missile2 = (Missile) enemyShots.elementAt(index11);
			// An enemy shot that touches the hero shows its hit at the hero's centre. Outside the
			// tutorial its damage goes to player.fire, and canFire() then decides death.
			if (!playerDead && !stageCleared && missile2.isActive()
					&& missile2.hits(box[0], box[1], box[2], box[3])) {
				missile2.hitAt((byte) 1, box[0] + (box[2] >> 1), box[1] + (box[3] >> 1));
				if (!tutorialMode) {
					player.fire(missile2.getDamage());
					if (player.canFire()) {
						playerDead = true;
						stageEnding = true;
						wipeActive = true;
						wipeIndex = 0;
					}
				}
			}
			missile2.update();
			if (count6 <= enemyShots.size()) {
				++index11;
				missile2.draw(bufferGraphics);
			}
		}
		if (!playerDead) {
			player.paint(bufferGraphics);
		}
		// The shake ends once isEffectsDone reports the pending events gone.
		if (shaking && isEffectsDone()) {
			shaking = false;
		}
		// After the clear the hero flies away instead of taking normal updates.
		if (stageCleared) {
			player.flyAway();
			return;
		}
		player.update();
	}

	/**
	 * One cutscene frame. It draws the scene, discards all keys and runs the next queued command
	 * when the wait condition is met. It then moves and draws mainSprite, the boss orbs, overlays,
	 * missiles and the side images.
	 */
	private void updateScripted() {
		++frameCounter;
		GameAssets.drawScene(bufferGraphics, stageScenes[levelGroup][stage]);
		MainCanvas.pressedKeys = 0;
		updateScriptReady();
		// One queued line runs per ready signal, and clearing scriptReady makes the next line wait
		// for its own condition. A line must be queued whenever the condition can be met, since
		// elementAt(0) needs one.
		if (scriptReady) {
			runScript((String) scriptCommands.elementAt(0));
			scriptCommands.removeElementAt(0);
			scriptReady = false;
		}
		if (blackout) {
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		}
		if (mainSprite != null) {
			// mainSprite steps stepSpeed on each axis toward moveX/moveY and snaps to an axis once
			// within one step. flying ends when both axes are within a step.
			if (flying) {
				if (Math.abs(mainSprite.getX() - moveX) < stepSpeed
						&& Math.abs(mainSprite.getY() - moveY) < stepSpeed) {
					flying = false;
				} else {
					if (mainSprite.getX() > moveX) {
						mainSprite.setX(mainSprite.getX() - stepSpeed);
					} else if (mainSprite.getX() < moveX) {
						mainSprite.setX(mainSprite.getX() + stepSpeed);
					}
					if (mainSprite.getY() > moveY) {
						mainSprite.setY(mainSprite.getY() - stepSpeed);
					} else if (mainSprite.getY() < moveY) {
						mainSprite.setY(mainSprite.getY() + stepSpeed);
					}
					if (Math.abs(mainSprite.getX() - moveX) < stepSpeed) {
						mainSprite.setX(moveX);
					}
					if (Math.abs(mainSprite.getY() - moveY) < stepSpeed) {
						mainSprite.setY(moveY);
					}
				}
			}
			mainSprite.draw(bufferGraphics);
		}
		// At stage 10 the three boss orbs switch between the two 20×19 cells of their images every
		// 10 frames until the spiral finishes.
		if (stage == 10 && !orbitDone) {
			if (frameCounter % 20 < 10) {
				bufferGraphics.drawRegion(bossImages[0], 0, 0, 20, 19, 0,
						bossPositions[0][0], bossPositions[0][1], 3);
				bufferGraphics.drawRegion(bossImages[1], 0, 0, 20, 19, 0,
						bossPositions[1][0], bossPositions[1][1], 3);
				bufferGraphics.drawRegion(bossImages[2], 0, 0, 20, 19, 0,
						bossPositions[2][0], bossPositions[2][1], 3);
			} else {
				bufferGraphics.drawRegion(bossImages[0], 20, 0, 20, 19, 0,
						bossPositions[0][0], bossPositions[0][1], 3);
				bufferGraphics.drawRegion(bossImages[1], 20, 0, 20, 19, 0,
						bossPositions[1][0], bossPositions[1][1], 3);
				bufferGraphics.drawRegion(bossImages[2], 20, 0, 20, 19, 0,
						bossPositions[2][0], bossPositions[2][1], 3);
			}
		}
		for (int count = overlays.size(), index = 0; index < count; count = overlays.size()) {
			spriteIndex = index;
			final Screen screen = (Screen) overlays.elementAt(index);
			screen.update();
			if (count <= overlays.size()) {
				++index;
				screen.paint(bufferGraphics);
			}
		}
		for (int count2 = missiles.size(), index2 = 0; index2 < count2; count2 = missiles.size()) {
			spriteIndex = index2;
			final Missile missile = (Missile) missiles.elementAt(index2);
			missile.update();
			if (count2 <= missiles.size()) {
				++index2;
				missile.draw(bufferGraphics);
			}
		}
		// Each present side image steps toward its destination while moving, and is drawn through
		// the hero at its current position.
		if (sideImages != null) {
			if (sideImages[0] != null) {
				if (moving[0]) {
					moveSprite(0);
					if (blinking) {
						if (frameCounter % 5 == 0) {
							GameAssets.spawnSpreadLeft(-3 + targetX[0] + 15, targetY[0], (byte) 0, 0, (byte) 0);
						}
						blinking = moving[0];
					}
				}
				player.drawSprite(targetX[0], targetY[0], bufferGraphics, sideImages[0]);
			}
			if (sideImages[1] != null) {
				if (moving[1]) {
					moveSprite(1);
				}
				player.drawSprite(targetX[1], targetY[1], bufferGraphics, sideImages[1]);
			}
			if (sideImages[2] != null) {
				if (moving[2]) {
					moveSprite(2);
				}
				player.drawSprite(targetX[2], targetY[2], bufferGraphics, sideImages[2]);
			}
		}
		if (shaking && isEffectsDone()) {
			shaking = false;
		}
	}

	private void resetExplode() {
		explodeActive = false;
		explodeType = -1;
	}

	/**
	 * Starts the shake, records the events that must leave overlays before it stops, and clears
	 * sceneReady.
	 */
	public final void setEvents(final Vector vector, final boolean pendingClear) {
		sceneReady = false;
		shaking = true;
		pendingEvents = vector;
		this.pendingClear = pendingClear;
	}

	/**
	 * Called each frame while shaking. With pendingClear, the events only have to leave overlays.
	 * Otherwise all enemy shots are removed on each call and every event is treated as a Zone: an
	 * enemy with getHits() of 0 that overlaps it takes 200 damage, goes to state 1 and gets a
	 * Marker. True is returned only once no zone remains in overlays.
	 */
	private boolean isEffectsDone() {
		if (pendingClear) {
			for (int i = 0; i < pendingEvents.size(); ++i) {
				if (overlays.contains(pendingEvents.elementAt(i))) {
					return false;
				}
			}
			pendingEvents.removeAllElements();
			pendingEvents = null;
			return true;
		}
		if (enemyShots != null) {
			enemyShots.removeAllElements();
		}
		boolean b = true;
		for (int j = 0; j < pendingEvents.size(); ++j) {
			final Zone zone = (Zone) pendingEvents.elementAt(j);
			if (b && overlays.contains(zone)) {
				b = false;
			}
			if (sprites != null) {
				for (int k = 0; k < sprites.size(); ++k) {
					final Enemy enemy = (Enemy) sprites.elementAt(k);
					if (enemy.getHits() == 0) {
						final int[] box = enemy.getBox();
						if (zone.hits(box[0], box[1], box[2], box[3])) {
							enemy.takeDamage(200);
							enemy.setState(1);
							overlays.addElement(new Marker(enemy.getCenterX(), enemy.getCenterY(), (byte) 3));
						}
					}
				}
			}
		}
		if (!b) {
			return b;
		}
		pendingEvents.removeAllElements();
		sceneReady = false;
		pendingEvents = null;
		return true;
	}

	/**
	 * Moves side index n by moveSpeed[n] on each axis toward its destination, snapping an axis
	 * that ends within one step. With speed 6 from y 10 toward 0, it steps to 4 and snaps to 0 in
	 * the same call, and the next call clears moving.
	 */
	private void moveSprite(final int n) {
		if (Math.abs(targetX[n] - destX[n]) < moveSpeed[n] && Math.abs(targetY[n] - destY[n]) < moveSpeed[n]) {
			moving[n] = false;
			return;
		}
		if (targetX[n] > destX[n]) {
			targetX[n] -= moveSpeed[n];
		} else if (targetX[n] < destX[n]) {
			targetX[n] += moveSpeed[n];
		}
		if (targetY[n] > destY[n]) {
			targetY[n] -= moveSpeed[n];
		} else if (targetY[n] < destY[n]) {
			targetY[n] += moveSpeed[n];
		}
		if (Math.abs(targetX[n] - destX[n]) < moveSpeed[n]) {
			targetX[n] = destX[n];
		}
		if (Math.abs(targetY[n] - destY[n]) < moveSpeed[n]) {
			targetY[n] = destY[n];
		}
	}

	/**
	 * Starts the closing wipe and sends all three side images up to y -80 at speed 6.
	 */
	private void startFly() {
		stageEnding = true;
		wipeActive = true;
		wipeIndex = 0;
		moveSpeed[0] = 6;
		moving[0] = true;
		destX[0] = targetX[0];
		destY[0] = -80;
		moveSpeed[1] = 6;
		moving[1] = true;
		destX[1] = targetX[1];
		destY[1] = -80;
		moveSpeed[2] = 6;
		moving[2] = true;
		destX[2] = targetX[2];
		destY[2] = -80;
	}

	/**
	 * Runs one line of the form "cmd:name(args);name(args)". After each command the index skips
	 * the closing ')' and one separator character. init places a side image or creates mainSprite,
	 * move sets a destination, setRate sets a step size, and nextCondition chooses the wait before
	 * the next line.
	 */
	private void runScript(final String s) {
		final int beginIndex = s.indexOf(':');
		// Lines without the "cmd" prefix are ignored.
		if (!"cmd".equals(s.substring(0, beginIndex))) {
			return;
		}
		final String commands = s.substring(beginIndex + 1, s.length());
		int i = 0;
		while (i < commands.length()) {
			final int index = commands.indexOf('(', i);
			final String command = commands.substring(i, index);
			if ("init".equals(command)) {
				final int start = index + 1;
				final int comma = commands.indexOf(',', start);
				final int id = Integer.parseInt(commands.substring(start, comma));
				int close;
				// A negative id places the hero's own image at its type index, heading for a point
				// 60 pixels higher at speed 2; the other two side images are cleared.
				if (id < 0) {
					final byte type = player.getType();
					sideImages[type] = player.getImage();
					final int xStart = comma + 1;
					final int xEnd = commands.indexOf(',', xStart);
					targetX[type] = (short) GameAssets.evaluateExpression(commands.substring(xStart, xEnd));
					final int yStart = xEnd + 1;
					close = commands.indexOf(')', yStart);
					targetY[type] = (short) GameAssets.evaluateExpression(commands.substring(yStart, close));
					destX[type] = targetX[type];
					destY[type] = (short) (targetY[type] - 60);
					moving[type] = true;
					moveSpeed[type] = 2;
					// id -2, used after the boss dies, starts at the hero's position and moves to
					// bottom centre, where the hero is placed. It selects wait 5 and sets the
					// three orb x positions 120 apart on the spiral circle.
					if (id == -2) {
						targetX[type] = (short) player.getPosX();
						targetY[type] = (short) player.getPosY();
						destX[type] = (short) (GameAssets.screenWidth - 30 >> 1);
						destY[type] = (short) (GameAssets.screenHeight - 60);
						player.setPosX(destX[type]);
						player.setPosY(destY[type]);
						scriptMode = 5;
						orbitDone = false;
						final int centerX = GameAssets.screenWidth >> 1;
						bossPositions[0][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle) >> 14));
						bossPositions[1][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 120) >> 14));
						bossPositions[2][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 240) >> 14));
					}
					for (int j = 0; j < 3; ++j) {
						if (j != type) {
							sideImages[j] = null;
						}
					}
				} else if (id < 3 && id > -1) {
					// For ids 0 to 2, the hero's own image is reused when the id matches its type;
					// otherwise "/p<id>.png" is loaded.
					if (id == player.getType()) {
						sideImages[id] = player.getImage();
					} else {
						sideImages[id] = GameUtils.loadImage("/p" + id + ".png");
					}
					final int xStart = comma + 1;
					final int xEnd = commands.indexOf(',', xStart);
					targetX[id] = (short) GameAssets.evaluateExpression(commands.substring(xStart, xEnd));
					final int yStart = xEnd + 1;
					close = commands.indexOf(')', yStart);
					targetY[id] = (short) GameAssets.evaluateExpression(commands.substring(yStart, close));
				} else {
					// ids 3 to 6 choose a sprite class and any other id a BasicSprite. The x
					// expression must contain "bw", which is replaced by the sprite's width, so
					// width 60 turns "w-bw>1" into "w-60>1". "bh" in the y expression is optional
					// and becomes its height.
					if (id == 3) {
						mainSprite = new PlaneSprite(this);
					} else if (id == 4) {
						mainSprite = new HeavySprite(this);
					} else if (id == 5) {
						mainSprite = new FighterSprite(this);
					} else if (id == 6) {
						mainSprite = new JetSprite(this);
					} else {
						mainSprite = new BasicSprite(this);
					}
					final int xStart = comma + 1;
					final int xEnd = commands.indexOf(',', xStart);
					final String xExpr = commands.substring(xStart, xEnd);
					final int bw = xExpr.indexOf("bw");
					final StringBuffer xText = new StringBuffer(xExpr);
					xText.delete(bw, bw + 2);
					xText.insert(bw, mainSprite.getWidth());
					mainSprite.setX(GameAssets.evaluateExpression(xText.toString()));
					final int yStart = xEnd + 1;
					close = commands.indexOf(')', yStart);
					final String yExpr = commands.substring(yStart, close);
					final int bh = yExpr.indexOf("bh");
					final StringBuffer yText = new StringBuffer(yExpr);
					if (bh != -1) {
						yText.delete(bh, bh + 2);
						yText.insert(bh, mainSprite.getHeight());
					}
					mainSprite.setY(GameAssets.evaluateExpression(yText.toString()));
				}
				i = close + 2;
			} else if ("move".equals(command)) {
				final int start = index + 1;
				final int comma = commands.indexOf(',', start);
				final int id = Integer.parseInt(commands.substring(start, comma));
				int close;
				// An id below 3 moves a side image; otherwise mainSprite flies to the evaluated
				// point, with the same bw/bh substitution.
				if (id < 3) {
					final int xStart = comma + 1;
					final int xEnd = commands.indexOf(',', xStart);
					destX[id] = (short) GameAssets.evaluateExpression(commands.substring(xStart, xEnd));
					final int yStart = xEnd + 1;
					close = commands.indexOf(')', yStart);
					destY[id] = (short) GameAssets.evaluateExpression(commands.substring(yStart, close));
					moving[id] = true;
				} else {
					flying = true;
					final int xStart = comma + 1;
					final int xEnd = commands.indexOf(',', xStart);
					final String xExpr = commands.substring(xStart, xEnd);
					final int bw = xExpr.indexOf("bw");
					final StringBuffer xText = new StringBuffer(xExpr);
					xText.delete(bw, bw + 2);
					xText.insert(bw, mainSprite.getWidth());
					moveX = (short) GameAssets.evaluateExpression(xText.toString());
					final int yStart = xEnd + 1;
					close = commands.indexOf(')', yStart);
					final String yExpr = commands.substring(yStart, close);
					final int bh = yExpr.indexOf("bh");
					final StringBuffer yText = new StringBuffer(yExpr);
					if (bh != -1) {
						yText.delete(bh, bh + 2);
						yText.insert(bh, mainSprite.getHeight());
					}
					moveY = (short) GameAssets.evaluateExpression(yText.toString());
				}
				i = close + 2;
			} else if ("setRate".equals(command)) {
				final int start = index + 1;
				final int comma = commands.indexOf(',', start);
				final int id = Integer.parseInt(commands.substring(start, comma));
				// ids below 3 set that side image's step, and any other id sets mainSprite's
				// stepSpeed.
				if (id < 3) {
					final int rateStart = comma + 1;
					final int close = commands.indexOf(')', rateStart);
					moveSpeed[id] = (byte) GameAssets.evaluateExpression(commands.substring(rateStart, close));
					i = close + 2;
				} else {
					final int rateStart = comma + 1;
					final int close = commands.indexOf(')', rateStart);
					stepSpeed = (byte) GameAssets.evaluateExpression(commands.substring(rateStart, close));
					i = close + 2;
				}
			} else if ("backgroundAccelerate".equals(command)) {
				final int start = index + 1;
				final int close = commands.indexOf(')', start);
				if ("true".equals(commands.substring(start, close))) {
					// backgroundAccelerate doubles GameAssets.scrollStep for "true" and halves it
					// for anything else.
					GameAssets.scrollStep <<= 1;
				} else {
					GameAssets.scrollStep >>= 1;
				}
				i = close + 2;
			} else if ("nextCondition".equals(command)) {
				final int start = index + 1;
				final int close = commands.indexOf(')', start);
				scriptMode = Byte.parseByte(commands.substring(start, close));
				// Values of 8 and above serve the tutorial. Normal play resumes with the hero
				// placed at bottom centre, and tutorialStep becomes the value minus 7.
				if (scriptMode >= 8) {
					comboActive = true;
					player.finishEntering();
					player.setPosX(GameAssets.screenWidth - 10 >> 1);
					player.setPosY(GameAssets.screenHeight - 60);
					tutorialStep = (byte) (scriptMode - 7);
					// At 12, five Markers are placed around the sprite's point (x + width, y +
					// height): at it, and 35 pixels left, right, above and below. All sprites are
					// then removed and the wait becomes 2, so the next line runs once the Markers
					// are gone.
					if (scriptMode == 12) {
						comboActive = false;
						final Vector events = new Vector<>();
						final Marker marker = new Marker(mainSprite.getX() + mainSprite.getWidth() - 35,
								mainSprite.getY() + mainSprite.getHeight());
						events.addElement(marker);
						overlays.addElement(marker);
						final Marker marker2 = new Marker(mainSprite.getX() + mainSprite.getWidth() + 35,
								mainSprite.getY() + mainSprite.getHeight());
						events.addElement(marker2);
						overlays.addElement(marker2);
						final Marker marker3 = new Marker(mainSprite.getX() + mainSprite.getWidth(),
								mainSprite.getY() + mainSprite.getHeight());
						events.addElement(marker3);
						overlays.addElement(marker3);
						final Marker marker4 = new Marker(mainSprite.getX() + mainSprite.getWidth(),
								mainSprite.getY() + mainSprite.getHeight() - 35);
						events.addElement(marker4);
						overlays.addElement(marker4);
						final Marker marker5 = new Marker(mainSprite.getX() + mainSprite.getWidth(),
								mainSprite.getY() + mainSprite.getHeight() + 35);
						events.addElement(marker5);
						overlays.addElement(marker5);
						sprites.removeAllElements();
						mainSprite = null;
						scriptMode = 2;
						MainCanvas.pressedKeys = 0;
						setEvents(events, true);
					}
				}
				i = close + 2;
			} else if ("flash".equals(command)) {
				flashing = true;
				flashTimer = 10;
				i = commands.indexOf(')', index + 1) + 2;
			} else if ("destroy".equals(command)) {
				final int start = index + 1;
				final int close = commands.indexOf(')', start);
				// Only ids above 2 clear mainSprite; lower ids do nothing.
				if (Integer.parseInt(commands.substring(start, close)) > 2) {
					mainSprite = null;
				}
				i = close + 2;
			} else if ("playBigExplode".equals(command)) {
				final int start = index + 1;
				final int close = commands.indexOf(')', start);
				// Type 0 starts the orb attack and any other type the beam attack.
				explodeType = Byte.parseByte(commands.substring(start, close));
				i = close + 2;
				if (0 == explodeType) {
					initBigExplode();
				} else {
					initComboExplode();
				}
				explodeActive = true;
			} else if ("setName".equals(command)) {
				final int start = index + 1;
				final int close = commands.indexOf(')', start);
				levelName = commands.substring(start, close);
				i = close + 2;
			} else {
				if (!"finish".equals(command)) {
					continue;
				}
				final int start = index + 1;
				final int close = commands.indexOf(')', start);
				// finish 0 starts the closing wipe with the side images flying up. finish 1 sends
				// them down past the bottom and waits in mode 4. finish 2 adds mainSprite to the
				// sprites and returns to free play. Any other value acts like 0 and ignores the
				// rest of the line.
				final byte finishMode = Byte.parseByte(commands.substring(start, close));
				if (0 == finishMode) {
					startFly();
				} else if (1 == finishMode) {
					scriptMode = 4;
					scriptReady = false;
					if (sideImages[0] != null) {
						moveSpeed[0] = 6;
						moving[0] = true;
						destX[0] = targetX[0];
						destY[0] = (short) (GameAssets.screenHeight + 1);
					}
					if (sideImages[1] != null) {
						moveSpeed[1] = 6;
						moving[1] = true;
						destX[1] = targetX[1];
						destY[1] = (short) (GameAssets.screenHeight + 1);
					}
					if (sideImages[2] != null) {
						moveSpeed[2] = 6;
						moving[2] = true;
						destX[2] = targetX[2];
						destY[2] = (short) (GameAssets.screenHeight + 1);
					}
				} else if (2 == finishMode) {
					sprites.addElement(mainSprite);
					scripted = false;
				} else {
					startFly();
					return;
				}
				i = close + 2;
			}
		}
	}

	/**
	 * Sets scriptReady, or ends the segment, for the current scriptMode. -1 is ready at once, 0
	 * never, 1 when nothing moves, 2 when the shake ends and 3 when the flash ends. 4 ends the
	 * segment once the side images stop, 5 to 7 run the boss-orb sequence, and 8 to 13 wait for
	 * boss health thresholds.
	 */
	private void updateScriptReady() {
		switch (scriptMode) {
			case -1: {
				scriptReady = true;
				return;
			}
			case 0: {
				return;
			}
			case 1: {
				scriptReady = (!moving[0] && !moving[2] && !moving[1] && !flying);
				return;
			}
			case 2: {
				scriptReady = !shaking;
				return;
			}
			case 3: {
				scriptReady = !flashing;
				return;
			}
			// Ending here resets frameCounter, so the wipeLimit timer counts from the end of the
			// intro.
			case 4: {
				if (!moving[0] && !moving[2] && !moving[1]) {
					scripted = false;
					sideImages = null;
					sideImages = new Image[3];
					levelName = "";
					scriptCommands.removeAllElements();
					sprites.addElement(mainSprite);
					frameCounter = 0;
					return;
				}
				break;
			}
			case 5: {
				boolean scriptReady2 = false;
				// Orb 0 descends 1 pixel per frame to its spiral y of 100 plus 90 times the table
				// sine, rescaled by >> 14.
				final int targetY = 100 + (90 * TrigTable.sin(orbitAngle) >> 14);
				if (bossPositions[0][1] < targetY) {
					bossPositions[0][1]++;
				} else {
					scriptReady2 = true;
				}
				if (scriptReady2 && !moving[0] && !moving[2] && !moving[1]) {
					scriptReady = true;
					return;
				}
				break;
			}
			case 6: {
				boolean b = false;
				boolean scriptReady3 = false;
				// Orbs 1 and 2 descend 3 pixels per frame to their points, 120 and 240 further
				// round.
				final int targetY2 = 100 + (90 * TrigTable.sin(orbitAngle + 120) >> 14);
				if (bossPositions[1][1] < targetY2) {
					bossPositions[1][1] += 3;
				} else {
					scriptReady3 = true;
				}
				final int targetY3 = 100 + (90 * TrigTable.sin(orbitAngle + 240) >> 14);
				if (bossPositions[2][1] < targetY3) {
					bossPositions[2][1] += 3;
				} else {
					b = true;
				}
				scriptReady = b && scriptReady3;
				return;
			}
			// Positions are recomputed each frame on a circle about (screen centre, 100); the
			// radius shrinks by 1 and the angle advances by a growing step. From 90 the radius
			// reaches 2 after 88 frames, and a JetSprite then appears centred on that point.
			case 7: {
				final int centerX = GameAssets.screenWidth >> 1;
				bossPositions[0][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle) >> 14));
				bossPositions[0][1] = (short) (100 + (orbitRadius * TrigTable.sin(orbitAngle) >> 14));
				bossPositions[1][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 120) >> 14));
				bossPositions[1][1] = (short) (100 + (orbitRadius * TrigTable.sin(orbitAngle + 120) >> 14));
				bossPositions[2][0] = (short) (centerX + (orbitRadius * TrigTable.cos(orbitAngle + 240) >> 14));
				bossPositions[2][1] = (short) (100 + (orbitRadius * TrigTable.sin(orbitAngle + 240) >> 14));
				if (--orbitRadius == 2) {
					orbitDone = true;
					bossImages = null;
					bossPositions = null;
					mainSprite = new JetSprite(this);
					mainSprite.setX(centerX - (mainSprite.getWidth() >> 1));
					mainSprite.setY(100 - (mainSprite.getHeight() >> 1));
					scriptReady = true;
					return;
				}
				orbitAngle += orbitStep;
				++orbitStep;
				return;
			}
			case 8: {
				// Thresholds use (maxHealth / 10) shifted or multiplied: maxHealth 500 gives 400
				// here, 350 at mode 9, 200 at 10 and 100 at 13, and mode 11 waits for health below
				// zero. At each threshold normal play pauses, shots and overlays are cleared, and
				// the hero's side image starts from the hero's position.
				if (mainSprite.getHealth() < mainSprite.getMaxHealth() / 10 << 3) {
					comboActive = false;
					enemyShots.removeAllElements();
					missiles.removeAllElements();
					overlays.removeAllElements();
					targetX[player.getType()] = (short) player.getPosX();
					targetY[player.getType()] = (short) player.getPosY();
					scriptReady = true;
					return;
				}
				break;
			}
			case 9: {
				if (mainSprite.getHealth() < mainSprite.getMaxHealth() / 10 * 7) {
					comboActive = false;
					enemyShots.removeAllElements();
					missiles.removeAllElements();
					overlays.removeAllElements();
					targetX[player.getType()] = (short) player.getPosX();
					targetY[player.getType()] = (short) player.getPosY();
					scriptReady = true;
					return;
				}
				break;
			}
			case 10: {
				if (mainSprite.getHealth() < mainSprite.getMaxHealth() / 10 << 2) {
					comboActive = false;
					enemyShots.removeAllElements();
					missiles.removeAllElements();
					overlays.removeAllElements();
					targetX[player.getType()] = (short) player.getPosX();
					targetY[player.getType()] = (short) player.getPosY();
					scriptReady = true;
					return;
				}
				break;
			}
			case 11: {
				if (mainSprite.getHealth() < 0) {
					comboActive = false;
					enemyShots.removeAllElements();
					missiles.removeAllElements();
					overlays.removeAllElements();
					// Sides 0 and 1 are placed at the bottom-left and bottom-right first; the
					// hero's own index is then overwritten with its position.
					targetX[0] = 5;
					targetY[0] = (short) GameAssets.screenHeight;
					targetX[1] = (short) (GameAssets.screenWidth - 10);
					targetY[1] = (short) GameAssets.screenHeight;
					targetX[player.getType()] = (short) player.getPosX();
					targetY[player.getType()] = (short) player.getPosY();
					scriptReady = true;
					MainCanvas.pressedKeys = 0;
					return;
				}
				break;
			}
			case 13: {
				if (mainSprite.getHealth() < mainSprite.getMaxHealth() / 10 << 1) {
					comboActive = false;
					enemyShots.removeAllElements();
					missiles.removeAllElements();
					overlays.removeAllElements();
					targetX[player.getType()] = (short) player.getPosX();
					targetY[player.getType()] = (short) player.getPosY();
					scriptReady = true;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Tutorial start: stage 11 of level group 1 with scripting on. In loadStage the tutorial path
	 * only adds mainSprite to sprites, without info images, spawn lines or smoke.
	 */
	public BattleScreen() {
		stage = 11;
		levelGroup = 1;
		startMode = 1;
		loading = true;
		scripted = true;
		tutorialMode = true;
		new StageLoader(this).start();
	}

	/**
	 * Prepares the orb attack. Enemy shots are cleared, the ring starts with one orb at angle 0
	 * around a 96-pixel square centred on screen, the timer starts now, and the path arrays for
	 * nine orbs are created.
	 */
	private void initBigExplode() {
		bigState = 0;
		enemyShots.removeAllElements();
		bigAngle = 0;
		bigCount = 1;
		bigX = (byte) (GameAssets.screenWidth - 96 >> 1);
		bigY = (byte) (GameAssets.screenHeight - 96 >> 1);
		bigTime = GameAssets.lastTime;
		bigDist = new byte[9];
		bigHit = new byte[9];
		bigDone = new byte[9];
		bigCurX = new short[9];
		bigCurY = new short[9];
		bigAngles = new short[9];
		bigStartX = new short[9];
		bigStartY = new short[9];
	}

	/**
	 * Five-blast attack. In state 0 each blast first waits comboDelay frames, then advances its
	 * animation cell every 50 ms. Once all five are past cell 7, state 1 adds three Blasts under
	 * each position (0, 150 and 300 pixels lower) as damaging events, sets sceneReady, resets
	 * enemies and frees the arrays.
	 */
	private void updateBigExplode() {
		switch (bigState) {
			case 0: {
				int intFlag = 1;
				for (int n = 0; n < 5; ++n) {
					if (comboKinds[n] <= 7) {
						intFlag = 0;
						break;
					}
				}
				if (intFlag != 0) {
					++bigState;
					return;
				}
				for (int n3 = 0; n3 < 5; ++n3) {
					// A blast with delay 6 counts up on its first six updates and starts animating
					// on the seventh.
					if (comboProgress[n3] < comboDelay[n3]) {
						comboProgress[n3]++;
					} else if (GameAssets.lastTime - comboTimes[n3] - 50L > 0L) {
						comboTimes[n3] = GameAssets.lastTime;
						comboKinds[n3]++;
					}
				}
				return;
			}
			case 1: {
				final Vector vector = new Vector<>();
				overlays.addElement(new Blast(comboX[0] - 20, comboY[0] - 15, 0));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[0] - 20, comboY[0] + 150 - 15, 0));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[0] - 20, comboY[0] + 300 - 15, 0));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[1] - 20, comboY[1] - 15, 3));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[1] - 20, comboY[1] + 150 - 15, 3));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[1] - 20, comboY[1] + 300 - 15, 3));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[2] - 20, comboY[2] - 15, 3));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[2] - 20, comboY[2] + 150 - 15, 3));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[2] - 20, comboY[2] + 300 - 15, 3));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[3] - 20, comboY[3] - 15, 6));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[3] - 20, comboY[3] + 150 - 15, 6));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[3] - 20, comboY[3] + 300 - 15, 6));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[4] - 20, comboY[4] - 15, 6));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[4] - 20, comboY[4] + 150 - 15, 6));
				vector.addElement(overlays.lastElement());
				overlays.addElement(new Blast(comboX[4] - 20, comboY[4] + 300 - 15, 6));
				vector.addElement(overlays.lastElement());
				setEvents(vector, false);
				sceneReady = true;
				comboFirst = false;
				for (int n10 = 0; n10 < sprites.size(); ++n10) {
					((Enemy) sprites.elementAt(n10)).setState(0);
				}
				comboX = null;
				comboY = null;
				comboDelay = null;
				comboProgress = null;
				comboKinds = null;
				comboTimes = null;
				resetExplode();
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Draws the five blasts from 64×49 cells of soundExplodeImage. Cells 0 to 7 come from a
	 * three-column grid at kind / 3 and kind % 3. Kinds 4 to 7 add a second cell, at (64,98) for
	 * even kinds and (128,98) for odd ones, and kinds above 7 show only the (128,98) cell.
	 */
	private void paintExplodeFrame(final Graphics graphics) {
		if (comboFirst) {
			paintBackground(graphics);
		}
		// Only state 0 has blasts to draw.
		if (bigState != 0) {
			return;
		}
		for (int n = 0; n < 5; ++n) {
			if (comboProgress[n] >= comboDelay[n]) {
				final int row = comboKinds[n] / 3;
				final int column = comboKinds[n] % 3;
				if (comboKinds[n] <= 7) {
					graphics.drawRegion(GameAssets.soundExplodeImage, column << 6, row * 49, 64, 49, 0, comboX[n] - 32,
							comboY[n] - 15, 20);
					if (comboKinds[n] < 4) {
						continue;
					}
					if (comboKinds[n] % 2 == 0) {
						graphics.drawRegion(GameAssets.soundExplodeImage, 64, 98, 64, 49, 0, comboX[n] - 32, comboY[n] - 15,
								20);
						continue;
					}
				}
				graphics.drawRegion(GameAssets.soundExplodeImage, 128, 98, 64, 49, 0, comboX[n] - 32, comboY[n] - 15, 20);
			}
		}
	}

	/**
	 * Prepares the beam attack: the scene goes black, and the beam is centred in a 46-pixel
	 * column, starting 10 pixels above the bottom.
	 */
	private void initComboExplode() {
		blackout = true;
		bigState = 0;
		deadX = (short) (GameAssets.screenWidth - 46 >> 1);
		deadPhase = 0;
		deadLimit = 10;
		deadCount = 0;
		deadY = (short) (GameAssets.screenHeight - 10);
	}

	/**
	 * In state 0 deadCount counts up to deadLimit so paint starts the beam, and the state waits
	 * until paint has moved deadPhase past 2. State 1 adds seven Drops at heights 0, 15, 30 and 45
	 * around the column as damaging events, lifts the blackout, resets enemies and ends the
	 * attack.
	 */
	private void updateComboExplode() {
		switch (this.bigState) {
			case 0: {
				if (this.deadPhase > 2) {
					++this.bigState;
					return;
				}
				if (this.deadCount < this.deadLimit) {
					++this.deadCount;
				}
				return;
			}
			case 1: {
				final Vector vector = new Vector<>();
				final Drop drop = new Drop(GameAssets.screenWidth - 46 >> 1, 0);
				overlays.addElement(drop);
				vector.addElement(drop);
				final Drop drop2 = new Drop((GameAssets.screenWidth + 46 >> 1) - 20, 15);
				overlays.addElement(drop2);
				vector.addElement(drop2);
				final Drop drop3 = new Drop((GameAssets.screenWidth - 46 >> 1) - 26, 15);
				overlays.addElement(drop3);
				vector.addElement(drop3);
				final Drop drop4 = new Drop((GameAssets.screenWidth + 46 >> 1) + 10, 30);
				overlays.addElement(drop4);
				vector.addElement(drop4);
				final Drop drop5 = new Drop((GameAssets.screenWidth - 46 >> 1) - 56, 30);
				overlays.addElement(drop5);
				vector.addElement(drop5);
				final Drop drop6 = new Drop(0, 45);
				overlays.addElement(drop6);
				vector.addElement(drop6);
				final Drop drop7 = new Drop(GameAssets.screenWidth - 46, 45);
				overlays.addElement(drop7);
				vector.addElement(drop7);
				this.setEvents(vector, false);
				this.blackout = false;
				for (int i = 0; i < sprites.size(); ++i) {
					((Enemy) sprites.elementAt(i)).setState(0);
				}
				this.resetExplode();
				break;
			}
			default:
				break;
		}
	}

	static Graphics getBufferGraphics(BattleScreen screen) {
		return screen.bufferGraphics;
	}

	static byte getStartMode(BattleScreen screen) {
		return screen.startMode;
	}

	/**
	 * Clears loading, as loadStage also does when it finishes.
	 */
	static void finishLoading(BattleScreen screen) {
		screen.loading = false;
	}

	// loads the stage while drawing a progress bar into the back buffer
	static void loadStage(BattleScreen screen) {
		// The progress frame is centred horizontally with its top at mid-screen. The bar is
		// revealed to 10, 40, 85 and 100 percent of its width as loading proceeds, so a 100-pixel
		// bar shows 10, 40, 85 and 100 pixels.
		Image frame = GameUtils.loadImage("/processFrame.png");
		int frameX = GameAssets.screenWidth - frame.getWidth() >> 1;
		screen.bufferGraphics.drawImage(frame, frameX, GameAssets.screenHeight >> 1, 20);
		Image bar = GameUtils.loadImage("/process.png");
		int width = bar.getWidth();
		int progress = width * 10 / 100;
		screen.bufferGraphics.drawRegion(bar, 0, 0, progress, 5, 0, frameX + 14, (GameAssets.screenHeight >> 1) + 8, 20);
		screen.bufferGraphics.setFont(MainCanvas.gameFont);
		// Every load starts fresh: unlocks, attack and shake state, frame count, bonus item and
		// queued spawn lines are reset, and the shared entity lists are emptied below.
		attackAircraftUnlocked = false;
		ultraKillUnlocked = false;
		screen.resurrectPending = false;
		screen.explodeType = -1;
		screen.explodeActive = false;
		screen.stageCleared = false;
		screen.shaking = false;
		frameCounter = 0;
		screen.pickupShown = false;
		screen.bonusItem = null;
		screen.sceneReady = false;
		screen.scriptLines.removeAllElements();
		screen.bufferGraphics.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		// A Hero passed to the constructor is reused, and init() is called on it either way.
		if (screen.player == null) {
			screen.player = new Hero(screen, screen.levelGroup);
		}
		screen.player.init();
		enemyShots.removeAllElements();
		pickups.removeAllElements();
		missiles.removeAllElements();
		sprites.removeAllElements();
		overlays.removeAllElements();
		effects.removeAllElements();
		screen.wipeLimit = 2500;
		screen.moving = new boolean[3];
		screen.stageEnding = false;
		// The opening wipe starts from the last strip.
		screen.wipeIndex = (byte) (screen.stripCount - 1);
		screen.deadTextPos = 0;
		if (screen.tutorialMode) {
			sprites.addElement(screen.mainSprite);
		} else {
			screen.menuTopImages = null;
			screen.menuTopImages = new Image[5];
			screen.menuTopImages[0] = GameUtils.loadImage("/powerInfo.png");
			screen.menuTopImages[3] = GameUtils.loadImage("/PlaneInfo.png");
			screen.menuTopImages[2] = GameUtils.loadImage("/bloodInfo.png");
			screen.menuTopImages[1] = GameUtils.loadImage("/killInfo.png");
			screen.menuTopImages[4] = GameUtils.loadImage("/StrongInfo.png");
			// Stage 11 gets an intro. init(-1) places the hero's image, which rises 60 pixels,
			// while a BasicSprite (id 7) starts above the top and then moves to y 20 at step 3.
			// finish(1) then sends the images away.
			if (stage == 11) {
				screen.scripted = true;
				screen.scriptCommands.removeAllElements();
				screen.scriptCommands.addElement(
						"cmd:init(-1,w-30>1,h);init(7,w-bw>1,-bh-100);nextCondition(1)".trim());
				screen.scriptCommands.addElement("cmd:move(7,w-bw>1,20);setRate(7,3);nextCondition(1)".trim());
				screen.scriptCommands.addElement("cmd:finish(1)".trim());
				screen.runScript((String) screen.scriptCommands.elementAt(0));
				screen.scriptCommands.removeElementAt(0);
				screen.scriptReady = false;
			} else {
				// Scenes 13, 23 and 33 bring in mainSprite classes 3, 4 and 5 and wait for them to
				// stop before finish(1).
				switch (stageScenes[screen.levelGroup][stage]) {
					case 13:
						screen.scripted = true;
						screen.scriptCommands.removeAllElements();
						screen.scriptCommands.addElement("cmd:init(3,w-bw>1,0);nextCondition(1)".trim());
						screen.scriptCommands.addElement("cmd:finish(1)".trim());
						screen.runScript((String) screen.scriptCommands.elementAt(0));
						screen.scriptCommands.removeElementAt(0);
						screen.scriptReady = false;
						break;
					case 23:
						screen.scripted = true;
						screen.scriptCommands.removeAllElements();
						screen.scriptCommands.addElement("cmd:init(4,w-bw>1,0);nextCondition(1)".trim());
						screen.scriptCommands.addElement("cmd:finish(1)".trim());
						screen.runScript((String) screen.scriptCommands.elementAt(0));
						screen.scriptCommands.removeElementAt(0);
						screen.scriptReady = false;
						break;
					case 33:
						screen.scripted = true;
						screen.scriptCommands.removeAllElements();
						screen.scriptCommands.addElement("cmd:init(5,w-bw>1,20);nextCondition(1)".trim());
						screen.scriptCommands.addElement("cmd:finish(1)".trim());
						screen.runScript((String) screen.scriptCommands.elementAt(0));
						screen.scriptCommands.removeElementAt(0);
						screen.scriptReady = false;
						break;
					default:
						break;
				}
			}
			// Scene 42 gets the boss and scene 51 no spawn lines; other scenes may get smoke
			// emitters and spawn lines.
			if (42 == stageScenes[screen.levelGroup][stage]) {
				screen.boss = new BossSprite(screen);
				sprites.addElement(screen.boss);
			} else if (51 == stageScenes[screen.levelGroup][stage]) {
				screen.scriptLines = null;
			} else if (51 == stageScenes[screen.levelGroup][stage]) {
				if (screen.scriptLines != null) {
					screen.scriptLines.removeAllElements();
				}
			} else {
				// Four smoke emitters, kinds 0 to 3, start at a random x and at y 0, 80, 160 and
				// 240.
				if (stageScenes[screen.levelGroup][stage] / 10 < 3 && stageScenes[screen.levelGroup][stage] % 10 != 3) {
					screen.smokeEmitters = new StageSprite[4];
					for (int i = 0; i < screen.smokeEmitters.length; i++) {
						screen.smokeEmitters[i] = new StageSprite((byte) i);
						StageSprite emitter = screen.smokeEmitters[i];
						emitter.x = GameUtils.randomInt(GameAssets.screenWidth);
						emitter.y = i * 80;
					}
				}
				try {
					// Spawn lines come from the resource named "/" + stage + "-" for stages up to
					// 9 other than 2, 5 and 8. Each CR or LF byte ends the line collected so far,
					// which is decoded as UTF-8 and appended.
					if (stage <= 9 && stage != 2 && stage != 5 && stage != 8) {
						DataInputStream stream = new DataInputStream(
								screen.getClass().getResourceAsStream("/" + stage + "-"));
						ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
						int read;
						while ((read = stream.read()) != -1) {
							if (read != 13 && read != 10) {
								lineBuffer.write(read);
								continue;
							}
							byte[] bytes = lineBuffer.toByteArray();
							String line = new String(bytes, "UTF-8");
							screen.scriptLines.addElement(line);
							lineBuffer.reset();
						}
						lineBuffer.close();
						stream.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		progress = width * 40 / 100;
		screen.bufferGraphics.drawRegion(bar, 0, 0, progress, 5, 0, frameX + 14, (GameAssets.screenHeight >> 1) + 8, 20);
		progress = width * 85 / 100;
		screen.bufferGraphics.drawRegion(bar, 0, 0, progress, 5, 0, frameX + 14, (GameAssets.screenHeight >> 1) + 8, 20);
		// -1 is passed when stage is past the group's last scene.
		GameAssets.loadStage(stage >= stageScenes[screen.levelGroup].length ? (byte) -1
				: stageScenes[screen.levelGroup][stage]);
		progress = width * 100 / 100;
		screen.bufferGraphics.drawRegion(bar, 0, 0, progress, 5, 0, frameX + 14, (GameAssets.screenHeight >> 1) + 8, 20);
		// Clearing loading lets paint and update leave the loading path.
		screen.loading = false;
	}
}
