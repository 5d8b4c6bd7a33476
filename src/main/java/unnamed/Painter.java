package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the background and border of one style and decoration state.
 */
public final class Painter {

	/** Fill color, -1 = no fill. */
	private final int fill;
	/** Border color, -1 = no border. */
	private final int border;

	public Painter(int fill, int border) {
		this.fill = fill;
		this.border = border;
	}

	/**
	 * Draws the border to the component size (in its coordinates).
	 */
	public final void draw(Component c, Graphics g) {
		draw(0, 0, c.getWidth(), c.getHeight(), g);
	}

	/**
	 * Draws the border in a rectangle.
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
				// cut corners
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
