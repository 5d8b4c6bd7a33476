package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Icon (image) with a resource name and an optional short description.
 */
public final class ItemIcon {

	private final String name;
	private Image image;
	private String text;

	public ItemIcon(String name, Image image) {
		this.name = name;
		this.image = image;
	}

	public final Image getImage() {
		return image;
	}

	/** Short description, may be null. */
	public final String getText() {
		return text;
	}
}
