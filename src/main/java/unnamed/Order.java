package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Player order on the ingot exchange: number, count, price, state and change time. Row
 * of a LotList table with columns «Тип», «Цена», «Количество».
 */
public final class Order implements Row {

	/** Order number. */
	public final long id;
	/** Count. */
	public final int count;
	/** Price. */
	public final int price;
	/** Time of the last change. */
	public final int changed;
	/** State: 1 cancelled, 2 partly filled, 3 fully filled. */
	public final byte status;
	/** Remaining order time. */
	public final byte countdown;
	/** Order type. */
	public final String name;

	/** Order with fields as the server sends them. */
	public Order(long id, int count, int price, int changed, byte status, byte countdown, String name) {
		this.id = id;
		this.count = count;
		this.price = price;
		this.changed = changed;
		this.status = status;
		this.countdown = countdown;
		this.name = name;
	}

	/** Selecting an order opens nothing: commands come from the window menu. */
	public final void update(Window parent) {
	}

	/** Draw the type, price and count in three equal columns. */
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
