package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map entity that the map view draws each frame.
 */
public interface Renderable {
	/**
	 * Draws the entity; originX/originY is the map point at the screen's top-left corner.
	 */
	public void paint(Graphics g, int originX, int originY);
}
