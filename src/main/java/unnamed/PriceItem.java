package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PriceItem implements Row
{
	// whether this row is marked
	boolean selected = false;

	long sellPrice;

	long buyPrice;
	// 0 = sale row, otherwise purchase row
	private byte mode;
	// scroll offset of the price text
	private int scrollOffset = 30;

	public PriceItem(long sellPrice, long buyPrice, byte mode)
	{
		this.sellPrice = sellPrice;
		this.buyPrice = buyPrice;

		this.mode = mode;
	}

	public final void update(Window scrollPane)
	{
	}

	/**
	 * Draws the mode label, then the sell and buy prices right-aligned in two equal columns. If
	 * either price is too wide, both are joined into one string, which scrolls only while the row
	 * is focused.
	 */
	public final void paint(Graphics g, int deltaX, int y, int width, int height, boolean focused)
	{
		g.setClip(6, y, width, height);
		if (focused) {
			g.setColor(0xa08f8d);
			g.fillRect(1, y, width, height);
		}
		// check if selected
		g.setColor(selected ? 0xff00 : 0xffffff);

		String label = mode == 0 ? "Продажа" : "Купить";
		g.drawString(label, 6, y + (height - Fonts.lineHeight) / 2, Graphics.LEFT|Graphics.TOP);
		String sellText = Long.toString(this.sellPrice);
		String buyText = Long.toString(this.buyPrice);

		Font font = g.getFont();
		int labelWidth = font.stringWidth(label);
		int priceX = 6 + labelWidth + 5;

		// Column width example: a row width of 120 and a label width of 40 give priceX 51 and columnWidth
		// (120-51-5)/2 = 32.
		int columnWidth = (width - priceX - 5) / 2;

		g.setClip(priceX, y, width - priceX, height);
		if ((font.stringWidth(sellText) < columnWidth) &&
			(font.stringWidth(buyText) < columnWidth)) {
			// both prices fit, so no scrolling is needed
			g.drawString(sellText, priceX + columnWidth, y + (height - Fonts.lineHeight) / 2, Graphics.RIGHT|Graphics.TOP);
			g.drawString(buyText, priceX + columnWidth + columnWidth, y + (height - Fonts.lineHeight) / 2, Graphics.RIGHT|Graphics.TOP);
			return;
		}

		// too long text, so we need text scrolling:

		String bothText = new StringBuffer().append(sellText).append("  ").append(
			buyText).toString();

		if (focused) {
			// this label is selected, so we can move text
			scrollOffset = TextRenderer.drawScrollingText(g, bothText, priceX, y+(height-Fonts.lineHeight)/2,
				columnWidth+columnWidth, Fonts.lineHeight, Graphics.LEFT|Graphics.TOP, scrollOffset);
		} else {
			// just draw
			g.drawString(bothText, priceX, y+(height-Fonts.lineHeight)/2, Graphics.LEFT|Graphics.TOP);
		}
	}
}
