package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable area: keeps the content offset (x, y), the content height and the scroll
 * bar, and scrolls so that a given rectangle is visible.
 */
public abstract class ScrollArea extends Component {

	/** Content offset (scrolling); y is at most 0. */
	protected int x;
	protected int y;

	/** Position of the area inside the parent (same as getX()/getY()). */
	protected int insetX;
	protected int insetY;

	/** Content size computed by the layout. */
	protected Dimension size;

	/** Full content height for scrolling, 0 = not set. */
	protected int contentHeight;

	/** Offset after the last scroll. */
	protected int cursor;

	/** Last y coordinate while dragging. */
	protected int lastDragY;

	/** Scroll bar width. */
	protected static final int SCROLL_BAR_WIDTH = 3;

	public ScrollArea() {
	}

	public ScrollArea(int x, int y, int width, int height) {
		super(x, y, width, height);
		insetX = x;
		insetY = y;
	}

	public void setX(int x) {
		super.setX(x);
		insetX = x;
	}

	public void setY(int y) {
		super.setY(y);
		insetY = y;
	}

	/**
	 * Preferred width: from the layout, otherwise the current one.
	 */
	public final int getPreferredWidth() {
		return size != null ? size.width : getWidth();
	}

	/**
	 * Preferred height: from the layout, otherwise the current one.
	 */
	public final int getPreferredHeight() {
		return size != null ? size.height : getHeight();
	}

	/**
	 * Set the full content height (for scrolling).
	 */
	public final void setContentHeight(int h) {
		contentHeight = h;
		clampScroll();
	}

	public final int getContentTotal() {
		int total = contentHeight;
		if (size != null && size.height > total) {
			total = size.height;
		}
		return total;
	}

	/**
	 * Keeps the offset within the content.
	 */
	private void clampScroll() {
		int min = getHeight() - getContentTotal();
		if (y < min) {
			y = min;
		}
		if (y > 0) {
			y = 0;
		}
		cursor = y;
	}

	/**
	 * Scroll so that the rectangle (in content coordinates) is visible.
	 */
	public final void ensureVisible(ListRow r) {
		if (r == null) {
			return;
		}
		if (r.getY() + y < 0) {
			y = -r.getY();
		} else if (r.getY() + r.getHeight() + y > getHeight()) {
			y = getHeight() - r.getY() - r.getHeight();
			if (r.getY() + y < 0) {
				y = -r.getY();
			}
		}
		// No clamp to 0 here: the chat list is bottom-aligned, and its older rows (above its top) need a positive offset.
		cursor = y;
	}

	/**
	 * Scroll up by d pixels.
	 */
	public final void scrollUp(int d) {
		y += d;
		clampScroll();
	}

	/**
	 * Scroll down by d pixels.
	 */
	public final void scrollDown(int d) {
		y -= d;
		clampScroll();
	}

	/**
	 * Draws the scroll bar if the content is taller than the area.
	 */
	protected void paintSelf(Graphics g) {
		int total = getContentTotal();
		int h = getHeight();
		if (total > h && h > 0) {
			int bx = getWidth() - SCROLL_BAR_WIDTH;
			g.setColor(0x504233);
			g.fillRect(bx, 0, SCROLL_BAR_WIDTH, h);
			int thumb = h * h / total;
			if (thumb < 6) {
				thumb = 6;
			}
			int top = (h - thumb) * (-y) / (total - h);
			g.setColor(0xb3b3b0);
			g.fillRect(bx, top, SCROLL_BAR_WIDTH, thumb);
		}
	}

	/**
	 * Press on the scroll bar: scroll one page toward the press.
	 */
	public final boolean handleScrollPress(int px, int py) {
		int total = getContentTotal();
		int h = getHeight();
		if (total <= h || px < getWidth() - SCROLL_BAR_WIDTH - 6) {
			return false;
		}
		int top = (h - h * h / total) * (-y) / (total - h);
		if (py < top) {
			scrollUp(h);
		} else {
			scrollDown(h);
		}
		return true;
	}

	/**
	 * Area keys, not handled by default.
	 */
	protected boolean handleKey(long event, int action) {
		return false;
	}

	protected boolean onKey(long event, int action) {
		return handleKey(event, action);
	}

	/**
	 * Press at a point (in area coordinates).
	 */
	public boolean handlePress(int px, int py) {
		return handleScrollPress(px, py);
	}

	/**
	 * Dragging: the content scrolls after the pointer.
	 */
	public boolean handleDrag(int px, int py) {
		int d = py - lastDragY;
		lastDragY = py;
		if (d > 0) {
			scrollUp(d);
		} else if (d < 0) {
			scrollDown(-d);
		}
		return true;
	}

	public boolean onPointerMoved(int px, int py) {
		lastDragY = py;
		return handlePress(px, py);
	}

	public boolean onPointerDragged(int px, int py) {
		return handleDrag(px, py);
	}
}
