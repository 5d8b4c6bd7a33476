package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Заявка игрока на бирже слитков: номер, количество, цена, состояние и время изменения. Строка
 * таблицы LotList со столбцами «Тип», «Цена», «Количество».
 */
public final class Order implements Row {

	/** Номер заявки. */
	public final long id;
	/** Количество. */
	public final int count;
	/** Цена. */
	public final int price;
	/** Время последнего изменения. */
	public final int changed;
	/** Состояние: 1 отменена, 2 исполнена частично, 3 исполнена полностью. */
	public final byte status;
	/** Оставшееся время заявки. */
	public final byte countdown;
	/** Тип заявки. */
	public final String name;

	/** Заявка с полями, как их присылает сервер. */
	public Order(long seq, int count, int price, int time, byte state, byte countdown, String name) {
		this.id = seq;
		this.count = count;
		this.price = price;
		this.changed = time;
		this.status = state;
		this.countdown = countdown;
		this.name = name;
	}

	/** Выбор заявки ничего не открывает: команды берутся из меню окна. */
	public final void update(Window parent) {
	}

	/** Нарисовать тип, цену и количество в трёх равных столбцах. */
	public final void paint(Graphics g, int x, int y, int width, int height, boolean focused) {
		g.setClip(x, y, width, height);
		if (focused) {
			g.setColor(0xa08f8d);
			g.fillRect(x, y, width, height);
		}
		int column = width / 3;
		int textY = y + (height - Fonts.lineHeight) / 2;
		g.setColor(0xffffff);
		g.drawString(name == null ? "" : name, x + 6, textY, Graphics.LEFT | Graphics.TOP);
		g.drawString(Integer.toString(price), x + column * 2 - 4, textY, Graphics.RIGHT | Graphics.TOP);
		g.drawString(Integer.toString(count), x + width - 4, textY, Graphics.RIGHT | Graphics.TOP);
	}
}
