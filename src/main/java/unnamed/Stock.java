package unnamed;

/**
 * A usable item's shared cooldown ("stock"): the uses left and the time the cooldown ends.
 */
public final class Stock {
	private final int id;
	private int count;
	private long endTime;

	public Stock(int id, int count, long endTime) {
		this.id = id;
		this.count = count;
		this.endTime = endTime;
	}

	public final int getCount() {
		return count;
	}

	/** Gets the ms left of the cooldown (0 when over). */
	public final long getTimeLeft() {
		long left = endTime - IoUtils.getTime();
		return left > 0 ? left : 0L;
	}

	final void set(int count, long endTime) {
		this.count = count;
		this.endTime = endTime;
	}
}
