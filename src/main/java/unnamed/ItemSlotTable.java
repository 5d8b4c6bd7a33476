package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Таблица эффектов одной категории из данных ресурсов (ItemFactory): по состоянию спрайта
 * (зона и место снаряжения героя, или состояние и направление спрайта) даёт код эффекта
 * (анимации) для показа. Формат записи: byte perUnit; short n, n кодов эффектов (getEntry);
 * short m, m строк (byte key1, byte key2, short effectId).
 */
public final class ItemSlotTable {

	private final boolean perUnit;
	private final short[] entries;
	private final byte[] keys1;
	private final byte[] keys2;
	private final short[] ids;

	/** Таблица из записи definition. */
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

	/** Код эффекта записи index или -1, если записи нет. */
	public final int getEntry(int index) {
		return index >= 0 && index < entries.length ? entries[index] : -1;
	}

	/** Код эффекта строки (key1, key2) или -1. */
	private short lookup(int key1, int key2) {
		for (int i = 0; i < ids.length; i++) {
			if (keys1[i] == key1 && keys2[i] == key2) {
				return ids[i];
			}
		}
		return -1;
	}

	/** Эффект для текущих зоны и места снаряжения героя или -1. */
	public final short findItem(Hero hero) {
		return lookup(hero.getZone(), hero.getSlot());
	}

	/** Эффект для состояния и направления спрайта или -1. */
	public final short resolveEffectId(Sprite sprite) {
		return lookup(sprite.getState(), sprite.getFacing());
	}

	/** Держит ли каждое существо свои копии эффектов этой таблицы. */
	public final boolean isPerUnit() {
		return perUnit;
	}
}
