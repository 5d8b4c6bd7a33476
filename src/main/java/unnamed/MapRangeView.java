package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Regional map: cells of the current map, scaled down around the hero, and a target cursor.
 * Arrows move the cursor, FIRE tells the owner window where to go.
 */
public final class MapRangeView extends Component {

	/** Color of a walkable cell. */
	private static final int COLOR_LAND = 0x3c5a28;
	/** Color of a blocked cell. */
	private static final int COLOR_BLOCKED = 0x1e1e1e;
	/** Color of the safe zone and town. */
	private static final int COLOR_SAFE = 0x50648c;
	/** Color of map objects. */
	private static final int COLOR_OBJECT = 0x8c6e46;

	private final Hero mapOwner;
	private final MapRangeWindow owner;
	private final MapModel map;
	/** Cell size on screen, pixels. */
	private int cell;
	/** First visible cell. */
	private int originCol, originRow;
	/** Cell under the cursor. */
	private int cursorCol, cursorRow;

	public MapRangeView(int x, int y, int w, int h, Hero mapOwner, MapRangeWindow owner) {
		super(x, y, w, h);
		this.mapOwner = mapOwner;
		this.owner = owner;
		this.map = GameSession.getInstance().getMapModel();
		if (map != null && map.getColumns() > 0 && map.getRows() > 0) {
			cell = Math.max(2, Math.min(w / map.getColumns(), h / map.getRows()));
			cursorCol = mapOwner.getX() / map.getTileWidth();
			cursorRow = mapOwner.getY() / map.getTileHeight();
		} else {
			cell = 2;
		}
		follow();
	}

	/** Top of the map area (same as getY()). */
	public final int getTop() {
		return getY();
	}

	/** Target x in map pixels: middle of the cell under the cursor. */
	public final int getTargetX() {
		return map == null ? mapOwner.getX() : cursorCol * map.getTileWidth() + map.getTileWidth() / 2;
	}

	/** Target y in map pixels: middle of the cell under the cursor. */
	public final int getTargetY() {
		return map == null ? mapOwner.getY() : cursorRow * map.getTileHeight() + map.getTileHeight() / 2;
	}

	public final boolean isFocusable() {
		return true;
	}

	/** Shifts the visible part so the cursor is on screen (centered if the map is larger). */
	private void follow() {
		int visibleCols = getWidth() / cell;
		int visibleRows = getHeight() / cell;
		int cols = map == null ? 0 : map.getColumns();
		int rows = map == null ? 0 : map.getRows();
		originCol = clamp(cursorCol - visibleCols / 2, 0, Math.max(0, cols - visibleCols));
		originRow = clamp(cursorRow - visibleRows / 2, 0, Math.max(0, rows - visibleRows));
	}

	private static int clamp(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	/** Moves the cursor to cell (col,row) within the map. */
	private void moveCursor(int col, int row) {
		if (map == null) {
			return;
		}
		cursorCol = clamp(col, 0, map.getColumns() - 1);
		cursorRow = clamp(row, 0, map.getRows() - 1);
		follow();
	}

	protected final boolean onKey(long event, int action) {
		int count = (int) (event >> 32);
		switch (action) {
		case Canvas.LEFT:
			if (count > 0) {
				moveCursor(cursorCol - 1, cursorRow);
			}
			return true;
		case Canvas.RIGHT:
			if (count > 0) {
				moveCursor(cursorCol + 1, cursorRow);
			}
			return true;
		case Canvas.UP:
			if (count > 0) {
				moveCursor(cursorCol, cursorRow - 1);
			}
			return true;
		case Canvas.DOWN:
			if (count > 0) {
				moveCursor(cursorCol, cursorRow + 1);
			}
			return true;
		case Canvas.FIRE:
			if (count == 0) {
				owner.onAction(this);
			}
			return true;
		default:
			return false;
		}
	}

	/** A touch puts the cursor on the cell. */
	public final boolean onPointerMoved(int px, int py) {
		moveCursor(originCol + px / cell, originRow + py / cell);
		return true;
	}

	/** Release on the cursor cell - go there. */
	public final boolean onPointerPressed(int px, int py) {
		if (originCol + px / cell == cursorCol && originRow + py / cell == cursorRow) {
			owner.onAction(this);
		}
		return true;
	}

	protected final void paint(Graphics g, Window window) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (map == null) {
			return;
		}
		int visibleCols = Math.min(w / cell, map.getColumns() - originCol);
		int visibleRows = Math.min(h / cell, map.getRows() - originRow);
		for (int r = 0; r < visibleRows; r++) {
			for (int c = 0; c < visibleCols; c++) {
				int flags = map.cellFlags(originCol + c, originRow + r);
				if ((flags & MapModel.FLAG_BLOCKED) != 0) {
					g.setColor(COLOR_BLOCKED);
				} else if ((flags & (MapModel.FLAG_SAFE | MapModel.FLAG_TOWN)) != 0) {
					g.setColor(COLOR_SAFE);
				} else {
					g.setColor(COLOR_LAND);
				}
				g.fillRect(c * cell, r * cell, cell, cell);
			}
		}
		// Map objects (buildings, portals) as dots.
		g.setColor(COLOR_OBJECT);
		for (int i = 0; i < map.getObjectCount(); i++) {
			int c = map.getObjectX(i) / map.getTileWidth() - originCol;
			int r = map.getObjectY(i) / map.getTileHeight() - originRow;
			if (c >= 0 && r >= 0 && c < visibleCols && r < visibleRows) {
				g.fillRect(c * cell, r * cell, cell, cell);
			}
		}
		// Hero.
		int heroCol = mapOwner.getX() / map.getTileWidth() - originCol;
		int heroRow = mapOwner.getY() / map.getTileHeight() - originRow;
		g.setColor(0xff0000);
		g.fillRect(heroCol * cell - 1, heroRow * cell - 1, cell + 2, cell + 2);
		// Target cursor.
		int cx = (cursorCol - originCol) * cell + cell / 2;
		int cy = (cursorRow - originRow) * cell + cell / 2;
		g.setColor(window.getFocus() == this ? 0xffff00 : 0xffffff);
		g.drawLine(cx - 4, cy, cx + 4, cy);
		g.drawLine(cx, cy - 4, cx, cy + 4);
		g.setColor(0x8c6e46);
		g.drawRect(0, 0, w - 1, h - 1);
	}
}
