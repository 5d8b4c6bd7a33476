package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Значок (картинка) с именем ресурса и необязательным кратким описанием.
 */
public final class ItemIcon {

	private final String name;
	private Image image;
	private String text;

	public ItemIcon(String name, Image image) {
		this.name = name;
		this.image = image;
	}

	public final String getName() {
		return name;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	/** Краткое описание, может быть null. */
	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
