/*
 * Shows a row of text items either stacked vertically (mode 0) or as equal-width tabs (mode 1),
 * keeping one selected index and a parallel availability flag per item. prepare sizes the
 * component from the items and optional caption, and is rerun whenever items are added. Keys and
 * pointer moves change the selection: a tab strip reports every change to its listener, while a
 * list reports only a confirmation on an available item. paint draws the highlight and text
 * through Theme painters using the window's style.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Choice of text items: a vertical list (menu, mode 0) or a tab strip (mode 1).
 * Unavailable items are drawn grey; confirmation and tab changes are reported to ActionListener.
 */
public final class ChoiceList extends Component {

	/** Kind: 0 - list, 1 - tabs. */
	private final int mode;
	/** Tag set by the creator (slot number, menu type etc.). */
	public int type;

	private String[] items;
	private boolean[] availableFlags;
	private int selectedIndex;
	private ActionListener listener;
	/**
	 * Wrapping applies only to key steps; selectNext and selectPrevious always wrap.
	 */
	private boolean circular = true;
	private boolean framed;
	private boolean showArrows = true;
	private boolean selectable = true;
	private boolean enabled = true;
	private String caption;

	/** Item height. */
	private final int itemHeight = Fonts.lineHeight + 6;

	/**
	 * Every item starts available, and the size is computed at once from the labels.
	 */
	public ChoiceList(int mode, int type, String[] labels) {
		this.mode = mode;
		this.type = type;
		this.items = labels == null ? new String[0] : labels;
		this.availableFlags = new boolean[items.length];
		for (int i = 0; i < availableFlags.length; i++) {
			availableFlags[i] = true;
		}
		prepare();
	}

	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Compute the size from the items (after setup).
	 */
	public final void prepare() {
		// A list is as wide as its widest text plus 24, at least 80, and prepare only ever widens
		// it. Height is one row per item plus a caption row plus 4; three items, no caption and a
		// row height of 18 give 58.
		if (mode == 0) {
			int w = caption == null ? 0 : Fonts.font.stringWidth(caption);
			for (int i = 0; i < items.length; i++) {
				w = Math.max(w, Fonts.font.stringWidth(items[i]));
			}
			w += 24;
			if (w < 80) {
				w = 80;
			}
			if (getWidth() < w) {
				setWidth(w);
			}
			setHeight(itemHeight * (items.length + (caption == null ? 0 : 1)) + 4);
		} else {
			// A tab strip keeps any width already set; otherwise each tab gets its text width plus
			// 12.
			if (getWidth() == 0) {
				int w = 0;
				for (int i = 0; i < items.length; i++) {
					w += Fonts.font.stringWidth(items[i]) + 12;
				}
				setWidth(w);
			}
			setHeight(itemHeight);
		}
	}

	/** Wrap from the last item to the first and back. */
	public final void setCircular(boolean circular) {
		this.circular = circular;
	}

	/** Draw a border around the list. */
	public final void setFramed(boolean framed) {
		this.framed = framed;
	}

	public final void setShowArrows(boolean show) {
		this.showArrows = show;
	}

	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** Whether choosing is enabled (otherwise drawn grey and ignores keys). */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Sets the caption; a list sized before (its creator may have cut the height) gets the caption's row added. */
	public final void setCaption(String caption) {
		// The extra row is added only when a list gets its first caption; setting it back to null
		// does not shrink the height.
		if (mode == 0 && this.caption == null && caption != null) {
			setHeight(getHeight() + itemHeight);
		}
		this.caption = caption;
	}

	/** List caption. */
	public final String getCaption() {
		return caption;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setSelectedIndex(int index) {
		if (index >= 0 && index < items.length) {
			selectedIndex = index;
		}
	}

	public final String getItemText(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	public final void setItemText(String text, int index) {
		if (index >= 0 && index < items.length) {
			items[index] = text;
		}
	}

	public final String[] getItems() {
		return items;
	}

	public final int getItemCount() {
		return items.length;
	}

	/** Availability of item index. */
	public final void setAvailable(int index, boolean available) {
		if (index >= 0 && index < availableFlags.length) {
			availableFlags[index] = available;
		}
	}

	public final boolean[] getAvailableFlags() {
		return availableFlags;
	}

	/** Next item (wrapping). */
	public final void selectNext() {
		if (items.length > 0) {
			selectedIndex = (selectedIndex + 1) % items.length;
		}
	}

	/** Previous item (wrapping). */
	public final void selectPrevious() {
		if (items.length > 0) {
			selectedIndex = (selectedIndex + items.length - 1) % items.length;
		}
	}

	public final boolean isFocusable() {
		return selectable && enabled;
	}

	private void fire() {
		if (listener != null) {
			listener.onAction(this);
		}
	}

	/**
	 * Move the selection by dir; false at the edge when not wrapping.
	 */
	private boolean step(int dir) {
		int n = items.length;
		if (n == 0) {
			return false;
		}
		int next = selectedIndex + dir;
		if (next < 0 || next >= n) {
			if (!circular) {
				return false;
			}
			// Wraps an out-of-range step: with 4 items, stepping back from 0 gives -1, and (-1 +
			// 4) % 4 selects 3.
			next = (next + n) % n;
		}
		selectedIndex = next;
		return true;
	}

	protected final boolean onKey(long event, int action) {
		if (!enabled) {
			return false;
		}
		// The high 32 bits of event act as a count; moves happen only when it is positive, while
		// FIRE confirms only when it is zero.
		int count = (int) (event >> 32);
		int back = mode == 0 ? Canvas.UP : Canvas.LEFT;
		int forward = mode == 0 ? Canvas.DOWN : Canvas.RIGHT;
		if (action == back || action == forward) {
			if (count <= 0) {
				return true;
			}
			if (!step(action == back ? -1 : 1)) {
				// At an edge without wrapping the key is left unconsumed, so the caller can handle
				// it.
				return false;
			}
			if (mode == 1) {
				fire();
			}
			return true;
		}
		if (action == Canvas.FIRE) {
			// The index check guards the flags array, and an unavailable item swallows FIRE
			// silently.
			if (count == 0 && selectedIndex < availableFlags.length && availableFlags[selectedIndex]) {
				fire();
			}
			return true;
		}
		return false;
	}

	/** Item under the point or -1. */
	private int itemAt(int px, int py) {
		if (items.length == 0) {
			return -1;
		}
		int i;
		if (mode == 0) {
			// Rows start 2 pixels down, and a caption occupies the first row: with rows of 18 and
			// a caption, y = 40 gives 38 / 18 = 2, minus 1 = item 1.
			i = (py - 2) / itemHeight - (caption == null ? 0 : 1);
		} else {
			// Tabs split the width evenly: 3 tabs over 120 pixels put x = 50 at 50 * 3 / 120 = 1;
			// the max guards against a zero width.
			i = px * items.length / Math.max(1, getWidth());
		}
		return i >= 0 && i < items.length ? i : -1;
	}

	public final boolean onPointerMoved(int px, int py) {
		int i = itemAt(px, py);
		if (enabled && i >= 0 && i != selectedIndex) {
			selectedIndex = i;
			if (mode == 1) {
				fire();
			}
		}
		return true;
	}

	public final boolean onPointerPressed(int px, int py) {
		int i = itemAt(px, py);
		// A list confirms only when the pressed row is already the selection, so a press on
		// another row does nothing here.
		if (enabled && mode == 0 && i >= 0 && i == selectedIndex && availableFlags[i]) {
			fire();
		}
		return true;
	}

	protected final void paint(Graphics g, Window window) {
		boolean focused = window.getFocus() == this;
		g.setFont(Fonts.font);
		int fh = Fonts.font.getHeight();
		if (mode == 0) {
			if (framed) {
				Theme.getInstance().getPainter(window.getStyle(), 0, 0).draw(this, g);
			}
			int y = 2;
			if (caption != null) {
				g.setColor(0xffd800);
				g.drawString(caption, getWidth() >> 1, y + ((itemHeight - fh) >> 1), Graphics.HCENTER | Graphics.TOP);
				y += itemHeight;
			}
			for (int i = 0; i < items.length; i++) {
				if (i == selectedIndex && selectable) {
					// The row highlight uses painter state 1 when the list has focus and 0
					// otherwise; an unselectable list shows none.
					Theme.getInstance().getPainter(window.getStyle(), 0, focused ? 1 : 0).draw(2, y, getWidth() - 4, itemHeight, g);
				}
				g.setColor(!enabled || !availableFlags[i] ? 0x808080 : i == selectedIndex ? 0xffff80 : 0xffffff);
				g.drawString(items[i], getWidth() >> 1, y + ((itemHeight - fh) >> 1), Graphics.HCENTER | Graphics.TOP);
				y += itemHeight;
			}
		} else {
			int n = items.length;
			if (n == 0) {
				return;
			}
			// Integer division leaves any remainder pixels at the right end undrawn.
			int w = getWidth() / n;
			for (int i = 0; i < n; i++) {
				// A selected tab is state 1 when focused and 2 otherwise; a disabled strip draws
				// every tab in state 3.
				int state = i == selectedIndex ? (focused ? 1 : 2) : 0;
				if (!enabled) {
					state = 3;
				}
				Theme.getInstance().getPainter(window.getStyle(), 0, state).draw(i * w, 0, w, itemHeight, g);
				g.setColor(!enabled || !availableFlags[i] ? 0x808080 : i == selectedIndex ? 0xffff80 : 0xd9c8b7);
				g.drawString(items[i], i * w + (w >> 1), (itemHeight - fh) >> 1, Graphics.HCENTER | Graphics.TOP);
			}
			if (showArrows && focused && n > 1) {
				g.drawImage(Icons.arrowImage, 1, itemHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
				// The right arrow is the same image mirrored, placed flush against the right edge.
				ImageCache.drawImage(Icons.arrowImage, g, getWidth() - 1 - Icons.arrowImage.getWidth(),
						(itemHeight - Icons.arrowImage.getHeight()) >> 1, Sprite.TRANS_MIRROR);
			}
		}
	}

	/**
	 * Add item label; caption becomes the list caption if it has none yet.
	 */
	public final void addEntry(String caption, String label) {
		// The caption field is set directly here, but prepare below recomputes a list's height
		// including the caption row anyway.
		if (this.caption == null) {
			this.caption = caption;
		}
		String[] newItems = new String[items.length + 1];
		System.arraycopy(items, 0, newItems, 0, items.length);
		newItems[items.length] = label;
		boolean[] newFlags = new boolean[availableFlags.length + 1];
		System.arraycopy(availableFlags, 0, newFlags, 0, availableFlags.length);
		// A new entry is always available.
		newFlags[availableFlags.length] = true;
		items = newItems;
		availableFlags = newFlags;
		prepare();
	}
}
