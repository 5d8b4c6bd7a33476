/*
 * Holds an ordered list of child components inside a scroll area, lays them out lazily, paints
 * them, and routes focus movement and pointer hits through the tree of nested groups. Size, child
 * and layout changes only set the dirty flag, and paint calls layoutChildren on the next frame,
 * which recurses into nested groups. Focus search in findFocusTarget either hands off to the
 * Layout, walks children in index order, or picks the nearest child by geometry. When nothing is
 * found it asks the parent, so the search climbs the tree. findFocusIn is the shared step that
 * descends into a container or returns a focusable leaf, while hitTest walks down the tree and
 * adds up coordinate offsets in the caller's array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ComponentGroup extends ScrollArea {

	/**
	 * Insertion order here is the order used for painting, for index-order focus traversal and for
	 * hit testing.
	 */
	protected final Vector children = new Vector();

	private Layout layout;

	/**
	 * Set by every change to size, children or layout, and cleared only at the end of
	 * layoutChildren.
	 */
	private boolean dirty;

	/**
	 * When false, findFocusTarget skips the geometric search and steps through children by index
	 * even when starting from a leaf.
	 */
	public boolean navigable = true;

	public ComponentGroup() {
	}

	public ComponentGroup(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public final void setWidth(int width) {
		super.setWidth(width);
		dirty = true;
	}

	public final void setHeight(int height) {
		super.setHeight(height);
		dirty = true;
	}

	public int getKind() {
		return 2;
	}

	public final boolean isFocusable() {
		return false;
	}

	public final boolean isContainer() {
		return true;
	}

	public final void addChild(Component component) {
		// Appends at the end and sets the child's parent link, which findFocusTarget follows
		// upward when this group has no target.
		children.insertElementAt(component, children.size());
		component.parent = this;
		dirty = true;
	}

	public final int getChildCount() {
		return children.size();
	}

	public final Component getChild(int i) {
		return (Component) children.elementAt(i);
	}

	public final int indexOfChild(Component component) {
		return children.indexOf(component);
	}

	/**
	 * Clears the child's parent link before removing it; an index out of range throws from the
	 * Vector before anything changes.
	 */
	public final void removeChild(int i) {
		((Component) children.elementAt(i)).parent = null;
		children.removeElementAt(i);
		dirty = true;
	}

	/**
	 * Matches with equals rather than identity and removes only the first match; a component that
	 * is not a child is ignored.
	 */
	public final void removeChild(Component component) {
		for (int i = 0; i < children.size(); i++) {
			Component comp = (Component) children.elementAt(i);
			if (comp.equals(component)) {
				removeChild(i);
				return;
			}
		}

	}

	/**
	 * from is the component that has focus (or null) and dir is a Canvas direction constant; the
	 * result is the new focus target or null.
	 */
	public final Component findFocusTarget(Component from, int dir) {
		Component result = null;
		if (layout == null) {
			if (from == null || from.isContainer() || !navigable) {
				result = findNextInChildren(from, dir);
			}
			else {
				// nearest reachable child in the given direction, weighted against off-axis distance
				int i = -1;
				int d = 0;
				switch (dir) {
				case Canvas.UP:
					for (int j = 0; j < children.size(); j++) {
						if (from == getChild(j)) {
							continue;
						}

						// Skips hidden or inactive children and leaves that cannot take focus;
						// containers stay candidates because their insides are searched later.
						if (!getChild(j).isVisible() || !getChild(j).isActive() || !getChild(j).isContainer() && !getChild(j).isFocusable()) {
							continue;
						}
						// For UP the reference point is the middle of from's top edge, measured
						// against each candidate's centre.
						int fromX = from.getX() + from.getWidth() / 2;
						int fromY = from.getY();
						int childX = getChild(j).getX() + getChild(j).getWidth() / 2;
						int childY = getChild(j).getY() + getChild(j).getHeight() / 2;
						if (childY <= fromY) {
							int dx = childX - fromX;
							int dy = childY - fromY;
							if (dx < 0) {
								dx = -dx;
							}
							if (dy < 0) {
								dy = -dy;
							}
							// Penalises candidates that are further to the side than above. For
							// example, dx=30 and dy=10 give skew 20 and a score of 60, while dx=10
							// and dy=30 score 40, so the better-aligned child wins.
							int skew = 0;
							if (dx > dy) {
								skew = dx - dy;
							}
							// The first candidate sets the baseline, and later ones replace it
							// only with a strictly smaller score, so ties keep the lower index.
							if (i == -1) {
								i = j;
								d = dx + dy + skew;
							}
							else if (d > dx + dy + skew) {
								i = j;
								d = dx + dy + skew;
							}
						}
					}

					break;

				case Canvas.LEFT:
					for (int k = 0; k < children.size(); k++) {
						if (from == getChild(k)) {
							continue;
						}

						if (!getChild(k).isVisible() || !getChild(k).isActive() || !getChild(k).isContainer() && !getChild(k).isFocusable()) {
							continue;
						}
						// LEFT measures from the middle of from's left edge, and here the skew
						// penalises vertical offset that exceeds the horizontal distance.
						int fromX = from.getX();
						int fromY = from.getY() + from.getHeight() / 2;
						int childX = getChild(k).getX() + getChild(k).getWidth() / 2;
						int childY = getChild(k).getY() + getChild(k).getHeight() / 2;
						if (childX <= fromX) {
							int dx = childX - fromX;
							int dy = childY - fromY;
							if (dx < 0) {
								dx = -dx;
							}
							if (dy < 0) {
								dy = -dy;
							}
							int skew = 0;
							if (dx < dy) {
								skew = dy - dx;
							}
							if (i == -1) {
								i = k;
								d = dx + dy + skew;
							}
							else if (d > dx + dy + skew) {
								i = k;
								d = dx + dy + skew;
							}
						}
					}

					break;

				case Canvas.RIGHT:
					for (int l = 0; l < children.size(); l++) {
						if (from == getChild(l)) {
							continue;
						}

						if (!getChild(l).isVisible() || !getChild(l).isActive() || !getChild(l).isContainer() && !getChild(l).isFocusable()) {
							continue;
						}
						// RIGHT measures from the middle of from's right edge and keeps only
						// centres at or right of it.
						int fromX = from.getX() + from.getWidth();
						int fromY = from.getY() + from.getHeight() / 2;
						int childX = getChild(l).getX() + getChild(l).getWidth() / 2;
						int childY = getChild(l).getY() + getChild(l).getHeight() / 2;
						if (childX >= fromX) {
							int dx = childX - fromX;
							int dy = childY - fromY;
							if (dx < 0) {
								dx = -dx;
							}
							if (dy < 0) {
								dy = -dy;
							}
							int skew = 0;
							if (dx < dy) {
								skew = dy - dx;
							}
							if (i == -1) {
								i = l;
								d = dx + dy + skew;
							}
							else if (d > dx + dy + skew) {
								i = l;
								d = dx + dy + skew;
							}
						}
					}

					break;

				case Canvas.DOWN:
					for (int n = 0; n < children.size(); n++) {
						if (from == getChild(n)) {
							continue;
						}

						if (!getChild(n).isVisible() || !getChild(n).isActive() || !getChild(n).isContainer() && !getChild(n).isFocusable()) {
							continue;
						}
						// DOWN measures from the middle of from's bottom edge and keeps only
						// centres at or below it.
						int fromX = from.getX() + from.getWidth() / 2;
						int fromY = from.getY() + from.getHeight();
						int childX = getChild(n).getX() + getChild(n).getWidth() / 2;
						int childY = getChild(n).getY() + getChild(n).getHeight() / 2;
						if (childY >= fromY) {
							int dx = childX - fromX;
							int dy = childY - fromY;
							if (dx < 0) {
								dx = -dx;
							}
							if (dy < 0) {
								dy = -dy;
							}
							int skew = 0;
							if (dx > dy) {
								skew = dx - dy;
							}
							if (i == -1) {
								i = n;
								d = dx + dy + skew;
							}
							else if (d > dx + dy + skew) {
								i = n;
								d = dx + dy + skew;
							}
						}
					}

					break;
				}
				// The winner may itself be a group, in which case findFocusIn searches inside it.
				result = i != -1 ? findFocusIn(getChild(i), from, dir) : null;
			}
		}
		else {
			result = layout.findFocus(this, from, dir);
		}
		// The parent receives this group as the start point. Because that start is a container,
		// the parent continues by index order, or through its own layout if it has one.
		if (result == null && parent != null) {
			result = parent.findFocusTarget(this, dir);
		}
		return result;
	}

	protected void paint(Graphics g, Window window) {
		// Deferring layout to paint time means several changes in a row cost one layout pass.
		if (dirty) {
			layoutChildren();
		}
		// Children paint in this group's coordinate space; the translation is undone before
		// paintSelf, which therefore draws in the parent's coordinates.
		boolean translated = x != 0 || y != 0;
		if (translated) {
			g.translate(x, y);
		}
		for (int i = 0, l = children.size(); i < l; i++) {
			getChild(i).paintClipped(g, window);
		}

		if (translated) {
			g.translate(-x, -y);
		}
		paintSelf(g);
	}

	/**
	 * With no layout, size just tracks the group's own width and height. Otherwise the layout's
	 * preferred size replaces it when non-null, and the layout then arranges the children. Nested
	 * groups are laid out after this, so they see the geometry their parent's layout gave them.
	 */
	public final void layoutChildren() {
		if (layout == null) {
			size = new Dimension(getWidth(), getHeight());
		}
		else {
			Dimension dimension = layout.getPreferredSize(this);
			if (dimension != null) {
				size = dimension;
			}
			layout.layoutChildren(this);
		}
		for (int i = 0, l = children.size(); i < l; i++) {
			Component comp = getChild(i);
			if (comp instanceof ComponentGroup) {
				((ComponentGroup) comp).layoutChildren();
			}
		}

		dirty = false;
	}

	public final Layout getLayout() {
		return layout;
	}

	public final void setLayout(Layout layout) {
		this.layout = layout;
		dirty = true;
	}

	/**
	 * For example, width 100 and preferred width 120 give 116.
	 */
	public int getContentWidth() {
		return Math.max(getWidth(), getPreferredWidth()) - 4;
	}

	public int getContentHeight() {
		return Math.max(getHeight(), getPreferredHeight()) - 4;
	}

	public final Component findNextInChildren(Component from, int dir) {
		// pos is -1 when from is null or not a child.
		int pos = indexOfChild(from);
		int i;
		int end;
		int step;
		// RIGHT and DOWN walk forward through the children and all others walk backward; a
		// "from" that is not a child starts at the first or last child.
		if (dir == Canvas.RIGHT || dir == Canvas.DOWN) {
			i = pos < 0 ? 0 : pos + 1;
			end = children.size();
			step = 1;
		}
		else {
			i = pos < 0 ? children.size() - 1 : pos - 1;
			end = -1;
			step = -1;
		}
		// Stops at the first child that yields a target; containers are searched recursively
		// through findFocusIn.
		for (int j = i; j != end; j += step) {
			Component found;
			if ((found = findFocusIn(getChild(j), from, dir)) != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Inactive or invisible components and unfocusable leaves yield null; any container is cast to
	 * ComponentGroup.
	 */
	public static Component findFocusIn(Component component, Component from, int dir) {
		if (component.isActive() && component.isVisible()) {
			if (component.isContainer()) {
				return ((ComponentGroup) component).findFocusTarget(from, dir);
			}
			if (component.isFocusable()) {
				return component;
			}
		}
		return null;
	}

	/**
	 * offset must hold at least two ints and is added to, not reset. The result is never null: it
	 * is the first matching leaf, or else the deepest group containing the point.
	 */
	public final Component hitTest(int pointX, int pointY, int[] offset) {
		ComponentGroup grp = this;
		// descends into nested groups, accumulating their offsets
		outer: while (true) {
			int localX = pointX - (grp.insetX + grp.x);
			int localY = pointY - (grp.insetY + grp.y);
			offset[0] += grp.insetX + grp.x;
			offset[1] += grp.insetY + grp.y;
			for (int n = 0, count = grp.children.size(); n < count; n++) {
				Component component;
				// Children are tested in index order and the first hit wins.
				if (!(component = grp.getChild(n)).isActive() || !component.isVisible() || !component.containsPoint(localX, localY)) {
					continue;
				}
				// The first container that holds the point is entered, with the point converted to
				// its coordinates; later siblings are not tried after that.
				if (component.isContainer()) {
					pointY = localY;
					pointX = localX;
					grp = (ComponentGroup) component;
					continue outer;
				}
				// ChoiceList and TextBlock are returned even when they are not focusable.
				if (component.isFocusable() || (component instanceof ChoiceList) || (component instanceof TextBlock)) {
					return component;
				}
			}

			// When no leaf matched, this group's own offset is taken back out, leaving the origin
			// of the space this group sits in.
			offset[0] -= grp.insetX + grp.x;
			offset[1] -= grp.insetY + grp.y;
			return grp;
		}

	}

}
