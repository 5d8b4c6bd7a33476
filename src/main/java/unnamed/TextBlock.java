package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text wrapped to width, with color inserts [color=#rrggbb]...[/color],
 * page scrolling and a height that can follow the text.
 */
public final class TextBlock extends Component {

	private String text = "";
	private int color = 0xdac7b6;
	private int padding = 2;
	private boolean wrap = true;
	private boolean scrollable;
	private boolean expanded;
	private boolean autoScroll;
	private boolean selected;
	private ItemIcon icon;

	/** Lines after wrapping and their colors. */
	private final Vector lines = new Vector();
	private final Vector lineColors = new Vector();
	/** First visible line. */
	private int firstLine;
	/** Most height for a block whose height follows its text; 0 = the height stays as set. */
	private int maxHeight;

	/** Block of width width, height from the text. */
	public TextBlock(String text, int width, boolean wrap) {
		super(0, 0, width, 0);
		this.wrap = wrap;
		this.text = text == null ? "" : text;
		rebuild();
		setHeight(getPrefHeight());
	}

	public TextBlock(int width, int height) {
		super(0, 0, width, height);
	}

	/** Block of width width whose height follows its text, at most height. */
	public TextBlock(int width, int height, String text, int color) {
		super(0, 0, width, height);
		this.color = color;
		this.maxHeight = height;
		this.text = text == null ? "" : text;
		rebuild();
	}

	public final String getText() {
		return text;
	}

	/** Set the text (and wrap it). */
	public final void setText(String text) {
		this.text = text == null ? "" : text;
		firstLine = 0;
		rebuild();
	}

	/** Show text (same as setText). */
	public final void showText(String text) {
		setText(text);
	}

	/** Show an item description: its text and icon. */
	public final void showDetail(ItemIcon detail) {
		icon = detail;
		setText(detail == null ? "" : detail.getText());
	}

	/** Append text; \u2029 = end of paragraph. */
	public final void appendText(String more) {
		if (more == null) {
			return;
		}
		StringBuffer sb = new StringBuffer(text);
		for (int i = 0; i < more.length(); i++) {
			char c = more.charAt(i);
			sb.append(c == '\u2029' ? '\n' : c);
		}
		text = sb.toString();
		rebuild();
	}

	/** Clear the text and icon. */
	public final void clear() {
		icon = null;
		setText("");
	}

	/** Scroll to the start. */
	public final void reset() {
		firstLine = 0;
	}

	public final void setColor(int color) {
		this.color = color;
		rebuild();
	}

	public final void setPadding(int padding) {
		this.padding = padding;
		rebuild();
	}

	public final void setWrap(boolean wrap) {
		this.wrap = wrap;
		rebuild();
	}

	/** Whether the text can be scrolled (and focused). */
	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/** Same as setScrollable. */
	public final void setEnabled(boolean enabled) {
		this.scrollable = enabled;
	}

	/** Scroll to the end when text is added. */
	public final void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	/** Height follows the text. */
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
		if (expanded) {
			setHeight(getPrefHeight());
		}
	}

	/** Highlight with a background. */
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setIcon(ItemIcon icon) {
		this.icon = icon;
	}

	/** Give focus to this text. */
	public final void focus() {
		Window w = getWindow();
		if (w != null) {
			w.setFocus(this);
		}
	}

	public final boolean isFocusable() {
		return scrollable;
	}

	private int lineStep() {
		return Fonts.lineHeight + 1;
	}

	/** Height of the whole text. */
	public final int getPrefHeight() {
		int iconH = icon != null && icon.getImage() != null ? icon.getImage().getHeight() + 2 : 0;
		return lines.size() * lineStep() + (padding << 1) + iconH;
	}

	public final int getLineCount() {
		return lines.size();
	}

	/** How many lines are visible at once. */
	private int visibleLines() {
		return Math.max(1, (getHeight() - (padding << 1)) / lineStep());
	}

	public final int getPageCount() {
		int v = visibleLines();
		return Math.max(1, (lines.size() + v - 1) / v);
	}

	/** Next page (wrapping). */
	public final void nextPage() {
		firstLine += visibleLines();
		if (firstLine >= lines.size()) {
			firstLine = 0;
		}
	}

	/**
	 * Wrap the text to the width again.
	 */
	public final void rebuild() {
		lines.removeAllElements();
		lineColors.removeAllElements();
		int maxWidth = getWidth() - (padding << 1);
		int cur = color;
		StringBuffer line = new StringBuffer();
		int lineColor = cur;
		int i = 0;
		int n = text.length();
		while (i < n) {
			if (text.startsWith("[color=#", i) && i + 15 <= n && text.charAt(i + 14) == ']') {
				flush(line, lineColor);
				try {
					cur = Integer.parseInt(text.substring(i + 8, i + 14), 16);
				} catch (NumberFormatException e) {
					cur = color;
				}
				lineColor = cur;
				i += 15;
				continue;
			}
			if (text.startsWith("[/color]", i)) {
				flush(line, lineColor);
				cur = color;
				lineColor = cur;
				i += 8;
				continue;
			}
			char c = text.charAt(i++);
			if (c == '\n' || c == '\u2029') {
				lines.addElement(line.toString());
				lineColors.addElement(new Integer(lineColor));
				line.setLength(0);
				continue;
			}
			line.append(c);
			if (wrap && maxWidth > 0 && Fonts.font.stringWidth(line.toString()) > maxWidth) {
				String s = line.toString();
				int cut = s.lastIndexOf(' ');
				if (cut <= 0) {
					cut = s.length() - 1;
				}
				lines.addElement(s.substring(0, cut));
				lineColors.addElement(new Integer(lineColor));
				line.setLength(0);
				line.append(s.substring(s.charAt(cut) == ' ' ? cut + 1 : cut));
			}
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
			lineColors.addElement(new Integer(lineColor));
		}
		if (expanded) {
			setHeight(getPrefHeight());
		} else if (maxHeight > 0) {
			setHeight(Math.min(maxHeight, getPrefHeight()));
		}
		if (autoScroll) {
			firstLine = Math.max(0, lines.size() - visibleLines());
		}
	}

	/**
	 * Color change: the started line ends, the colored part starts on a new line.
	 */
	private void flush(StringBuffer line, int lineColor) {
		if (line.length() > 0) {
			lines.addElement(line.toString());
			lineColors.addElement(new Integer(lineColor));
			line.setLength(0);
		}
	}

	protected final boolean onKey(long event, int action) {
		if (!scrollable) {
			return false;
		}
		int keyState = (int) (event >> 32);
		if (action == Canvas.UP && firstLine > 0) {
			if (keyState > 0) {
				firstLine--;
			}
			return true;
		}
		if (action == Canvas.DOWN && firstLine + visibleLines() < lines.size()) {
			if (keyState > 0) {
				firstLine++;
			}
			return true;
		}
		if ((int) event == Canvas.KEY_POUND) {
			if (keyState == 0) {
				nextPage();
			}
			return true;
		}
		return false;
	}

	protected final void paint(Graphics g, Window window) {
		if (selected || (scrollable && window.getFocus() == this)) {
			Theme.getInstance().getPainter(window.getStyle(), 0, selected ? 1 : 0).draw(this, g);
		}
		int y = padding;
		if (icon != null && icon.getImage() != null) {
			g.drawImage(icon.getImage(), padding, y, Graphics.LEFT | Graphics.TOP);
			y += icon.getImage().getHeight() + 2;
		}
		g.setFont(Fonts.font);
		int step = lineStep();
		for (int i = firstLine; i < lines.size() && y + Fonts.lineHeight <= getHeight() + 1; i++) {
			g.setColor(((Integer) lineColors.elementAt(i)).intValue());
			g.drawString((String) lines.elementAt(i), padding, y, Graphics.LEFT | Graphics.TOP);
			y += step;
		}
		if (scrollable && lines.size() > visibleLines()) {
			int h = getHeight();
			g.setColor(0x504233);
			g.fillRect(getWidth() - 3, 0, 3, h);
			g.setColor(0xb3b3b0);
			g.fillRect(getWidth() - 3, h * firstLine / lines.size(), 3, Math.max(4, h * visibleLines() / lines.size()));
		}
	}
}
