package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import unnamed.Message;

/**
 * The data the stand-in server hands out: the patch (resource records), the map blobs in the layout
 * unnamed.MapModel parses, the tile flags, small generated PNG images, and the path records of moving
 * units. Everything is generated from World; nothing is read from files.
 */
public final class GameData {

	private GameData() {
	}

	/** Map format byte (ItemFactory.mapType) and the tile-image ids: grass, road. */
	static final int MAP_TYPE = 3, GRASS = 0x0200, ROAD = 0x0303;

	/** Image id of the rock drawn on blocked cells, of the house of the world map. */
	static final int ROCK = 600, HOUSE = 601;

	/** Effect ids of the appearance models: 100 + job * 2 + gender; images 2000 + the same. */
	static final int MODEL = 100, MODEL_IMAGE = 2000;

	/** Tile flags by tile id (unnamed.MapModel: 1 blocked, 2 safe, 4 town, 8 opaque): tile 4 is rock. */
	static short[] tileFlags() {
		return new short[] { 0, 0, 0, 0, 9 };
	}

	/**
	 * The patch: entries {byte record id, int length, bytes} for the resource records 0-5, 9, 10,
	 * 18. Record 0 holds the map format, the appearance models and their effects (ItemFactory's
	 * sections); record 5 holds the tile-image tables (unnamed.MapModel.load). Record 5 is read by
	 * both ItemFactory.load and MapModel.load, so its bytes are chosen to parse under both: every
	 * 2-byte unit is one of ItemFactory's empty sections (kind 2 with no models, or kind 3 setting
	 * the map format 3), and the last one leaves the map format at 3.
	 */
	public static byte[] patch() {
		try {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(all);
			ByteArrayOutputStream r0 = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(r0);
			d.writeByte(3);
			d.writeByte(MAP_TYPE);
			d.writeByte(2);
			d.writeByte(5);
			for (int job = 0; job < 5; job++) {
				d.writeByte(job);
				d.writeByte(2);
				d.writeShort(MODEL + job * 2);
				d.writeShort(MODEL + job * 2 + 1);
			}
			d.writeByte(0);
			d.writeShort(15);
			for (int i = 0; i <= 12; i++) {
				d.writeShort(MODEL + i);
				d.writeInt(6);
				d.writeShort(MODEL_IMAGE + i);
				d.write(new byte[] { 4, 0, 0, 0 }); // 4 frames; size 0 = taken from the image
			}
			// Effect 0: the duel countdown animation (PlayingModule.showDuelCountdown); effect 4: the one a done task's
			// follow-up view puts on the hero (TaskContentWindow command 6).
			for (int e = 0; e <= 4; e += 4) {
				d.writeShort(e);
				d.writeInt(6);
				d.writeShort(MODEL_IMAGE);
				d.write(new byte[] { 4, 0, 0, 0 });
			}
			// Effect tables (ItemSlotTable): 0 heroes, 1 creatures, 2 obstacles by (state, facing);
			// 4 status visuals and 5 consumables show the spark 110; table 100+i (a model's bank)
			// puts model effect 100+i on zone 0, slot 0.
			d.writeByte(1);
			d.writeShort(15);
			for (int c = 0; c < 3; c++)
				table(d, c, new short[0], MODEL + (c == 0 ? 0 : 10 + c), 4);
			for (int c = 4; c <= 5; c++)
				table(d, c, new short[] { 110, 110, 110, 110, 110, 110, 110, 110 }, 0, 0);
			for (int i = 0; i < 10; i++)
				table(d, MODEL + i, new short[] { (short) (MODEL + i) }, MODEL + i, 1);
			record(out, 0, r0.toByteArray());
			for (int i = 1; i <= 4; i++)
				record(out, i, new byte[] { 3, MAP_TYPE });
			ByteArrayOutputStream r5 = new ByteArrayOutputStream();
			DataOutputStream t = new DataOutputStream(r5);
			for (int world = 1; world >= 0; world--) {
				t.writeByte(MAP_TYPE);
				t.writeByte(world);
				t.writeShort(ROAD);
				for (int tile = 0; tile < ROAD; tile++)
					t.writeShort(tile == 1 || tile == 3 || tile == ROAD - 1 ? ROAD : GRASS);
			}
			record(out, 5, r5.toByteArray());
			ByteArrayOutputStream r9 = new ByteArrayOutputStream();
			DataOutputStream p = new DataOutputStream(r9);
			for (int i = 1; i < World.TEMPLATES.length; i++)
				pack(p, i, icon(i));
			for (int i = 0; i <= 12; i++)
				pack(p, MODEL_IMAGE + i, image(8, MODEL_IMAGE + i));
			record(out, 9, r9.toByteArray());
			record(out, 10, new byte[0]);
			record(out, 18, new byte[0]);
			return all.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** One ItemSlotTable section entry: entries, then rows (key1 0..keys-1, key2 0..keys-1) all giving effect. */
	private static void table(DataOutputStream d, int category, short[] entries, int effect, int keys) throws IOException {
		d.writeShort(category);
		d.writeInt(1 + 2 + entries.length * 2 + 2 + keys * keys * 4);
		d.writeByte(0);
		d.writeShort(entries.length);
		for (int i = 0; i < entries.length; i++)
			d.writeShort(entries[i]);
		d.writeShort(keys * keys);
		for (int a = 0; a < keys; a++)
			for (int b = 0; b < keys; b++) {
				d.writeByte(a);
				d.writeByte(b);
				d.writeShort(effect);
			}
	}

	/** One entry of an image pack (ImageCache.loadEffects): short id, int length, PNG. */
	private static void pack(DataOutputStream out, int id, byte[] png) throws IOException {
		out.writeShort(id);
		out.writeInt(png.length);
		out.write(png);
	}

	/** A 16x16 item icon coloured by the item kind. */
	private static byte[] icon(int tpl) {
		int[] colours = { 0xC0C0C0, 0x40C0FF, 0x8B5A2B, 0xD04040 };
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(colours[World.template(tpl).kind]));
		g.fillRoundRect(2, 2, 12, 12, 4, 4);
		g.setColor(Color.BLACK);
		g.drawString(String.valueOf(tpl % 10), 5, 12);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			return b.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	private static void record(DataOutputStream out, int id, byte[] data) throws IOException {
		out.writeByte(id);
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * A game map blob: header, tiles, cell flags (town and safe zone: the houses west of the village square, columns
	 * 0..9; the NPCs stand on the square, outside it, where the client lets a hero pick them), rocks as objects.
	 */
	static byte[] gameMap(World.GameMap m) {
		return blob(GameServer.MAP_VERSION, m.id, m.name, m.id == 1 ? "Долина" : "Дикие земли", m.w, m.h, m.tiles,
				m.id == 1 ? 10 : 0);
	}

	/** The world map: one cell per map in a row, each with a house. */
	static byte[] worldMap(World world) {
		int n = world.maps.size();
		short[] tiles = new short[n * 3];
		for (int i = 0; i < tiles.length; i++)
			tiles[i] = (short) (i / n == 1 ? 1 : 0);
		return blob(GameServer.MAP_VERSION, 0, "WorldMap", "Мир", n, 3, tiles, -1);
	}

	/** Writes the MapModel layout; town columns are those left of townCols (-1: world map, one house per column). */
	private static byte[] blob(int version, int id, String name, String area, int w, int h, short[] tiles, int townCols) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeInt(version);
			d.writeInt(id);
			d.writeUTF(name);
			d.writeUTF(area);
			d.writeShort(World.TILE);
			d.writeShort(World.TILE);
			d.writeShort(w);
			d.writeShort(h);
			int rocks = 0;
			for (int i = 0; i < tiles.length; i++) {
				d.writeShort(tiles[i]);
				if (tiles[i] == 4)
					rocks++;
			}
			for (int i = 0; i < tiles.length; i++)
				d.writeByte(i % w < townCols ? 6 : 0);
			if (townCols < 0) {
				d.writeShort(w);
				for (int x = 0; x < w; x++) {
					d.writeShort(HOUSE);
					d.writeShort(x * World.TILE + World.TILE / 2);
					d.writeShort(2 * World.TILE);
				}
			} else {
				d.writeShort(rocks);
				for (int i = 0; i < tiles.length; i++)
					if (tiles[i] == 4) {
						d.writeShort(ROCK);
						d.writeShort(i % w * World.TILE + World.TILE / 2);
						d.writeShort(i / w * World.TILE + World.TILE);
					}
			}
			return b.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** A PNG for an image request: land tiles (7, 107) 16x16, buildings (8, 108) and models drawn by id. */
	static byte[] image(int kind, int id) {
		boolean land = kind == 7 || kind == 107;
		int w = land ? World.TILE : id == HOUSE ? 24 : id >= MODEL_IMAGE ? 96 : World.TILE;
		int h = land ? World.TILE : id == HOUSE ? 24 : id >= MODEL_IMAGE ? 32 : 20;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (land) {
			g.setColor(id == ROAD ? new Color(0xB0946A) : new Color(0x4E9A3A));
			g.fillRect(0, 0, w, h);
			g.setColor(id == ROAD ? new Color(0x9C8058) : new Color(0x5FAE48));
			g.fillRect(id % 7 + 2, id % 5 + 3, 3, 2);
		} else if (id == HOUSE) {
			g.setColor(new Color(0x8B4513));
			g.fillRect(3, 10, 18, 14);
			g.setColor(new Color(0xB22222));
			g.fillPolygon(new int[] { 0, 12, 24 }, new int[] { 11, 0, 11 }, 3);
		} else if (id >= MODEL_IMAGE) {
			for (int f = 0; f < 4; f++) {
				g.setColor(new Color(id == MODEL_IMAGE + 11 ? 0x8B4513 : id == MODEL_IMAGE + 12 ? 0x707070 : 0x3050A0 + (id - MODEL_IMAGE) % 10 * 0x0A0A0A));
				g.fillOval(f * 24 + 7, 2, 10, 10);
				g.fillRect(f * 24 + 6, 12, 12, 12 + (f & 1));
				g.fillRect(f * 24 + 7, 24, 4, 8 - (f & 1) * 2);
				g.fillRect(f * 24 + 13, 24, 4, 6 + (f & 1) * 2);
			}
		} else {
			g.setColor(new Color(0x707070));
			g.fillOval(1, 4, 14, 15);
			g.setColor(new Color(0x999999));
			g.fillOval(4, 6, 5, 4);
		}
		g.dispose();
		return png(img);
	}

	/**
	 * Writes a move {list, id, x0, y0, x1, y1} as a path of two points walked in the time the
	 * distance takes at 80 pixels a second (MovePath: target type, target id, xs, ys, durations
	 * in ms, one action and frame per point; action 1 = walk, 0 = stand).
	 */
	static void writePath(Message m, int[] move) {
		int dx = move[4] - move[2], dy = move[5] - move[3];
		int ms = (int) (Math.sqrt(dx * dx + dy * dy) * 1000 / 80);
		m.writeByte(move[0]).writeInt(move[1]).writeInts(new int[] { move[2], move[4] }).writeInts(new int[] { move[3], move[5] })
				.writeInts(new int[] { ms }).writeBytes(new byte[] { 1, 0 }).writeBytes(new byte[] { 0, 0 });
	}
}
