package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shared interface images (cursor, arrows, digits, frames, smileys, portraits). The art is
 * missing, so each is a blank (transparent) placeholder of the size the code lays out for.
 */
public final class Icons {

	private Icons() {
	}

	/** The images are loaded. */
	public static boolean enabled = true;

	/** The selection cursor (22x22). */
	public static final Image cursorImage = blank(22, 22);
	public static final Image cursor = cursorImage;
	/** The left arrow (the right one is mirrored). */
	public static final Image arrowImage = blank(6, 9);
	/** A coin. */
	public static final Image coinImage = blank(9, 9);
	/** A strip of the digits 0-9, 3 pixels wide and 6 high each. */
	public static final Image digits = blank(30, 6);
	/** Ten keys 0-9 side by side. */
	public static final Image digitKeys = blank(160, 16);
	/** The frame of a hero slot. */
	public static final Image heroFrame = blank(60, 30);
	/** A map tile, 18x18. */
	public static final Image tile = blank(18, 18);
	/** The shade over an unavailable skill. */
	public static final Image lockedOverlay = blank(18, 18);
	/** The icons of the first and second hotkey rows. */
	public static final Image firstRowIcon = blank(8, 8);
	public static final Image secondRowIcon = blank(8, 8);

	/** The numbers of the chat smileys. */
	public static final int[] smileys = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	/** The numbers of the images put into messages ("/NN"). */
	public static final int[] imageIds = smileys;
	/** The portrait numbers [race][class]: race 0 (neutral) and the four races (1 = raceNames[0], ...). */
	public static final int[][] portraitIds = { { 100, 101, 102, 103, 104 }, { 110, 111, 112, 113, 114 },
			{ 120, 121, 122, 123, 124 }, { 130, 131, 132, 133, 134 }, { 140, 141, 142, 143, 144 } };

	/** The default map tile set. */
	public static final Image[] defaultSet = { tile };

	private static final Hashtable cache = new Hashtable();

	/**
	 * Gets the image with the given number: a smiley (0-99, 12x12) or a portrait (100 and up, 24x24).
	 */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image img = (Image) cache.get(key);
		if (img == null) {
			img = id < 100 ? blank(12, 12) : blank(24, 24);
			cache.put(key, img);
		}
		return img;
	}

	/**
	 * Draws the selection cursor centred on (x, y).
	 */
	public static void drawCursor(Graphics g, int x, int y) {
		g.drawImage(cursorImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	private static Image blank(int w, int h) {
		return Image.createRGBImage(new int[w * h], w, h, true);
	}
}
