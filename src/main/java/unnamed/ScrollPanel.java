package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable component that draws its own content (paintContent).
 */
public abstract class ScrollPanel extends ScrollArea {

	/** Start of the area on screen at the last paint. */
	protected int originX;
	protected int originY;

	public ScrollPanel() {
	}

	public ScrollPanel(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	protected final void paint(Graphics g, Window window) {
		originX = g.getTranslateX();
		originY = g.getTranslateY();
		paintContent(g, window);
	}

	/**
	 * Draws the content; applies the scroll offset (x, y) itself.
	 */
	protected abstract void paintContent(Graphics g, Window window);
}
