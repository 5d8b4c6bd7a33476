package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid of item cells from a store with a popup action menu. Labels, availability and
 * the cell's item come from ItemGridListener, which is also told the chosen action.
 */
public final class ActionMenu extends Component implements ActionListener {

	/** Cell size. */
	private static final int CELL = 22;

	/** Actions for a plain item (when commands is not set). */
	public String[] labels;
	/** Actions for equipment (MaterialItem). */
	public String[] hints;
	/** Actions for a usable item (UsableItem). */
	public String[] items;
	/** Actions for a plain item set by a window, used in place of labels. */
	public String[] commands;
	/** Whether the grid accepts input. */
	public boolean enabled = true;
	/** Whether to show the description line of the selected cell. */
	public boolean showHeader = true;

	private Object container;
	private final ItemGridListener listener;
	private int cursor;
	private int columns;
	private int spacing = 2;
	private int padding;
	private int mode;
	private int style;
	private Window menu;

	public ActionMenu(Object container, String[] labels, ItemGridListener listener) {
		this(container, labels, null, null, listener);
	}

	public ActionMenu(Object container, String[] labels, String[] hints, String[] items, ItemGridListener listener) {
		this.container = container;
		this.labels = labels;
		this.hints = hints;
		this.items = items;
		this.listener = listener;
		setWidth(CELL * 6 + spacing * 5);
		setHeight(CELL + Fonts.lineHeight + 2);
	}

	/**
	 * Store cells: a ListCell[] array or an ItemSource (getItems(null)).
	 */
	public final ListCell[] getItems() {
		Object c = container;
		if (c instanceof ListCell[]) {
			return (ListCell[]) c;
		}
		if (c instanceof ItemSource) {
			Object[] o = ((ItemSource) c).getItems(null);
			if (o == null) {
				return new ListCell[0];
			}
			ListCell[] cells = new ListCell[o.length];
			for (int i = 0; i < o.length; i++) {
				cells[i] = (ListCell) o[i];
			}
			return cells;
		}
		return new ListCell[0];
	}

	/** Change the store. */
	public final void setItems(Object container) {
		this.container = container;
		refresh();
	}

	public final void setColumns(int columns) {
		this.columns = columns;
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public final void setPadding(int padding) {
		this.padding = padding;
	}

	/** Sizes the grid's height to the room given (KnapsackWindow: down to its button bar). */
	public final void setGridHeight(int height) {
		setHeight(height);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public final void setStyle(int style) {
		this.style = style;
	}

	/** Number of grid columns. */
	private int getColumns() {
		if (columns > 0) {
			return columns;
		}
		int c = (getWidth() - padding + spacing) / (CELL + spacing);
		return c < 1 ? 1 : c;
	}

	public final int getCursor() {
		return cursor;
	}

	/** Slot (list index) of the item under the cursor, -1 = empty (KnapsackWindow sends it as listIndex). */
	public final int getSelectedId() {
		ListCell[] cells = getItems();
		return cursor < cells.length && cells[cursor] != null && cells[cursor].id != -1L ? cursor : -1;
	}

	/** Cursor to the start, close the menu. */
	public final void reset() {
		cursor = 0;
		closeMenu();
	}

	/** Reload the cells (cursor stays in range). */
	public final void refresh() {
		int n = getItems().length;
		if (cursor >= n) {
			cursor = n > 0 ? n - 1 : 0;
		}
	}

	public final boolean isFocusable() {
		return enabled;
	}

	/** Close the action menu if open. */
	public final void close() {
		closeMenu();
	}

	private void closeMenu() {
		if (menu != null) {
			Window w = menu.getParentDialog();
			if (w != null) {
				w.closeDialog();
			}
			menu = null;
		}
	}

	/**
	 * Open the action menu for the cell under the cursor (if there is one action, run it at once).
	 */
	public final void activate() {
		ListCell[] cells = getItems();
		if (!enabled || cursor >= cells.length) {
			return;
		}
		ListCell cell = cells[cursor];
		String[] actions;
		// The three arrays are the callers' menus by item kind: plain items (labels, or commands once a
		// window sets them), equipment (hints) and usable items (items), as KnapsackWindow lists them.
		ItemTemplate found = cell == null || cell.id == -1 ? null : Database.instance.find(cell.id);
		if (found instanceof MaterialItem && hints != null) {
			actions = hints;
		} else if (found instanceof UsableItem && items != null) {
			actions = items;
		} else {
			actions = commands != null ? commands : labels;
		}
		if (actions == null || actions.length == 0) {
			return;
		}
		if (actions.length == 1) {
			listener.onItemAction(this, cursor, actions[0]);
			return;
		}
		menu = UiDraw.createListMenu(actions, 0, this, true);
		Window w = getWindow();
		if (w != null) {
			w.openDialog(menu);
		}
	}

	/**
	 * Show the description of the cell under the cursor.
	 */
	public final void showInfo() {
		ListCell[] cells = getItems();
		if (cursor < cells.length && cells[cursor] != null && cells[cursor].id != -1) {
			// selectItem gives the object to describe (and asks the server for details it lacks).
			Object picked = listener.selectItem(cells[cursor]);
			String text = listener.getItemText(cells[cursor]);
			if (text == null && picked instanceof ItemTemplate) {
				text = ((ItemTemplate) picked).getName() + "\n" + ((ItemTemplate) picked).getDescription();
			}
			if (text != null && getWindow() != null) {
				getWindow().openDialog(new AlertWindow(text, true));
			}
		}
	}

	/**
	 * Popup menu response.
	 */
	public final void onAction(Component c) {
		if (c instanceof ChoiceList) {
			ChoiceList choice = (ChoiceList) c;
			String label = choice.getItemText(choice.getSelectedIndex());
			// The menu stays open under the listener: it closes it (reset/close/closeDialog), replaces it
			// (replaceDialog) or opens its answer on it (ShopWindow's refusal on childDialog).
			listener.onItemAction(this, cursor, label);
		} else {
			closeMenu();
		}
	}

	protected final boolean onKey(long event, int action) {
		if (!enabled) {
			return false;
		}
		int count = (int) (event >> 32);
		int n = getItems().length;
		int cols = getColumns();
		int next = cursor;
		switch (action) {
		case Canvas.LEFT:
			if (cursor % cols == 0) {
				return false;
			}
			next = cursor - 1;
			break;
		case Canvas.RIGHT:
			if (cursor % cols == cols - 1 || cursor + 1 >= n) {
				return false;
			}
			next = cursor + 1;
			break;
		case Canvas.UP:
			if (cursor - cols < 0) {
				return false;
			}
			next = cursor - cols;
			break;
		case Canvas.DOWN:
			if (cursor + cols >= n) {
				return false;
			}
			next = cursor + cols;
			break;
		case Canvas.FIRE:
			if (count == 0) {
				activate();
			}
			return true;
		default:
			return false;
		}
		if (count > 0) {
			cursor = next;
		}
		return true;
	}

	public final boolean onPointerMoved(int px, int py) {
		int i = cellAt(px, py);
		if (i >= 0) {
			cursor = i;
		}
		return true;
	}

	public final boolean onPointerPressed(int px, int py) {
		if (cellAt(px, py) == cursor) {
			activate();
		}
		return true;
	}

	private int cellAt(int px, int py) {
		int cols = getColumns();
		int c = (px - padding) / (CELL + spacing);
		int r = py / (CELL + spacing);
		int i = r * cols + c;
		return c >= 0 && c < cols && r >= 0 && i < getItems().length ? i : -1;
	}

	protected final void paint(Graphics g, Window window) {
		ListCell[] cells = getItems();
		int cols = getColumns();
		boolean focused = window.getFocus() == this;
		int rows = (cells.length + cols - 1) / cols;
		for (int i = 0; i < cells.length; i++) {
			int cx = padding + (i % cols) * (CELL + spacing) + CELL / 2;
			int cy = (i / cols) * (CELL + spacing) + CELL / 2;
			ListCell cell = cells[i];
			boolean full = cell != null && cell.id != -1;
			boolean usable = full && listener.isSelectable(cell);
			UiDraw.drawFrame(g, cx, cy, cell != null && cell.marked ? 0xffd800 : 0x8c6e46, style);
			if (full) {
				Image img = ImageCache.instance.getImage((int) cell.id);
				g.drawImage(img, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
				if (!usable) {
					g.drawImage(Icons.lockedOverlay, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (cell.count > 1) {
					g.setFont(Fonts.font);
					g.setColor(0xffffff);
					g.drawString(String.valueOf(cell.count), cx + CELL / 2 - 1, cy + CELL / 2, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			if (focused && i == cursor) {
				Icons.drawCursor(g, cx, cy);
			}
		}
		int textY = rows * (CELL + spacing);
		if (showHeader && focused && cursor < cells.length && cells[cursor] != null && cells[cursor].id != -1
				&& textY + Fonts.lineHeight <= getHeight()) {
			String text = listener.getItemText(cells[cursor]);
			if (text != null) {
				g.setFont(Fonts.font);
				g.setColor(0xffffff);
				g.drawString(text, padding, textY, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
