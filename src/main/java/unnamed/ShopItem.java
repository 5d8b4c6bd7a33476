package unnamed;

/**
 * Shop goods (grid cell): an item and its prices per currency, upkeep and a note.
 */
public final class ShopItem extends ListCell {

	private final int kind;
	private final int goldPrice;
	private final int silverPrice;
	private final int scrollPrice;
	private final String description;
	private final int upkeep;
	private final int upkeepPeriod;
	private final String note;
	private final boolean affordable;

	/** Goods with fields as the server sends them. */
	public ShopItem(long itemId, int kind, int goldPrice, int silverPrice, int scrollPrice, String description, int upkeep, int upkeepPeriod, String note, boolean affordable) {
		this.id = itemId;
		this.count = 1;
		this.kind = kind;
		this.goldPrice = goldPrice;
		this.silverPrice = silverPrice;
		this.scrollPrice = scrollPrice;
		this.description = description;
		this.upkeep = upkeep;
		this.upkeepPeriod = upkeepPeriod;
		this.note = note;
		this.affordable = affordable;
	}

	/** Item code. */
	public final long getItemId() {
		return id;
	}

	/** Currency: 0 gold, 1 scrolls, 2 bound scrolls, 3 description only. */
	public final int getKind() {
		return kind;
	}

	/** Price in gold. */
	public final int getGoldPrice() {
		return goldPrice;
	}

	/** Price in scrolls. */
	public final int getSilverPrice() {
		return silverPrice;
	}

	/** Price in bound scrolls. */
	public final int getScrollPrice() {
		return scrollPrice;
	}

	/** Description. */
	public final String getDescription() {
		return description;
	}

	/** Whether there is an upkeep fee. */
	public final boolean hasUpkeep() {
		return upkeep > 0;
	}

	/** Upkeep fee. */
	public final int getUpkeep() {
		return upkeep;
	}

	/** Period for which the fee is charged. */
	public final int getUpkeepPeriod() {
		return upkeepPeriod;
	}

	/** Note or null. */
	public final String getNote() {
		return note;
	}

	/** Whether there are enough funds to buy. */
	public final boolean isAffordable() {
		return affordable;
	}
}
