package unnamed;

/**
 * A stock record of a slot update: stock id, uses left and the cooldown in ms from now.
 */
public final class EventPackage {
	public final int stockId;
	public final int count;
	public final long time;

	public EventPackage(int stockId, int count, long time) {
		this.stockId = stockId;
		this.count = count;
		this.time = time;
	}
}
