package unnamed;

/**
 * Layout of a group's children. On its own it stacks children in a centered column, width - of the
 * widest; a window without a size gets the content size and is centered on screen.
 */
public class Layout {

	/** Margin from the edge and between children. */
	protected static final int GAP = 4;

	public Layout() {
	}

	/**
	 * Preferred size of the group.
	 */
	public Dimension getPreferredSize(ComponentGroup group) {
		int w = 0;
		int h = GAP;
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			Component c = group.getChild(i);
			if (c.getWidth() > w) {
				w = c.getWidth();
			}
			h += c.getHeight() + GAP;
		}
		return new Dimension(w + (GAP << 1), h);
	}

	/**
	 * Position the group's children.
	 */
	public void layoutChildren(ComponentGroup group) {
		Dimension size = getPreferredSize(group);
		if (group.getWidth() < size.width || group.getHeight() < size.height) {
			if (group.getWidth() < size.width) {
				group.setWidth(size.width);
			}
			if (group.getHeight() < size.height) {
				group.setHeight(size.height);
			}
			if (group instanceof Window && Window.getScreen() != null) {
				group.setX((Window.getScreen().getWidth() - group.getWidth()) >> 1);
				group.setY((Window.getScreen().getHeight() - group.getHeight()) >> 1);
			}
		}
		int y = GAP;
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			Component c = group.getChild(i);
			if (c.getWidth() > group.getWidth() - (GAP << 1) || c.getWidth() == 0) {
				c.setWidth(group.getWidth() - (GAP << 1));
			}
			c.setX((group.getWidth() - c.getWidth()) >> 1);
			c.setY(y);
			y += c.getHeight() + GAP;
		}
	}

	/**
	 * Component to move focus to from from in direction dir, null = ask the parent.
	 */
	public Component findFocus(ComponentGroup group, Component from, int dir) {
		return group.findNextInChildren(from, dir);
	}
}
