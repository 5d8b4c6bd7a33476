package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Grid of rows x columns equal cells; children fill cells row by row in the order added. More children than cells
 * add rows (the cells share the group's height).
 */
public final class GridLayout extends Layout {

	private final int rows;
	private final int columns;

	/** Whether to draw cell borders. */
	public boolean visible = true;

	public GridLayout(int rows, int columns) {
		this.rows = rows < 1 ? 1 : rows;
		this.columns = columns < 1 ? 1 : columns;
	}

	private int cellWidth(ComponentGroup group) {
		int w = group.getWidth() / columns;
		if (w <= 0) {
			for (int i = 0, n = group.getChildCount(); i < n; i++) {
				if (group.getChild(i).getWidth() > w) {
					w = group.getChild(i).getWidth();
				}
			}
		}
		return w;
	}

	private int cellHeight(ComponentGroup group) {
		int h = 0;
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			if (group.getChild(i).getHeight() > h) {
				h = group.getChild(i).getHeight();
			}
		}
		int byGroup = group.getHeight() / rows(group);
		return byGroup > h ? byGroup : h;
	}

	private int usedRows(ComponentGroup group) {
		return (group.getChildCount() + columns - 1) / columns;
	}

	/** The rows given, or as many as the children fill. */
	private int rows(ComponentGroup group) {
		return Math.max(rows, usedRows(group));
	}

	public Dimension getPreferredSize(ComponentGroup group) {
		return new Dimension(cellWidth(group) * columns, cellHeight(group) * usedRows(group));
	}

	public void layoutChildren(ComponentGroup group) {
		int cw = cellWidth(group);
		int ch = cellHeight(group);
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			Component c = group.getChild(i);
			int col = i % columns;
			int row = i / columns;
			if (c.isContainer() || c.getWidth() == 0 || c.getWidth() > cw) {
				c.setWidth(cw);
			}
			if (c.getHeight() == 0 || c.getHeight() > ch) {
				c.setHeight(ch);
			}
			c.setX(col * cw + ((cw - c.getWidth()) >> 1));
			c.setY(row * ch + ((ch - c.getHeight()) >> 1));
		}
	}

	public Component findFocus(ComponentGroup group, Component from, int dir) {
		int i = group.indexOfChild(from);
		if (i < 0) {
			return group.findNextInChildren(from, dir);
		}
		int step;
		switch (dir) {
		case Canvas.UP:
			step = -columns;
			break;
		case Canvas.DOWN:
			step = columns;
			break;
		case Canvas.LEFT:
			step = -1;
			break;
		case Canvas.RIGHT:
			step = 1;
			break;
		default:
			return null;
		}
		Component found = next(group, from, dir, i + step, step, dir == Canvas.LEFT || dir == Canvas.RIGHT ? i / columns : -1);
		if (found == null && (dir == Canvas.UP || dir == Canvas.DOWN)) {
			// A column with nothing to focus (labels beside fields) goes on in the children's order, from the next row.
			found = next(group, from, dir, dir == Canvas.DOWN ? (i / columns + 1) * columns : i / columns * columns - 1, step / columns, -1);
		}
		return found;
	}

	/** The first focusable from child j on by step, within the given row when row >= 0. */
	private Component next(ComponentGroup group, Component from, int dir, int j, int step, int row) {
		for (; j >= 0 && j < group.getChildCount() && (row < 0 || j / columns == row); j += step) {
			Component found = ComponentGroup.findFocusIn(group.getChild(j), from, dir);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
