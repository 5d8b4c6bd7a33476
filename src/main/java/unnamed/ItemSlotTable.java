package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Table of effects of one category from resource data (ItemFactory): from the sprite state
 * (zone and hero equipment slot, or sprite state and direction) it gives the effect code
 * (animation) to show. Record format: byte perUnit; short n, n effect codes (getEntry);
 * short m, m rows (byte key1, byte key2, short effectId).
 */
public final class ItemSlotTable {

	private final boolean perUnit;
	private final short[] entries;
	private final byte[] keys1;
	private final byte[] keys2;
	private final short[] ids;

	/** Table from record definition. */
	public ItemSlotTable(byte[] definition) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(definition));
		perUnit = in.readByte() != 0;
		entries = new short[in.readShort()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = in.readShort();
		}
		int rows = in.readShort();
		keys1 = new byte[rows];
		keys2 = new byte[rows];
		ids = new short[rows];
		for (int i = 0; i < rows; i++) {
			keys1[i] = in.readByte();
			keys2[i] = in.readByte();
			ids[i] = in.readShort();
		}
	}

	/** Effect code of record index, or -1 if there is no record. */
	public final int getEntry(int index) {
		return index >= 0 && index < entries.length ? entries[index] : -1;
	}

	/** Effect code of row (key1, key2), or -1. */
	private short lookup(int key1, int key2) {
		for (int i = 0; i < ids.length; i++) {
			if (keys1[i] == key1 && keys2[i] == key2) {
				return ids[i];
			}
		}
		return -1;
	}

	/** Effect for the hero's current zone and equipment slot, or -1. */
	public final short findEffectId(Hero hero) {
		return lookup(hero.getZone(), hero.getSlot());
	}

	/** Effect for the sprite state and direction, or -1. */
	public final short resolveEffectId(Sprite sprite) {
		return lookup(sprite.getState(), sprite.getFacing());
	}

	/** Whether each creature keeps its own copies of this table's effects. */
	public final boolean isPerUnit() {
		return perUnit;
	}
}
