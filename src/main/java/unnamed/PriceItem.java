package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PriceItem implements Row
{
	// whether this row is marked
	boolean selected = false;

	long sellPrice;

	long buyPrice;
	// the mode of this item:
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

		String buysell = mode == 0 ? "Продажа" : "Купить";
		g.drawString(buysell, 6, y + (height - Fonts.lineHeight) / 2, Graphics.LEFT|Graphics.TOP);
		String _sell = Long.toString(this.sellPrice);
		String _buy = Long.toString(this.buyPrice);

		Font font = g.getFont();
		int sbuy = font.stringWidth(buysell);
		int _pos = 6 + sbuy + 5;

		// Column width example: a row width of 120 and a label width of 40 give _pos 51 and _mw
		// (120-51-5)/2 = 32.
		int _mw = (width - _pos - 5) / 2;

		g.setClip(_pos, y, width - _pos, height);
		if ((font.stringWidth(_sell) < _mw) &&
			(font.stringWidth(_buy) < _mw)) {
			// both prices fit, so no scrolling is needed
			g.drawString(_sell, _pos + _mw, y + (height - Fonts.lineHeight) / 2, Graphics.RIGHT|Graphics.TOP);
			g.drawString(_buy, _pos + _mw + _mw, y + (height - Fonts.lineHeight) / 2, Graphics.RIGHT|Graphics.TOP);
			return;
		}

		// too long text, so we need text scrolling:

		String _text = new StringBuffer().append(_sell).append("  ").append(
			_buy).toString();

		if (focused) {
			// this label is selected, so we can move text
			scrollOffset = TextRenderer.drawScrollingText(g, _text, _pos, y+(height-Fonts.lineHeight)/2,
				_mw+_mw, Fonts.lineHeight, Graphics.LEFT|Graphics.TOP, scrollOffset);
		} else {
			// just draw
			g.drawString(_text, _pos, y+(height-Fonts.lineHeight)/2, Graphics.LEFT|Graphics.TOP);
		}
	}
}
