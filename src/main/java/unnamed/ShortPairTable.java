package unnamed;

/**
 * Parallel rows of short keys and values (both start empty, never null).
 */
public final class ShortPairTable {
	public short[][] keys = new short[0][];
	public short[][] values = new short[0][];

	/** Appends a row. */
	public final void add(short[] key, short[] value) {
		short[][] k = new short[keys.length + 1][];
		short[][] v = new short[values.length + 1][];
		System.arraycopy(keys, 0, k, 0, keys.length);
		System.arraycopy(values, 0, v, 0, values.length);
		k[keys.length] = key;
		v[values.length] = value;
		keys = k;
		values = v;
	}
}
