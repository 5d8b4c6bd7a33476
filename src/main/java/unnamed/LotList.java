package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable table of Row rows with column headers, a selected row and
 * previous/next page marks. Row draws itself; selecting (FIRE) calls Row.update and
 * tells the owner onAction(this list).
 */
public final class LotList extends Component {

	/** Whether there is a next page. */
	public boolean hasNext;
	/** Whether there is a previous page. */
	public boolean hasPrevious;

	private final boolean showHeader;
	private final ActionListener owner;
	private final Vector rows = new Vector();
	private String[] columns;
	private int selected = -1;
	private int top;
	private int sortOrder;

	/** Table in rectangle (x, y, w, h); showHeader - draw the header row. */
	public LotList(boolean showHeader, int x, int y, int w, int h, ActionListener owner) {
		super(x, y, w, h);
		this.showHeader = showHeader;
		this.owner = owner;
	}

	/** Row height. */
	private static int rowHeight() {
		return Math.max(Fonts.rowHeight, 22);
	}

	/** Header row height (0 if there is none). */
	private int headerHeight() {
		return showHeader && columns != null ? Fonts.rowHeight : 0;
	}

	/** Column headers. */
	public final void setColumns(String[] columns) {
		this.columns = columns;
	}

	/** Add a row; the first added row becomes selected. */
	public final void addRow(Row row) {
		rows.addElement(row);
		if (selected < 0) {
			selected = 0;
		}
	}

	/** Remove all rows. */
	public final void removeAllRows() {
		rows.removeAllElements();
		selected = -1;
		top = 0;
	}

	/** Fix up selection and scrolling after the rows change. */
	public final void refresh() {
		if (selected >= rows.size()) {
			selected = rows.size() - 1;
		}
		if (selected < 0 && rows.size() > 0) {
			selected = 0;
		}
		scrollToSelected();
	}

	/** Number of rows. */
	public final int getRowCount() {
		return rows.size();
	}

	/** How many rows fit. */
	public final int getPageSize() {
		return Math.max(1, (getHeight() - headerHeight()) / rowHeight());
	}

	/** Sort order for the list request (0 = server order). */
	public final int getSortOrder() {
		return sortOrder;
	}

	/** Selected row or null. */
	public final Object getSelected() {
		return selected >= 0 && selected < rows.size() ? rows.elementAt(selected) : null;
	}

	/** Index of the selected row or -1. */
	public final int getSelectedIndex() {
		return selected;
	}

	/** Select row index. */
	public final void setSelectedIndex(int index) {
		if (index >= -1 && index < rows.size()) {
			selected = index;
			scrollToSelected();
		}
	}

	/** On-screen rectangle of row index (for popup details). */
	public final ListRow getRow(int index) {
		return new ListRow(getX(), getY() + headerHeight() + (index - top) * rowHeight(), getWidth(), rowHeight());
	}

	private void scrollToSelected() {
		int page = getPageSize();
		if (selected < top) {
			top = Math.max(0, selected);
		} else if (selected >= top + page) {
			top = selected - page + 1;
		}
	}

	/**
	 * The table is focusable while it has rows; a headerless one (the auction's lots, whose menu serves an empty page
	 * too) also when empty.
	 */
	public final boolean isFocusable() {
		return !rows.isEmpty() || columns == null;
	}

	/** Up/down move the selection (Up at the first row is handed on to move the focus), FIRE selects the row. */
	protected final boolean onKey(long event, int action) {
		boolean firstPress = (event >> 32) == 1L;
		switch (action) {
		case Canvas.UP:
			if (firstPress && selected <= 0) {
				return false;
			}
			if (firstPress) {
				selected--;
				scrollToSelected();
			}
			return true;
		case Canvas.DOWN:
			if (firstPress && selected < rows.size() - 1) {
				selected++;
				scrollToSelected();
			}
			return true;
		case Canvas.FIRE:
			if ((event >> 32) == 0L) {
				Object row = getSelected();
				if (row != null) {
					((Row) row).update(getWindow());
				}
				if (owner != null) {
					owner.onAction(this);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** A pointer press selects the row under it. */
	public final boolean onPointerPressed(int x, int y) {
		int index = top + (y - headerHeight()) / rowHeight();
		if (y >= headerHeight() && index >= 0 && index < rows.size()) {
			if (index == selected) {
				((Row) rows.elementAt(index)).update(getWindow());
				if (owner != null) {
					owner.onAction(this);
				}
			}
			selected = index;
			return true;
		}
		return false;
	}

	/** Draw the headers, visible rows and page marks. */
	protected final void paint(Graphics g, Window wnd) {
		int w = getWidth();
		int hh = headerHeight();
		g.setFont(Fonts.font);
		if (hh > 0) {
			int cw = w / columns.length;
			g.setColor(0xffcc00);
			for (int i = 0; i < columns.length; i++) {
				g.drawString(columns[i], 6 + i * cw, (hh - Fonts.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
			}
		}
		boolean focused = wnd != null && wnd.getFocus() == this;
		int rh = rowHeight();
		int page = getPageSize();
		for (int i = top; i < rows.size() && i < top + page; i++) {
			int y = hh + (i - top) * rh;
			((Row) rows.elementAt(i)).paint(g, 0, y, w, rh, focused && i == selected);
			g.setClip(0, 0, w, getHeight());
		}
		g.setColor(0xffffff);
		if (hasPrevious) {
			g.fillTriangle(w - 10, hh + 6, w - 14, hh + 12, w - 6, hh + 12);
		}
		if (hasNext) {
			int bottom = getHeight() - 2;
			g.fillTriangle(w - 10, bottom, w - 14, bottom - 6, w - 6, bottom - 6);
		}
	}
}
