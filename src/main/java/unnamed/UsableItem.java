package unnamed;

/**
 * A usable or learnable item: a skill book or consumable with a required level and the id of
 * its shared cooldown ("stock"). "Learnable" is the stacking flag: such items come several to a
 * cell (KnapsackWindow keeps the cell while more than one is left) and are bought by quantity.
 */
public final class UsableItem extends ItemTemplate {
	private final int requiredLevel;
	private final boolean learnable;
	private final int stockId;

	public UsableItem(long id, String name, byte type, String description, int imageId, int requiredLevel, boolean learnable, int stockId) {
		super(id, name, type, description, imageId, 0, 0, learnable);
		this.requiredLevel = requiredLevel;
		this.learnable = learnable;
		this.stockId = stockId;
	}

	public final int getRequiredLevel() {
		return requiredLevel;
	}

	public final boolean isLearnable() {
		return learnable;
	}

	public final int getStockId() {
		return stockId;
	}
}
