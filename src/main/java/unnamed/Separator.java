package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal line across the whole window width.
 */
public final class Separator extends Component {

	private static final int THICKNESS = 3;

	public Separator(int y, int width) {
		super(0, y, width, THICKNESS);
	}

	/** Line thickness (gap between blocks). */
	public final int getThickness() {
		return THICKNESS;
	}

	protected final void paint(Graphics g, Window window) {
		g.setColor(0x5a4630);
		g.drawLine(2, 0, getWidth() - 3, 0);
		g.setColor(0x8c6e46);
		g.drawLine(1, 1, getWidth() - 2, 1);
		g.setColor(0x2a1f14);
		g.drawLine(2, 2, getWidth() - 3, 2);
	}
}
