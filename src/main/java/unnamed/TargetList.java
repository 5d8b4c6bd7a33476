package unnamed;

import java.util.Vector;

/**
 * A list kept sorted by its comparator (insertion sort; equal entries keep their order).
 */
public final class TargetList {
	private final TargetComparator comparator;
	private final Vector items = new Vector();

	public TargetList(TargetComparator comparator) {
		this.comparator = comparator;
	}

	/** Inserts o after every entry that does not sort after it. */
	public final void add(Object o) {
		int i = items.size();
		while (i > 0 && comparator.compare(items.elementAt(i - 1), o) > 0) {
			i--;
		}
		items.insertElementAt(o, i);
	}

	/** Gets the entry after o (wrapping round); the first one when o is not listed; null when empty. */
	public final Object nextAfter(Object o) {
		if (items.isEmpty()) {
			return null;
		}
		return items.elementAt((items.indexOf(o) + 1) % items.size());
	}
}
