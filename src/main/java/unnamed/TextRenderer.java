package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Шрифт и цвет текста: измеряет и рисует строки, в том числе бегущей строкой.
 */
public final class TextRenderer {

	private final int color;
	private final Font font;

	/** Пауза (в кадрах) перед началом прокрутки бегущей строки. */
	private static final int PAUSE = 10;

	/** Общий счётчик кадров бегущих строк. */
	private static int frame;

	public TextRenderer(int color, Font font) {
		this.color = color;
		this.font = font;
	}

	public final int measureWidth(String s) {
		return s == null ? 0 : font.stringWidth(s);
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final Font getFont() {
		return font;
	}

	/**
	 * Рисует строку в прямоугольнике; anchor - биты Graphics (LEFT/HCENTER/RIGHT,
	 * TOP/VCENTER/BOTTOM) относительно прямоугольника.
	 */
	public final void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
		if (s == null) {
			return;
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, alignX(s, x, w, anchor, font), alignY(y, h, anchor, font), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Рисует строку; если она шире w, прокручивает её (бегущая строка) и возвращает следующее
	 * смещение, которое нужно передать при следующей отрисовке.
	 */
	public final int drawWrapped(Graphics g, String s, int x, int y, int w, int h, int anchor, int offset) {
		if (s == null) {
			return offset;
		}
		g.setFont(font);
		g.setColor(color);
		return scroll(g, s, x, y, w, h, anchor, offset, font);
	}

	/**
	 * Бегущая строка текущим шрифтом и цветом Graphics; возвращает следующее смещение.
	 */
	public static int drawScrollingText(Graphics g, String s, int x, int y, int w, int h, int anchor, int offset) {
		if (s == null) {
			return offset;
		}
		return scroll(g, s, x, y, w, h, anchor, offset, g.getFont());
	}

	/**
	 * Сбросить общий счётчик бегущих строк.
	 */
	public static void reset() {
		frame = 0;
	}

	private static int scroll(Graphics g, String s, int x, int y, int w, int h, int anchor, int offset, Font f) {
		frame++;
		int sw = f.stringWidth(s);
		int ty = alignY(y, h, anchor, f);
		if (sw <= w) {
			g.drawString(s, alignX(s, x, w, anchor, f), ty, Graphics.TOP | Graphics.LEFT);
			return offset;
		}
		int shift = offset - PAUSE;
		if (shift < 0) {
			shift = 0;
		}
		if (shift > sw - w + PAUSE) {
			offset = 0;
			shift = 0;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawString(s, x - shift, ty, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
		return offset + 1;
	}

	private static int alignX(String s, int x, int w, int anchor, Font f) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return x + ((w - f.stringWidth(s)) >> 1);
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			return x + w - f.stringWidth(s);
		}
		return x;
	}

	private static int alignY(int y, int h, int anchor, Font f) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y + ((h - f.getHeight()) >> 1);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y + h - f.getHeight();
		}
		return y;
	}
}
