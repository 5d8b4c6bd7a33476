package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Рисует фон и рамку одного стиля и состояния оформления.
 */
public final class Painter {

	/** Цвет заливки, -1 - без заливки. */
	private final int fill;
	/** Цвет рамки, -1 - без рамки. */
	private final int border;

	public Painter(int fill, int border) {
		this.fill = fill;
		this.border = border;
	}

	/**
	 * Рисует рамку по размеру компонента (в его координатах).
	 */
	public final void draw(Component c, Graphics g) {
		draw(0, 0, c.getWidth(), c.getHeight(), g);
	}

	/**
	 * Рисует рамку в прямоугольнике.
	 */
	public final void draw(int x, int y, int w, int h, Graphics g) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int old = g.getColor();
		if (fill >= 0) {
			g.setColor(fill);
			g.fillRect(x, y, w, h);
		}
		if (border >= 0) {
			g.setColor(border);
			g.drawRect(x, y, w - 1, h - 1);
			if (w > 6 && h > 6) {
				// срезанные углы
				g.setColor(fill >= 0 ? fill : 0);
				g.drawLine(x, y, x, y);
				g.drawLine(x + w - 1, y, x + w - 1, y);
				g.drawLine(x, y + h - 1, x, y + h - 1);
				g.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 1);
			}
		}
		g.setColor(old);
	}
}
