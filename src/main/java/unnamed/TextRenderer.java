package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text font and color: measures and draws strings, including as a marquee.
 */
public final class TextRenderer {

	private final int color;
	private final Font font;

	/** Pause (in frames) before the marquee starts scrolling. */
	private static final int PAUSE = 10;

	/** Shared frame counter of marquees. */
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

	/**
	 * Draws a string in a rectangle; anchor - Graphics bits (LEFT/HCENTER/RIGHT,
	 * TOP/VCENTER/BOTTOM) relative to the rectangle.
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
	 * Draws a string; if it is wider than w, scrolls it (marquee) and returns the next
	 * offset to pass on the next paint.
	 */
	public final int drawScrolling(Graphics g, String s, int x, int y, int w, int h, int anchor, int offset) {
		if (s == null) {
			return offset;
		}
		g.setFont(font);
		g.setColor(color);
		return scroll(g, s, x, y, w, h, anchor, offset, font);
	}

	/**
	 * Marquee with the current Graphics font and color; returns the next offset.
	 */
	public static int drawScrollingText(Graphics g, String s, int x, int y, int w, int h, int anchor, int offset) {
		if (s == null) {
			return offset;
		}
		return scroll(g, s, x, y, w, h, anchor, offset, g.getFont());
	}

	/**
	 * Reset the shared marquee counter.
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
