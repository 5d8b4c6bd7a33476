package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Строка таблицы LotList.
 */
public interface Row {

	/** Нарисовать строку; выбранная строка получает фон и прокрутку длинного текста. */
	void paint(Graphics g, int x, int y, int width, int height, boolean focused);

	/** Строка выбрана (FIRE) в окне parent. */
	void update(Window parent);
}
