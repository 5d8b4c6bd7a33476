package unnamed;

/**
 * A chained hash table keyed by long (CLDC has no long-keyed map). Removing a node keeps its
 * {@link HashEntry#next} link, so a walk over {@link #getTable()} may remove as it goes.
 */
public final class LongHashtable {
	private HashEntry[] table = new HashEntry[16];
	private int count;

	private static int indexFor(long key, int length) {
		int h = (int) (key ^ (key >>> 32));
		return (h & 0x7fffffff) % length;
	}

	/** Stores value under key, replacing an earlier value. */
	public final void put(long key, Object value) {
		int i = indexFor(key, table.length);
		for (HashEntry e = table[i]; e != null; e = e.next) {
			if (e.key == key) {
				e.value = value;
				return;
			}
		}
		if (count >= table.length * 3 / 4) {
			grow();
			i = indexFor(key, table.length);
		}
		table[i] = new HashEntry(key, value, table[i]);
		count++;
	}

	private void grow() {
		HashEntry[] old = table;
		table = new HashEntry[old.length << 1];
		for (int i = 0; i < old.length; i++) {
			for (HashEntry e = old[i]; e != null;) {
				HashEntry next = e.next;
				int j = indexFor(e.key, table.length);
				e.next = table[j];
				table[j] = e;
				e = next;
			}
		}
	}

	/** Gets the value stored under key, or null. */
	public final Object get(long key) {
		for (HashEntry e = table[indexFor(key, table.length)]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	/** Removes the value stored under key, if any. */
	public final void remove(long key) {
		int i = indexFor(key, table.length);
		HashEntry prev = null;
		for (HashEntry e = table[i]; e != null; prev = e, e = e.next) {
			if (e.key == key) {
				if (prev == null) {
					table[i] = e.next;
				} else {
					prev.next = e.next;
				}
				count--;
				return;
			}
		}
	}

	/** Removes every entry. */
	public final void clear() {
		for (int i = 0; i < table.length; i++) {
			table[i] = null;
		}
		count = 0;
	}

	/** Gets the bucket array itself; walk each chain with {@link HashEntry#next()}. */
	public final HashEntry[] getTable() {
		return table;
	}
}
