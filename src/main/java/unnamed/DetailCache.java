package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Two roles. The static table cache holds details and icons received from the server per catalog
 * object (ItemTemplate, event row etc.): it decides whether details must be requested. An instance
 * is a window's detail panel: in mode 0 a hint next to a row (text), in mode 1 the description
 * of the selected object.
 */
public final class DetailCache {

	/** Details and icons per catalog object. */
	public static final Hashtable cache = new Hashtable();

	/**
	 * The panel shown last and the window it is drawn over: the first top window painted after the show that is the
	 * top window of the show's time or one under it (a panel filled while a window is being built stays off).
	 */
	private static DetailCache shown;
	private static Window owner;
	/** The top window painted last, and that window when the panel was shown. */
	private static Window lastTop;
	private static Window shownOn;

	private int mode;
	private Object object;
	private ListRow anchor;
	private String[] lines;
	private int color = 0xffffff;
	private int focusRow;
	private final Hashtable rowTexts = new Hashtable();

	/** Empty panel in mode 0. */
	public DetailCache() {
	}

	/** Mode: 0 = text next to a row, 1 = object details. */
	public final int getMode() {
		return mode;
	}

	/** Change the mode; shown content is reset. */
	public final void setMode(int mode) {
		this.mode = mode;
		clear();
	}

	/** Show the details of an object (null = nothing). */
	public final void showObject(Object object) {
		this.object = object;
		setShown();
	}

	/** Object whose details are shown, or null. */
	public final Object getObject() {
		return object;
	}

	/** Show one line of text next to rectangle anchor (null = hide). */
	public final void showRow(ListRow anchor, String text, int rgb) {
		show(anchor, text == null ? null : TextUtils.split(text, "\n"), rgb);
	}

	/** Show several lines of text next to rectangle anchor (null = hide). */
	public final void show(ListRow anchor, String[] lines, int rgb) {
		this.anchor = anchor;
		this.lines = lines;
		this.color = rgb;
		setShown();
	}

	private void setShown() {
		shown = this;
		owner = null;
		shownOn = lastTop;
	}

	/** Draws the shown panel over the top window w of the chain (Window.paint calls it, in w's coordinates). */
	static void paintOn(Window w, Graphics g) {
		lastTop = w;
		for (Window d = shownOn; owner == null && d != null; d = d.getParentDialog()) {
			if (d == w) {
				owner = w;
			}
		}
		if (shown != null && owner == w) {
			shown.paint(g);
		}
	}

	/** Table row next to which the row text is shown. */
	public final void setFocusRow(int row) {
		this.focusRow = row;
		String text = (String) rowTexts.get(new Integer(row));
		this.lines = text == null ? null : new String[] {text};
	}

	/** Hide what is shown. */
	public final void clear() {
		this.object = null;
		this.anchor = null;
		this.lines = null;
		if (shown == this) {
			shown = null;
		}
	}

	/**
	 * Draw the panel: text below rectangle anchor (or above it if there is not enough room
	 * below), and in mode 1 the object's name and description from the item database.
	 */
	public final void paint(Graphics g) {
		String[] text = lines;
		if (mode == 1 && object instanceof ItemTemplate) {
			ItemTemplate item = (ItemTemplate) object;
			text = new String[] {item.getName(), item.getDescription()};
		}
		if (text == null || text.length == 0) {
			return;
		}
		int w = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null) {
				w = Math.max(w, Fonts.font.stringWidth(text[i]));
			}
		}
		w += 8;
		int h = text.length * Fonts.lineHeight + 6;
		int x = 4;
		int y = 4;
		if (anchor != null) {
			x = anchor.getX();
			y = anchor.getY() + anchor.getHeight();
			int clipBottom = g.getClipY() + g.getClipHeight();
			if (y + h > clipBottom) {
				y = anchor.getY() - h;
			}
		}
		g.setColor(0x202020);
		g.fillRect(x, y, w, h);
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
		g.setFont(Fonts.font);
		g.setColor(color);
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null) {
				g.drawString(text[i], x + 4, y + 3 + i * Fonts.lineHeight, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
