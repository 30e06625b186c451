/*
 * Asks whether background music should play, and holds the static MIDI helpers. playMidi replaces
 * MainCanvas.player with a new looping player for a numbered resource when music is on, and
 * stopMusic releases it. midiTrack holds the track that playCurrentMusic restarts. update sets
 * MainCanvas.musicOn from the key pressed; the next paint then releases the fields and switches to
 * returnScreen, or to a new MainMenu when none was given.
 */
package unnamed;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.MainMidlet;
import com.phoenix.phoenixdances.Screen;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class MusicPrompt implements Screen {

  /**
   * 结束后返回的界面
   */
  private Screen returnScreen = null;

  /**
   * 是否结束
   */
  private boolean finished = false;

  private String questionText = "Whether to open the music?";

  private String explanationText = "In order to ensure smooth game";

  private String recommendText = "Recommend that you turn off music";

  private Image backIcon = GameUtils.loadImage("/back.png");

  private Image okIcon = GameUtils.loadImage("/ok.png");

  /**
   * Stops, deallocates and closes the player in that order, then clears the shared reference so
   * playMidi sees no player; errors are printed and otherwise ignored.
   */
  private static void stopMusic() {
    if (MainCanvas.player == null) return;
    try {
      MainCanvas.player.stop();
      MainCanvas.player.deallocate();
      MainCanvas.player.close();
      MainCanvas.player = null;
    } catch (Exception e) {
      // 忽略播放错误
      e.printStackTrace();
    }
  }

  /**
   * With the default -1, playCurrentMusic asks for "/midi-1.mid"; if that resource is absent,
   * nothing plays.
   */
  public static int midiTrack = -1;

  public static void playCurrentMusic() {
    playMidi(midiTrack, -1);
  }

  /**
   * When MainCanvas.musicOn is false this only stops any current music, so it can be called
   * without checking the setting first.
   */
  public static void playMidi(int trackIndex,int loopCount) {
    InputStream is = null;
    try {
      if (MainCanvas.musicOn) {
        if (MainCanvas.player != null) {
          // The old player is released first, so MainCanvas.player never refers to more than one
          // player.
          stopMusic();
        }
        is = "".getClass().getResourceAsStream("/midi" + trackIndex + ".mid");
        if (is == null) return;
        MainCanvas.player = Manager.createPlayer(is, "audio/midi");
        MainCanvas.player.prefetch();
        // A loop count of -1 makes the player repeat until it is stopped.
        MainCanvas.player.setLoopCount(-1);
        VolumeControl vol = (VolumeControl) MainCanvas.player.getControl("VolumeControl");
        // Volume is set to 50 on the 0 to 100 scale.
        vol.setLevel(50);
        MainCanvas.player.start();
        // The player goes on reading the stream, so it is left for the player to release.
        is = null;
      } else {
        stopMusic();
      }
    } catch (Exception ignored) {
      ignored.printStackTrace();
    } finally {
      // The stream is closed here only when an error occurred before the player took it over.
      if (is != null) {
        try {
          is.close();
        } catch (Exception ignored) {}
      }
    }
  }

  public MusicPrompt() {}

  public MusicPrompt(Screen returnScreen) {
    this.returnScreen = returnScreen;
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
    int center = GameAssets.screenHeight >> 1;
    int xCenter = GameAssets.screenWidth >> 1;

    Font font = g.getFont();
    int fontHeight = font.getHeight();
    // 居中显示提示文字
    int questionTextWidth = font.stringWidth(questionText);
    g.setColor(0x55ACDE);
    // The three messages are centred horizontally and stacked one font height apart around the
    // vertical middle; anchor 0 is treated as TOP | LEFT.
    g.drawString(questionText, xCenter - (questionTextWidth >> 1),
        center - fontHeight, 0);

    int explanationTextWidth = font.stringWidth(explanationText);
    g.drawString(explanationText, xCenter - (explanationTextWidth >> 1),
        center, 0);

    int recommendTextWidth = font.stringWidth(recommendText);
    g.drawString(recommendText, xCenter - (recommendTextWidth >> 1),
        center + fontHeight, 0);

    // 显示返回图标
    g.drawImage(backIcon, GameAssets.screenWidth - 17,
        GameAssets.screenHeight - 17, Graphics.LEFT | Graphics.TOP);
    // 显示OK图标
    g.drawImage(okIcon, 0, GameAssets.screenHeight - 17,
        Graphics.LEFT | Graphics.TOP);

    // The screen change happens in paint after update has set finished, so the music setting is
    // already applied when the prompt goes away.
    if (finished) {
      explanationText = questionText = null;
      backIcon = okIcon = null;
      recommendText = null;

      if (returnScreen == null) {
        MainCanvas.setScreen(null);
        MainCanvas.setScreen(new MainMenu());
      } else {
        MainCanvas.setScreen(null);
        // 返回高分界面时需要重新显示其表单
        if (returnScreen instanceof HighScoreScene) {
          // A HighScoreScene also shows an LCDUI form, so besides becoming the active screen its
          // form has to be made current on the Display again.
          HighScoreScene hs = (HighScoreScene) returnScreen;
          MainCanvas.setScreen(returnScreen);
          Display.getDisplay(MainMidlet.midlet).setCurrent(hs.form);
        } else {
          MainCanvas.setScreen(returnScreen);
        }
      }
    }
  }

  public final void update() {
    if (finished == false) {
      // Bit 0x8000 turns music on and starts midiTrack, and bit 0x10000 turns it off, still
      // closing the prompt when music was already off; any other key returns without setting
      // finished.
      if ((MainCanvas.pressedKeys & 0x8000) != 0) {
        MainCanvas.musicOn = true;
        playMidi(midiTrack,-1);
      } else if ((MainCanvas.pressedKeys & 0x10000) != 0) {
        if (MainCanvas.musicOn) {
          MainCanvas.musicOn = false;
          stopMusic();
        }
      } else return;
      finished = true;
      return;
    }
  }
}
