package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Хранилище картинок: PNG из ресурсов, загруженные с сервера картинки карт и построек, значки
 * предметов по номеру; помощники отсечения и рисования частей картинок.
 */
public final class ImageCache {

	public static final ImageCache instance = new ImageCache();

	/** Значки контактов и прочего: ключ -> ItemIcon. */
	public static final Hashtable icons = new Hashtable();

	/** Значки ресурсов по имени. */
	private static final Hashtable named = new Hashtable();

	/** Картинки по номеру. */
	private final Hashtable images = new Hashtable();
	private final Hashtable landImages = new Hashtable();
	private final Hashtable buildingImages = new Hashtable();
	private final Hashtable worldLandImages = new Hashtable();
	private final Hashtable worldBuildingImages = new Hashtable();

	/** Размер значка предмета. */
	private static final int ICON_SIZE = 18;

	private ImageCache() {
	}

	/**
	 * Загрузить PNG из ресурсов; null, если его нет.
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
	 * Значок по имени ресурса ("/имя.png"); без ресурса - нарисованная заглушка.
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
	 * Картинка предмета по номеру; без загруженной - нарисованный значок, свой для каждого номера.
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
	public final void playEffect(int recordId) {
		loadEffects(RecordStorage.instance.getRecord(recordId));
	}

	/** Advances the loading box one step: the map images are kept in memory, so none are read here. */
	public final void preload(MessageBox progress) {
		if (progress != null) {
			progress.advance();
		}
	}

	/** Ids of the world map's land images not yet received. */
	public final short[] readPixels(Screen screen) {
		return missing(screen.getImageIds(false), worldLandImages);
	}

	/** Ids of the game map's land images not yet received. */
	public final short[] readPixels(Screen screen, MessageBox progress) {
		return missing(screen.getImageIds(false), landImages);
	}

	/** Ids of the building images (world or game map) not yet received. */
	public final short[] readPixels(Screen screen, boolean world, MessageBox progress) {
		return missing(screen.getImageIds(true), world ? worldBuildingImages : buildingImages);
	}

	private static short[] missing(short[] ids, Hashtable have) {
		int n = 0;
		short[] r = new short[ids.length];
		for (int i = 0; i < ids.length; i++) {
			if (!have.containsKey(new Short(ids[i]))) {
				r[n++] = ids[i];
			}
		}
		short[] out = new short[n];
		System.arraycopy(r, 0, out, 0, n);
		return out;
	}

	/** Draws the whole map (world images for the world map) into one image: land tiles, then buildings. */
	public final Image getMap(Screen screen) {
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

	/**
	 * Картинка по имени ресурса.
	 */
	public final Image getImage(String name) {
		return load(name).getImage();
	}

	/** Сохранить картинку участка карты. */
	public final void putLandImage(short id, byte[] png) {
		put(landImages, id, png);
	}

	/** Сохранить картинку постройки. */
	public final void putBuildingImage(short id, byte[] png) {
		put(buildingImages, id, png);
	}

	/** Сохранить картинку участка карты мира. */
	public final void putWorldLandImage(short id, byte[] png) {
		put(worldLandImages, id, png);
	}

	/** Сохранить картинку постройки карты мира. */
	public final void putWorldBuildingImage(short id, byte[] png) {
		put(worldBuildingImages, id, png);
	}

	/** Все картинки карты мира получены. */
	private boolean worldMapReady;

	/**
	 * Картинки карты мира получены: отметить это и продвинуть окно загрузки.
	 */
	public final void finishWorldMap(MessageBox progress) {
		worldMapReady = true;
		if (progress != null) {
			progress.advance();
			progress.refresh();
		}
	}

	/** Получены ли все картинки карты мира. */
	public final boolean isWorldMapReady() {
		return worldMapReady;
	}

	/** Картинка участка карты (Short -> Image). */
	public final Hashtable getTileset() {
		return landImages;
	}

	/** Картинки построек (Short -> Image). */
	public final Hashtable getBuildings() {
		return buildingImages;
	}

	/** Картинки карты мира (Short -> Image): участки и постройки. */
	public final Hashtable getWorldTileset() {
		return worldLandImages;
	}

	public final Hashtable getWorldBuildings() {
		return worldBuildingImages;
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
	 * Рисует часть картинки (sx, sy, w, h) в точке (dx, dy), левый верхний угол.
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
	 * Рисует картинку с преобразованием (0 нет, 2 зеркально, 3 поворот на 180, см. Sprite.TRANS_*),
	 * левый верхний угол в (x, y).
	 */
	public static void drawImage(Image img, Graphics g, int x, int y, int transform) {
		if (img == null) {
			return;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Отсечение по пересечению прямоугольника (x, y, w, h) с (clipX, clipY, clipW, clipH);
	 * false, если пересечение пусто.
	 */
	public static boolean fillClipped(Graphics g, int x, int y, int w, int h, int clipX, int clipY, int clipW, int clipH) {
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
	 * Прямоугольная картинка с заливкой и рамкой (цвет -1 - прозрачный).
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
