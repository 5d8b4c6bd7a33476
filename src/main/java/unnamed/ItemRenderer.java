package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Рисование портрета персонажа: кадр frame из полосы квадратных кадров (сторона — высота картинки).
 */
public final class ItemRenderer {

	private ItemRenderer() {
	}

	/** Нарисовать кадр frame портрета так, что середина низа кадра в точке (x, y). */
	public static void draw(Image portrait, int frame, int x, int y, Graphics g) {
		int size = portrait.getHeight();
		int frames = Math.max(1, portrait.getWidth() / size);
		int sx = (frame % frames) * size;
		ImageCache.drawRegion(portrait, g, sx, 0, size, size, x - size / 2, y - size);
	}
}
