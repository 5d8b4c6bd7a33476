package unnamed;

/**
 * A stock record of a slot update: stock id, uses left and the cooldown in ms from now.
 */
public final class StockRecord {
	public final int stockId;
	public final int count;
	public final long time;

	public StockRecord(int stockId, int count, long time) {
		this.stockId = stockId;
		this.count = count;
		this.time = time;
	}
}
