package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Row of a LotList table.
 */
public interface Row {

	/** Draw the row; the selected row gets a background and long-text scrolling. */
	void paint(Graphics g, int x, int y, int width, int height, boolean focused);

	/** The row was selected (FIRE) in window parent. */
	void update(Window parent);
}
