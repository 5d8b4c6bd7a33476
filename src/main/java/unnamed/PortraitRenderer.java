package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing a character portrait: frame frame from a strip of square frames (side = image height).
 */
public final class PortraitRenderer {

	private PortraitRenderer() {
	}

	/** Draw portrait frame frame so that the bottom middle of the frame is at (x, y). */
	public static void draw(Image portrait, int frame, int x, int y, Graphics g) {
		int size = portrait.getHeight();
		int frames = Math.max(1, portrait.getWidth() / size);
		int sx = (frame % frames) * size;
		ImageCache.drawRegion(portrait, g, sx, 0, size, size, x - size / 2, y - size);
	}
}
