package unnamed;

/**
 * Server record "remove amount units of the item from backpack slot index".
 */
public final class ItemRemoval {

	private final int index;
	private final int amount;

	/** Record: slot index, count amount. */
	public ItemRemoval(int index, int amount) {
		this.index = index;
		this.amount = amount;
	}

	/** Backpack slot. */
	public final int getIndex() {
		return index;
	}

	/** How many to remove. */
	public final int getAmount() {
		return amount;
	}
}
