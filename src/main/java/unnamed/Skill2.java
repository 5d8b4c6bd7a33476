package unnamed;

/**
 * A usable or learnable item: a skill book or consumable with a required level and the id of
 * its shared cooldown ("stock").
 */
public final class Skill2 extends Item2 {
	private final int requiredLevel;
	private final boolean learnable;
	private final int stockId;

	public Skill2(long id, String name, byte type, String description, int imageId, int requiredLevel, boolean learnable, int stockId) {
		super(id, name, type, description, imageId, 0, 0, false);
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
