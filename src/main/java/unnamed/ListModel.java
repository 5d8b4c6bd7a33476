package unnamed;

import javax.microedition.lcdui.Image;

/**
 * How to draw a list element: icon, text, color and style.
 */
public interface ListModel {

	/** Element icon or null. */
	Image getIcon(Object item);

	/** Element text. */
	String getItemText(Object item);

	/** Text color, 0 = default color. */
	int getColor(Object item);

}
