/*
 * Holds one fighter type's preview state: the hero image chosen by type, its frame, and its
 * particles and last spawn time, as public fields with no behaviour of their own.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The animated preview of one fighter type on the character select screen.
 */
public final class CharacterView {

	public int type;
	public int frame;
	public Image figureImage;
	public Image eyesImage = GameAssets.ballImage;
	public Image overlayImage = GameAssets.hero2CenterImage;
	public Image particleImage = GameUtils.loadImage("/particle.png");
	public Vector particles = new Vector();
	public long lastSpawnTime;

	public CharacterView(int type) {
		this.type = type;
		// Any type other than 0 or 1 gets hero image 2.
		figureImage = type == 0 ? GameAssets.heroImage0 : type == 1 ? GameAssets.heroImage1 : GameAssets.heroImage2;
	}
}
