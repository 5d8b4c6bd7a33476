/*
 * Draws a labelled square that a FIRE key or any pointer press toggles, reporting each toggle to
 * the listener set with setListener. Its size is fixed in the constructor from the label and font,
 * and the focus colouring comes from the window passed to paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Check box with a label: pressing toggles it and notifies the handler.
 */
public final class CheckBox extends Component {

	/**
	 * Side of the square in pixels; the label starts 6 pixels to its right.
	 */
	private static final int BOX = 10;

	private final String label;
	private boolean checked;
	private ActionListener listener;
	/** Linked group (neighbouring elements for focus moves). */
	private ComponentGroup attached;

	public CheckBox(String label) {
		this.label = label == null ? "" : label;
		// Width is box, gap and label, so a long label is never clipped by this component.
		setWidth(BOX + 6 + Fonts.font.stringWidth(this.label));
		setHeight(Math.max(BOX, Fonts.lineHeight) + 4);
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/** Link to group group. */
	public final void attachTo(ComponentGroup group) {
		this.attached = group;
	}

	public final boolean isFocusable() {
		return true;
	}

	/** Toggle and notify. */
	public final void toggle() {
		checked = !checked;
		if (listener != null) {
			listener.onAction(this);
		}
	}

	protected final boolean onKey(long event, int action) {
		if (action == Canvas.FIRE) {
			// Only a FIRE event whose high 32 bits are zero toggles; other FIRE events are still
			// consumed without a change.
			if ((event >> 32) == 0) {
				toggle();
			}
			return true;
		}
		return false;
	}

	public final boolean onPointerPressed(int x, int y) {
		// The whole component is the hit area, so a press on the label toggles too.
		toggle();
		return true;
	}

	protected final void paint(Graphics g, Window window) {
		boolean focused = window.getFocus() == this;
		int by = (getHeight() - BOX) >> 1;
		g.setColor(focused ? 0xf0d28c : 0x8c6e46);
		g.drawRect(2, by, BOX, BOX);
		if (checked) {
			g.setColor(0xffd800);
			// The tick is drawn twice, one pixel apart vertically, to give it a two-pixel stroke.
			g.drawLine(4, by + 5, 6, by + 8);
			g.drawLine(6, by + 8, 10, by + 2);
			g.drawLine(4, by + 4, 6, by + 7);
			g.drawLine(6, by + 7, 10, by + 1);
		}
		g.setFont(Fonts.font);
		g.setColor(focused ? 0xffff80 : 0xffffff);
		g.drawString(label, BOX + 6, (getHeight() - Fonts.font.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
	}
}
