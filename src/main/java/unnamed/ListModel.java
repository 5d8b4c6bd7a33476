package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Как рисовать элемент списка: значок, текст, цвет и стиль.
 */
public interface ListModel {

	/** Значок элемента или null. */
	Image getIcon(Object item);

	/** Текст элемента. */
	String getItemText(Object item);

	/** Цвет текста, 0 - цвет по умолчанию. */
	int getColor(Object item);

	/** Стиль элемента, 0 - обычный. */
	int getStyle(Object item);
}
