package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The game-data factory. At start-up it reads the definition records 0-5 (effects, effect tables,
 * appearance models, map format); at run time it makes Effect instances from the definitions and
 * hands out the tables. It also has small binary and text readers.
 * <p>
 * Record format (big-endian, DataInput): a sequence of sections, each {@code byte kind} followed
 * by its body, until the record ends.
 * <ul>
 * <li>kind 0, effects: {@code short count}, then per effect {@code short id}, {@code int length},
 * the definition bytes;</li>
 * <li>kind 1, effect tables: {@code short count}, then per table {@code short category},
 * {@code int length}, the table bytes;</li>
 * <li>kind 2, appearance models: {@code byte count}, then per model {@code byte job},
 * {@code byte genders}, one {@code short} effect id per gender;</li>
 * <li>kind 3, map format: {@code byte mapType}.</li>
 * </ul>
 */
public final class ItemFactory {

	/** The one factory, made by GameControl. */
	public static ItemFactory instance;

	/** Format byte of the map data, the first argument of MapModel.load. */
	public static byte mapType;

	/** Registry the factory's effects register their images with. */
	public EffectRegistry registry;

	private final int version;
	private final Hashtable effects = new Hashtable();
	private final Hashtable tables = new Hashtable();
	private final Hashtable models = new Hashtable();

	/** Makes the factory for data of the given version; effects register with registry. */
	public ItemFactory(int version, EffectRegistry registry) {
		this.version = version;
		this.registry = registry;
	}

	/**
	 * Reads one definition record; a null or empty record is skipped. progress is told the number
	 * of sections and each one read.
	 */
	public final void load(byte[] record, LoadProgress progress) throws IOException {
		if (record == null || record.length == 0)
			return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		int step = 0;
		if (progress != null)
			progress.showResourceProgress(countSections(record));
		while (in.available() > 0) {
			byte kind = in.readByte();
			switch (kind) {
			case 0:
				for (int n = in.readShort(); n > 0; n--) {
					Short id = new Short(in.readShort());
					effects.put(id, readBlock(in));
				}
				break;
			case 1:
				for (int n = in.readShort(); n > 0; n--) {
					Integer category = new Integer(in.readShort());
					tables.put(category, new ItemSlotTable(readBlock(in)));
				}
				break;
			case 2:
				for (int n = in.readByte(); n > 0; n--) {
					Integer job = new Integer(in.readByte());
					short[] ids = new short[in.readByte()];
					for (int i = 0; i < ids.length; i++)
						ids[i] = in.readShort();
					models.put(job, new Model(ids));
				}
				break;
			case 3:
				mapType = in.readByte();
				break;
			default:
				throw new IOException("ItemFactory v" + version + ": section " + kind);
			}
			if (progress != null)
				progress.setProgress(++step);
		}
	}

	/** The effect table of a category (4 equipment and status visuals, 5 consumables), or null. */
	public final ItemSlotTable getTable(int category) {
		return (ItemSlotTable) tables.get(new Integer(category));
	}

	/** The appearance model of a job; a job without one resolves to no effect. */
	public final Model getModel(int job) {
		Model model = (Model) models.get(new Integer(job));
		return model != null ? model : new Model(new short[0]);
	}

	/** A new effect for a unit with the given appearance parts, or null when the id is not defined. */
	public final Effect createEffect(short effectId, byte[] parts, EffectRegistry registry) {
		byte[] def = (byte[]) effects.get(new Short(effectId));
		if (def == null)
			return null;
		return new Effect(effectId, def, parts);
	}

	/** A new plain effect (no appearance parts), or null when the id is not defined. */
	public final Effect copyEffect(int effectId) {
		return createEffect((short) effectId, null, registry);
	}

	/**
	 * Called on leaving the game. The factory keeps nothing per game session: its definitions come from the
	 * records GameLoader reads once per run, so they stay for the next entry.
	 */
	public final void clear() {
	}

	/** Reads a big-endian short at offset. */
	public static short readShort(byte[] data, int offset) {
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}

	/** Reads a jar resource as UTF-8 text, trimmed; null when it is missing. */
	public static String readText(Object owner, String resource) {
		try {
			return new String(IoUtils.readResource(owner, resource), "UTF-8").trim();
		} catch (Throwable t) {
			return null;
		}
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] block = new byte[in.readInt()];
		in.readFully(block);
		return block;
	}

	/** Counts the sections of a record without keeping them. */
	private static int countSections(byte[] record) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		int count = 0;
		while (in.available() > 0) {
			byte kind = in.readByte();
			if (kind == 0 || kind == 1) {
				for (int n = in.readShort(); n > 0; n--) {
					in.readShort();
					in.skipBytes(in.readInt());
				}
			} else if (kind == 2) {
				for (int n = in.readByte(); n > 0; n--) {
					in.readByte();
					in.skipBytes(in.readByte() * 2);
				}
			} else if (kind == 3) {
				in.readByte();
			} else {
				break;
			}
			count++;
		}
		return count;
	}

	/** The appearance model of one job: the effect id of each gender. */
	public static final class Model {

		private final short[] effectIds;

		Model(short[] effectIds) {
			this.effectIds = effectIds;
		}

		/** The effect id showing the hero's job in its gender, or -1 when there is none. */
		public final int resolveModelId(Hero hero) {
			if (effectIds.length == 0)
				return -1;
			int gender = hero.getGenderIndex();
			return effectIds[gender >= 0 && gender < effectIds.length ? gender : 0];
		}
	}
}
