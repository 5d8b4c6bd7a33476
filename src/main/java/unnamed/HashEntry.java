package unnamed;

/**
 * One node of a {@link LongHashtable} bucket chain: a long key, its value and the next node.
 */
public final class HashEntry {
	final long key;
	Object value;
	HashEntry next;

	HashEntry(long key, Object value, HashEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}

	/** Gets the key. */
	public final long getKey() {
		return key;
	}

	/** Gets the value. */
	public final Object getValue() {
		return value;
	}

	/** Gets the next node of the chain, or null at its end. */
	public final HashEntry next() {
		return next;
	}
}
