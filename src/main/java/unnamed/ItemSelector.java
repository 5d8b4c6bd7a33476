package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable list of rows with selection. Rows come from a source (ItemSource) or are given
 * as an array; ListModel sets the row look; selection changes are reported to TableListener,
 * confirmation to ActionListener.
 */
public class ItemSelector extends Component {

	/** Text for an empty list. */
	public String emptyText = "";
	/** Whether rows can be selected (otherwise the list only displays). */
	public boolean selectable = true;
	/** Code of the last pressed key. */
	public int key;

	protected Object[] rows;
	protected int selectedIndex;
	/** First visible row. */
	protected int top;
	protected int rowHeight = Fonts.lineHeight + 4;

	private Object data;
	protected ItemSource source;
	protected ListModel model;
	protected ActionListener listener;
	protected TableListener tableListener;

	public ItemSelector(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/** Row source. */
	public final void setSource(ItemSource source) {
		this.source = source;
		refresh();
	}

	/** Row view. */
	public final void setModel(ListModel model) {
		this.model = model;
	}

	/** Row confirmation handler. */
	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/** Selection change handler. */
	public final void setTableListener(TableListener tableListener) {
		this.tableListener = tableListener;
	}

	/** Node whose rows are requested from the source. */
	public final void setData(Object data) {
		this.data = data;
		refresh();
	}

	/**
	 * Reload the rows; selection and scrolling go to the start.
	 */
	public void refresh() {
		if (source != null) {
			rows = source.getItems(data);
		} else {
			rows = null;
		}
		selectedIndex = 0;
		top = 0;
	}

	public final int getRowCount() {
		return rows == null ? 0 : rows.length;
	}

	public final Object getRowItem(int i) {
		return rows != null && i >= 0 && i < rows.length ? rows[i] : null;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final int getRowHeight() {
		return rowHeight;
	}

	/**
	 * Selected rows (empty if the list is empty).
	 */
	public final Vector getSelection() {
		Vector selection = new Vector();
		Object item = getRowItem(selectedIndex);
		if (item != null) {
			selection.addElement(item);
		}
		return selection;
	}

	/**
	 * Select a row and report the selection change.
	 */
	public final void select(int index) {
		if (index < 0 || index >= getRowCount()) {
			return;
		}
		selectedIndex = index;
		int visible = getVisibleRows();
		if (selectedIndex < top) {
			top = selectedIndex;
		} else if (visible > 0 && selectedIndex >= top + visible) {
			top = selectedIndex - visible + 1;
		}
		if (tableListener != null) {
			tableListener.onSelectionChanged(this, getSelection());
		}
	}

	/** How many rows fit. */
	protected int getVisibleRows() {
		return rowHeight > 0 ? Math.max(1, (getHeight() - getHeaderHeight()) / rowHeight) : 1;
	}

	/** Header height above the rows. */
	protected int getHeaderHeight() {
		return 0;
	}

	public boolean isFocusable() {
		return selectable;
	}

	/** Confirmation: notify the handler. */
	protected final void fire() {
		if (listener != null) {
			listener.onAction(this);
		}
	}

	protected boolean onKey(long event, int action) {
		key = (int) event;
		int count = (int) (event >> 32);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			if (count <= 0) {
				return true;
			}
			int n = getRowCount();
			if (action == Canvas.UP) {
				if (selectedIndex <= 0) {
					return false;
				}
				select(selectedIndex - 1);
			} else {
				if (selectedIndex >= n - 1) {
					return false;
				}
				select(selectedIndex + 1);
			}
			return true;
		}
		if (action == Canvas.FIRE || key == -6) {
			if (count == 0) {
				fire();
			}
			return true;
		}
		return false;
	}

	public boolean onPointerMoved(int px, int py) {
		int row = top + (py - getHeaderHeight()) / rowHeight;
		if (py >= getHeaderHeight() && row >= 0 && row < getRowCount() && row != selectedIndex) {
			select(row);
		}
		return true;
	}

	public boolean onPointerPressed(int px, int py) {
		int row = top + (py - getHeaderHeight()) / rowHeight;
		if (py >= getHeaderHeight() && row == selectedIndex && row < getRowCount()) {
			key = 0;
			fire();
		}
		return true;
	}

	public boolean onPointerDragged(int px, int py) {
		return true;
	}

	protected void paint(Graphics g, Window window) {
		int n = getRowCount();
		int w = getWidth();
		boolean focused = window.getFocus() == this;
		if (n == 0) {
			if (emptyText != null && emptyText.length() > 0) {
				Theme.getInstance().getFont(3).drawText(g, emptyText, 0, 0, w, getHeight(), Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		int y = getHeaderHeight();
		int visible = getVisibleRows();
		for (int i = top; i < n && i < top + visible; i++) {
			paintRow(g, i, 0, y, w - (n > visible ? 4 : 0), rowHeight, i == selectedIndex && selectable, focused);
			y += rowHeight;
		}
		if (n > visible) {
			int h = getHeight() - getHeaderHeight();
			g.setColor(0x504233);
			g.fillRect(w - 3, getHeaderHeight(), 3, h);
			g.setColor(0xb3b3b0);
			g.fillRect(w - 3, getHeaderHeight() + h * top / n, 3, Math.max(4, h * visible / n));
		}
	}

	/**
	 * Draws row i: icon, text and color come from ListModel.
	 */
	protected void paintRow(Graphics g, int i, int x, int y, int w, int h, boolean selected, boolean focused) {
		Object row = rows[i];
		if (selected) {
			Theme.getInstance().getPainter(0, 0, focused ? 1 : 0).draw(x, y, w, h, g);
		}
		int tx = x + 2;
		Image icon = model != null ? model.getIcon(row) : null;
		if (icon != null) {
			g.drawImage(icon, tx, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
			tx += icon.getWidth() + 2;
		}
		String text = model != null ? model.getItemText(row) : null;
		if (text == null) {
			text = row == null ? "" : row.toString();
		}
		int color = model != null ? model.getColor(row) : 0;
		g.setFont(Fonts.font);
		g.setColor(color != 0 ? color : 0xffffff);
		g.drawString(text, tx, y + ((h - Fonts.font.getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
	}
}
