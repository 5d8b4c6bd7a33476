package unnamed;

/**
 * Parallel rows of short keys and values (both start empty, never null).
 */
public final class ShortPairTable {
	public short[][] keys = new short[0][];
	public short[][] values = new short[0][];

}
