package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image store: PNGs from resources, map and building images loaded from the server, item
 * icons by number; helpers for clipping and drawing image parts.
 */
public final class ImageCache {

	public static final ImageCache instance = new ImageCache();

	/** Icons of contacts and others: key -> ItemIcon. */
	public static final Hashtable icons = new Hashtable();

	/** Resource icons by name. */
	private static final Hashtable named = new Hashtable();

	/** Images by number. */
	private final Hashtable images = new Hashtable();
	private final Hashtable landImages = new Hashtable();
	private final Hashtable buildingImages = new Hashtable();
	private final Hashtable worldLandImages = new Hashtable();
	private final Hashtable worldBuildingImages = new Hashtable();

	/** Item icon size. */
	private static final int ICON_SIZE = 18;

	private ImageCache() {
	}

	/**
	 * Load a PNG from resources; null if it is missing.
	 */
	public static Image loadImage(String path) {
		try {
			InputStream in = ImageCache.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			try {
				return Image.createImage(in);
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Icon by resource name ("/name.png"); without the resource - a drawn placeholder.
	 */
	public static ItemIcon load(String name) {
		ItemIcon icon = (ItemIcon) named.get(name);
		if (icon == null) {
			String path = name.startsWith("/") ? name : "/" + name;
			if (!path.endsWith(".png")) {
				path = path + ".png";
			}
			Image img = loadImage(path);
			if (img == null) {
				img = makeIcon(name.hashCode());
			}
			icon = new ItemIcon(name, img);
			named.put(name, icon);
		}
		return icon;
	}

	/**
	 * Item image by number; if none is loaded - a drawn icon, distinct for each number.
	 */
	public final Image getImage(int id) {
		Integer key = new Integer(id);
		Image img = (Image) images.get(key);
		if (img == null) {
			img = makeIcon(id);
			images.put(key, img);
		}
		return img;
	}

	/**
	 * Reads an image pack (record 9 of the game data) into the numbered images: repeated short id,
	 * int length, PNG bytes. A null record loads nothing.
	 */
	public final void loadEffects(byte[] record) {
		if (record == null) {
			return;
		}
		try {
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
			while (in.available() >= 6) {
				short id = in.readShort();
				byte[] png = new byte[in.readInt()];
				in.readFully(png);
				images.put(new Integer(id), Image.createImage(png, 0, png.length));
			}
		} catch (Throwable t) {
			IoUtils.logError(t, "image pack");
		}
	}

	/** Reads the image pack stored in the given game-data record (10: effect images). */
	public final void loadEffect(int recordId) {
		loadEffects(RecordStorage.instance.getRecord(recordId));
	}

	/** Reads the image pack stored in the given game-data record (18: effect animation frames). */
	public final void loadEffectFrames(int recordId) {
		loadEffects(RecordStorage.instance.getRecord(recordId));
	}

	/** Advances the loading box one step: the map images are kept in memory, so none are read here. */
	public final void preload(MessageBox progress) {
		if (progress != null) {
			progress.advance();
		}
	}

	/** Ids of the world map's land images not yet received. */
	public final short[] findMissingImages(MapModel screen) {
		return missing(screen.getImageIds(false), worldLandImages);
	}

	/** Ids of the game map's land images not yet received. */
	public final short[] findMissingImages(MapModel screen, MessageBox progress) {
		return missing(screen.getImageIds(false), landImages);
	}

	/** Ids of the building images (world or game map) not yet received. */
	public final short[] findMissingImages(MapModel screen, boolean world, MessageBox progress) {
		return missing(screen.getImageIds(true), world ? worldBuildingImages : buildingImages);
	}

	private static short[] missing(short[] ids, Hashtable have) {
		int n = 0;
		short[] found = new short[ids.length];
		for (int i = 0; i < ids.length; i++) {
			if (!have.containsKey(new Short(ids[i]))) {
				found[n++] = ids[i];
			}
		}
		short[] out = new short[n];
		System.arraycopy(found, 0, out, 0, n);
		return out;
	}

	/** Draws the whole map (world images for the world map) into one image: land tiles, then buildings. */
	public final Image getMap(MapModel screen) {
		boolean world = screen.isWorldMap();
		Hashtable land = world ? worldLandImages : landImages;
		Hashtable buildings = world ? worldBuildingImages : buildingImages;
		Image map = Image.createImage(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()));
		Graphics g = map.getGraphics();
		int tw = screen.getTileWidth(), th = screen.getTileHeight();
		for (int row = 0; row < screen.getRows(); row++) {
			for (int col = 0; col < screen.getColumns(); col++) {
				Image img = (Image) land.get(new Short(screen.getTileImage(screen.getTile(col, row))));
				if (img != null) {
					g.drawImage(img, col * tw, row * th, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		for (int i = 0; i < screen.getObjectCount(); i++) {
			Image img = (Image) buildings.get(new Short(screen.getObjectImage(i)));
			if (img != null) {
				g.drawImage(img, screen.getObjectX(i), screen.getObjectY(i), Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		return map;
	}

	/** Store a map tile image. */
	public final void putLandImage(short id, byte[] png) {
		put(landImages, id, png);
	}

	/** Store a building image. */
	public final void putBuildingImage(short id, byte[] png) {
		put(buildingImages, id, png);
	}

	/** Store a world map tile image. */
	public final void putWorldLandImage(short id, byte[] png) {
		put(worldLandImages, id, png);
	}

	/** Store a world map building image. */
	public final void putWorldBuildingImage(short id, byte[] png) {
		put(worldBuildingImages, id, png);
	}

	/**
	 * World map images received: advance the loading window.
	 */
	public final void finishWorldMap(MessageBox progress) {
		if (progress != null) {
			progress.advance();
			progress.refresh();
		}
	}

	/** Map tile image (Short -> Image). */
	public final Hashtable getTileset() {
		return landImages;
	}

	private static void put(Hashtable table, short id, byte[] png) {
		if (png == null) {
			return;
		}
		try {
			table.put(new Short(id), Image.createImage(png, 0, png.length));
		} catch (Throwable t) {
			IoUtils.logError(t, "image " + id);
		}
	}

	/**
	 * Draws part of an image (sx, sy, w, h) at point (dx, dy), top-left corner.
	 */
	public static void drawRegion(Image img, Graphics g, int sx, int sy, int w, int h, int dx, int dy) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		if (sx + w > img.getWidth()) {
			w = img.getWidth() - sx;
		}
		if (sy + h > img.getHeight()) {
			h = img.getHeight() - sy;
		}
		if (w > 0 && h > 0) {
			g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws an image with a transform (0 none, 2 mirrored, 3 rotated 180, see Sprite.TRANS_*),
	 * top-left corner at (x, y).
	 */
	public static void drawImage(Image img, Graphics g, int x, int y, int transform) {
		if (img == null) {
			return;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Clips to the intersection of rectangle (x, y, w, h) with (clipX, clipY, clipW, clipH);
	 * false if the intersection is empty.
	 */
	public static boolean clipToIntersection(Graphics g, int x, int y, int w, int h, int clipX, int clipY, int clipW, int clipH) {
		int x1 = Math.max(x, clipX);
		int y1 = Math.max(y, clipY);
		int x2 = Math.min(x + w, clipX + clipW);
		int y2 = Math.min(y + h, clipY + clipH);
		if (x2 <= x1 || y2 <= y1) {
			return false;
		}
		g.setClip(x1, y1, x2 - x1, y2 - y1);
		return true;
	}

	/**
	 * Rectangular image with fill and border (color -1 = transparent).
	 */
	public static Image makeImage(int w, int h, int fill, int border) {
		int[] rgb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				boolean edge = i == 0 || j == 0 || i == w - 1 || j == h - 1;
				int c = edge ? border : fill;
				rgb[j * w + i] = c == -1 ? 0 : (0xff000000 | c);
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	/**
	 * The placeholder of a missing item image: a blank (transparent) icon.
	 */
	private static Image makeIcon(int id) {
		return Image.createRGBImage(new int[ICON_SIZE * ICON_SIZE], ICON_SIZE, ICON_SIZE, true);
	}
}
