/*
 * Holds rows of string cells in one vector and a matching per-cell color array in another, keeping
 * both at the same index. After each change the rows are copied into the inherited rows array,
 * which the base selector uses. Painting draws an optional header strip, then each row's cells
 * left to right, each clipped to its column width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Table of multi-column rows with a header, cell colors and row selection.
 */
public final class ColumnTable extends ItemSelector {

	private final int[] columnWidths;
	private String[] headers;
	private final Vector cells = new Vector();
	private final Vector colors = new Vector();
	private int actionId;

	/**
	 * Table with visibleRows rows.
	 */
	public ColumnTable(int visibleRows, int x, int y, int width, int height, TableListener owner, int columns, int[] columnWidths) {
		super(x, y, width, height);
		this.columnWidths = widths(columns, columnWidths, width);
		this.tableListener = owner;
	}

	/**
	 * Table with columns columns; numbered - the first column is narrow (number).
	 */
	public ColumnTable(boolean numbered, int columns, int x, int y, int width, int height, TableListener owner, int[] columnWidths) {
		super(x, y, width, height);
		this.columnWidths = widths(columns, columnWidths, width);
		this.tableListener = owner;
	}

	/**
	 * Caller widths win whenever non-empty, whatever the column count; otherwise the width is
	 * split evenly, e.g. 3 columns of width 100 give 33 each (99 in all), and 0 columns gives one
	 * full-width column.
	 */
	private static int[] widths(int columns, int[] given, int width) {
		if (given != null && given.length > 0) {
			return given;
		}
		int[] w = new int[columns < 1 ? 1 : columns];
		for (int i = 0; i < w.length; i++) {
			w[i] = width / w.length;
		}
		return w;
	}

	/** Column headers. */
	public final void setHeaders(String[] headers) {
		this.headers = headers;
	}

	/** Add a row of cells. */
	public final void addRow(String[] row) {
		cells.addElement(row);
		// The color array has one zero per cell, so a new row starts in the default color.
		colors.addElement(new int[row.length]);
		syncRows();
	}

	/** Remove all rows. */
	public final void clear() {
		cells.removeAllElements();
		colors.removeAllElements();
		syncRows();
		// Selection and scroll are reset by hand, because copying the rows does not touch them.
		selectedIndex = 0;
		top = 0;
	}

	/**
	 * Rows must be copied again after any change to cells; until then the base class still sees
	 * the old rows.
	 */
	private void syncRows() {
		Object[] r = new Object[cells.size()];
		cells.copyInto(r);
		rows = r;
	}

	public final void refresh() {
		syncRows();
	}

	/** Cell text color. */
	public final void setCellColor(int row, int column, int rgb) {
		if (row >= 0 && row < colors.size()) {
			int[] c = (int[]) colors.elementAt(row);
			if (column >= 0 && column < c.length) {
				c[column] = rgb;
			}
		}
	}

	/** Cells of the selected row. */
	public final String[] getCells() {
		return (String[]) getRowItem(selectedIndex);
	}

	/** Rectangle of row index inside the table. */
	public final ListRow getRowAt(int index) {
		// Rows scrolled above top get a y above the body, e.g. rowHeight 12, header shown, top 2,
		// index 5 gives getY()+12+36.
		return new ListRow(getX(), getY() + getHeaderHeight() + (index - top) * rowHeight, getWidth(), rowHeight);
	}

	public final void setActionId(int id) {
		actionId = id;
	}

	public final int getActionId() {
		return actionId;
	}

	protected int getHeaderHeight() {
		return headers == null ? 0 : rowHeight;
	}

	protected void paint(Graphics g, Window window) {
		if (headers != null) {
			g.setColor(0x3c2d1e);
			g.fillRect(0, 0, getWidth(), rowHeight);
			g.setFont(Fonts.font);
			g.setColor(0xffd800);
			int x = 0;
			for (int i = 0; i < headers.length && i < columnWidths.length; i++) {
				g.drawString(headers[i], x + 2, (rowHeight - Fonts.font.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
				x += columnWidths[i];
			}
		}
		super.paint(g, window);
	}

	protected void paintRow(Graphics g, int i, int x, int y, int w, int h, boolean selected, boolean focused) {
		if (selected) {
			Theme.getInstance().getPainter(0, 0, focused ? 1 : 0).draw(x, y, w, h, g);
		}
		String[] row = (String[]) rows[i];
		int[] c = (int[]) colors.elementAt(i);
		g.setFont(Fonts.font);
		int cx = x;
		// The clip is saved first because clipRect only narrows it, so each column is restored to
		// the full clip before the next.
		int cy = g.getClipY(), ch = g.getClipHeight(), ccx = g.getClipX(), ccw = g.getClipWidth();
		for (int k = 0; k < row.length && k < columnWidths.length; k++) {
			// A stored color of 0 means "unset" and falls back to white.
			g.setColor(c[k] != 0 ? c[k] : 0xffffff);
			g.clipRect(cx, y, columnWidths[k], h);
			g.drawString(row[k] == null ? "" : row[k], cx + 2, y + ((h - Fonts.font.getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
			g.setClip(ccx, cy, ccw, ch);
			cx += columnWidths[k];
		}
	}
}
