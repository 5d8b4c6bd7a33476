package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map view: draws the tile map, the map objects and the three entity lists scrolled so that
 * the viewport centre (the player) is in the middle, then the floating texts; converts taps to map
 * hits.
 */
public final class BattleMap {
	private final ChatBox chatBox;
	private final Image[] defaultSet;
	private Hashtable tileset = new Hashtable();
	private MapModel screen;
	private EntityList enemies;
	private EntityList pickups;
	private EntityList obstacles;
	private int x;
	private int y;
	private int width;
	private int height;
	private int originX;
	private int originY;

	/** A view drawing chatBox's texts; defaultSet holds the placeholder tile images. */
	public BattleMap(ChatBox chatBox, Image[] defaultSet) {
		this.chatBox = chatBox;
		this.defaultSet = defaultSet;
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setEnemies(EntityList list) {
		enemies = list;
	}

	public final void setPickups(EntityList list) {
		pickups = list;
	}

	public final void setObstacles(EntityList list) {
		obstacles = list;
	}

	/** Shows screen with the tile images of tileset (image id -> Image). */
	public final void load(MapModel screen, Hashtable tileset) {
		this.screen = screen;
		this.tileset = tileset == null ? new Hashtable() : tileset;
	}

	/** Centres the view on map point cx,cy (kept inside the map). */
	public final void setViewport(int cx, int cy) {
		originX = cx - width / 2;
		originY = cy - height / 2;
		if (screen != null) {
			originX = Math.max(0, Math.min(originX, screen.getWidth() - width));
			originY = Math.max(0, Math.min(originY, screen.getHeight() - height));
		}
	}

	private Image image(int id) {
		if (id < 0) {
			return null;
		}
		Image img = (Image) tileset.get(new Short((short) id));
		if (img == null && defaultSet != null && defaultSet.length > 0) {
			img = defaultSet[id % defaultSet.length];
		}
		return img;
	}

	/** Draws the view (leaves the clip set to the view; the caller resets the translation). */
	public final void paint(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(0);
		g.fillRect(x, y, width, height);
		if (screen == null) {
			return;
		}
		g.translate(x, y);
		int tw = screen.getTileWidth(), th = screen.getTileHeight();
		int c0 = Math.max(0, originX / tw), r0 = Math.max(0, originY / th);
		int c1 = Math.min(screen.getColumns() - 1, (originX + width) / tw);
		int r1 = Math.min(screen.getRows() - 1, (originY + height) / th);
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				Image img = image(screen.getTileImage(screen.getTile(c, r)));
				if (img != null) {
					g.drawImage(img, c * tw - originX, r * th - originY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		for (int i = 0; i < screen.getObjectCount(); i++) {
			Image img = image(screen.getObjectImage(i));
			if (img != null) {
				g.drawImage(img, screen.getObjectX(i) - originX, screen.getObjectY(i) - originY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		paintList(g, obstacles);
		paintList(g, pickups);
		paintList(g, enemies);
		g.translate(-x, -y);
		if (chatBox != null) {
			chatBox.paint(g, x, y + height / 4, width);
		}
	}

	private void paintList(Graphics g, EntityList list) {
		if (list == null) {
			return;
		}
		LinkedList l = list.list();
		for (ListNode n = l.first(); n != null; n = l.next(n)) {
			if (n.value() instanceof Renderable) {
				((Renderable) n.value()).paint(g, originX, originY);
			}
		}
	}

	/** 1 when screen point px,py lies on a walkable part of the map in the view, else 0. */
	public final int hitTest(int px, int py) {
		if (screen == null || px < x || py < y || px >= x + width || py >= y + height) {
			return 0;
		}
		return screen.isWalkable(px - x + originX, py - y + originY) ? 1 : 0;
	}
}
