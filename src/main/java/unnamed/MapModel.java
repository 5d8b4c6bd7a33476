package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The map model, built from the downloaded map bytes and the tile flags.
 * <p>
 * Map bytes (the project's own layout, big-endian, as DataOutputStream writes them):
 * <pre>
 * int    version      (compared with GameSession.worldMapVersion / mapVersion to tell a stale copy)
 * int    mapId
 * UTF    mapName
 * UTF    areaName     (the area the map belongs to; "" = the map name)
 * short  tileWidth, tileHeight   (pixels per tile)
 * short  cols, rows
 * short  tiles[cols*rows]        (row by row: tile id, -1 = empty)
 * byte   cellFlags[cols*rows]    (flags of the cell itself, OR-ed with its tile's flags)
 * short  objectCount, then per object: short imageId, short x, short y (pixels; bottom centre)
 * </pre>
 * Tile flags ({@code tileFlags[tileId]}, from the server, and the cell flags): {@link #FLAG_BLOCKED}
 * 1 not walkable, {@link #FLAG_SAFE} 2 safe zone, {@link #FLAG_TOWN} 4 town,
 * {@link #FLAG_OPAQUE} 8 blocks the line of sight. Outside the map every cell is blocked and
 * opaque.
 * <p>
 * {@link #load} reads the tile-image table from resource record 5: sections of byte mapType,
 * byte world (1 = world map), short count, count shorts (image id of tile id 0, 1, ...); the
 * section of this map's type and kind is used.
 */
public final class MapModel {
	public static final int FLAG_BLOCKED = 1;
	public static final int FLAG_SAFE = 2;
	public static final int FLAG_TOWN = 4;
	public static final int FLAG_OPAQUE = 8;

	/** Line-of-sight test over the map's opaque cells. */
	public final class LineOfSight {
		/**
		 * True when no opaque cell lies on the straight line from x1,y1 to x2,y2 (pixels), the end
		 * cells included.
		 */
		public final boolean hasLineOfSight(short x1, short y1, short x2, short y2) {
			int c0 = x1 / tileWidth, r0 = y1 / tileHeight, c1 = x2 / tileWidth, r1 = y2 / tileHeight;
			int dc = Math.abs(c1 - c0), dr = Math.abs(r1 - r0);
			int sc = c0 < c1 ? 1 : -1, sr = r0 < r1 ? 1 : -1;
			int err = dc - dr;
			while (true) {
				if ((cellFlags(c0, r0) & FLAG_OPAQUE) != 0) {
					return false;
				}
				if (c0 == c1 && r0 == r1) {
					return true;
				}
				int e2 = err << 1;
				if (e2 > -dr) {
					err -= dr;
					c0 += sc;
				}
				if (e2 < dc) {
					err += dc;
					r0 += sr;
				}
			}
		}
	}

	/** The line-of-sight test of this map. */
	public final LineOfSight lineOfSight = new LineOfSight();
	/** The tasks of this map's NPCs (set by the server), or null. */
	public TaskEntry[] tasks;

	private final int version;
	private final int mapId;
	private final String mapName;
	private final String areaName;
	private final int tileWidth;
	private final int tileHeight;
	private final int cols;
	private final int rows;
	private final short[] tiles;
	private final byte[] cells;
	private final short[] tileFlags;
	private final short[] objectImages;
	private final short[] objectXs;
	private final short[] objectYs;
	private short[] tileImages = new short[0];
	private boolean worldMap;

	/**
	 * Parses the map bytes (layout in the class comment); tileFlags are the flags by tile id.
	 * Throws IOException when the bytes are short or malformed.
	 */
	public MapModel(byte[] mapData, short[] tileFlags) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(mapData));
		version = in.readInt();
		mapId = in.readInt();
		mapName = in.readUTF();
		String area = in.readUTF();
		areaName = area.length() == 0 ? mapName : area;
		tileWidth = Math.max(1, in.readShort());
		tileHeight = Math.max(1, in.readShort());
		cols = in.readShort();
		rows = in.readShort();
		if (cols < 0 || rows < 0) {
			throw new IOException("bad map size " + cols + "x" + rows);
		}
		tiles = new short[cols * rows];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = in.readShort();
		}
		cells = new byte[cols * rows];
		in.readFully(cells);
		int n = in.readShort();
		objectImages = new short[n];
		objectXs = new short[n];
		objectYs = new short[n];
		for (int i = 0; i < n; i++) {
			objectImages[i] = in.readShort();
			objectXs[i] = in.readShort();
			objectYs[i] = in.readShort();
		}
		this.tileFlags = tileFlags == null ? new short[0] : tileFlags;
	}

	/**
	 * Reads this map's tile-image table from resource record 5 (layout in the class comment).
	 * A missing record or section leaves the table empty.
	 */
	public final void load(byte mapType, byte[] record, boolean worldMap) throws IOException {
		this.worldMap = worldMap;
		tileImages = new short[0];
		if (record == null) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		while (in.available() >= 4) {
			byte type = in.readByte();
			boolean world = in.readByte() != 0;
			short[] table = new short[in.readShort()];
			for (int i = 0; i < table.length; i++) {
				table[i] = in.readShort();
			}
			if (type == mapType && world == worldMap) {
				tileImages = table;
				return;
			}
		}
	}

	public final int getMapId() {
		return mapId;
	}

	public final String getMapName() {
		return mapName;
	}

	/** Gets the name of the area the map belongs to. */
	public final String getAreaName() {
		return areaName;
	}

	public final int getTileWidth() {
		return tileWidth;
	}

	public final int getTileHeight() {
		return tileHeight;
	}

	public final int getColumns() {
		return cols;
	}

	public final int getRows() {
		return rows;
	}

	/** Gets the map's size in pixels. */
	public final int getWidth() {
		return cols * tileWidth;
	}

	public final int getHeight() {
		return rows * tileHeight;
	}

	public final boolean isWorldMap() {
		return worldMap;
	}

	/** Gets the tile id at column col, row row; -1 outside or empty. */
	public final short getTile(int col, int row) {
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return -1;
		}
		return tiles[row * cols + col];
	}

	/** Gets the image id of a tile id (from the table of {@link #load}); -1 when none. */
	public final short getTileImage(int tile) {
		return tile >= 0 && tile < tileImages.length ? tileImages[tile] : -1;
	}

	/** Gets the flags of cell col,row: its tile's flags OR its own; outside: blocked and opaque. */
	public final int cellFlags(int col, int row) {
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return FLAG_BLOCKED | FLAG_OPAQUE;
		}
		int i = row * cols + col;
		int f = cells[i] & 0xff;
		int t = tiles[i];
		if (t >= 0 && t < tileFlags.length) {
			f |= tileFlags[t];
		}
		return f;
	}

	/** Gets the flags at pixel x,y. */
	public final int getFlags(int x, int y) {
		if (x < 0 || y < 0) {
			return FLAG_BLOCKED | FLAG_OPAQUE;
		}
		return cellFlags(x / tileWidth, y / tileHeight);
	}

	/** True when pixel x,y lies on the map on a walkable cell. */
	public final boolean isWalkable(int x, int y) {
		return (getFlags(x, y) & FLAG_BLOCKED) == 0;
	}

	/** Gets the number of map objects (buildings drawn from map images). */
	public final int getObjectCount() {
		return objectImages.length;
	}

	public final short getObjectImage(int i) {
		return objectImages[i];
	}

	public final int getObjectX(int i) {
		return objectXs[i];
	}

	public final int getObjectY(int i) {
		return objectYs[i];
	}

	/**
	 * Gets the distinct image ids the map needs: the tile images of the used tiles, or with objects
	 * the object (building) images (the loaders ask for those not yet stored).
	 */
	public final short[] getImageIds(boolean objects) {
		int count = objects ? objectImages.length : tiles.length;
		short[] seen = new short[count];
		int n = 0;
		for (int i = 0; i < count; i++) {
			short id = objects ? objectImages[i] : getTileImage(tiles[i]);
			if (id < 0) {
				continue;
			}
			int j = 0;
			while (j < n && seen[j] != id) {
				j++;
			}
			if (j == n) {
				seen[n++] = id;
			}
		}
		short[] r = new short[n];
		System.arraycopy(seen, 0, r, 0, n);
		return r;
	}
}
