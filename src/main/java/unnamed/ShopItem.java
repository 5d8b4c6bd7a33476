package unnamed;

/**
 * Товар лавки (ячейка сетки): предмет и его цены по валютам, содержание и примечание.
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

	/** Товар с полями, как их присылает сервер. */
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

	/** Код предмета. */
	public final long getItemId() {
		return id;
	}

	/** Валюта: 0 золото, 1 свитки, 2 переплётные свитки, 3 только описание. */
	public final int getKind() {
		return kind;
	}

	/** Цена в золоте. */
	public final int getGoldPrice() {
		return goldPrice;
	}

	/** Цена в свитках. */
	public final int getSilverPrice() {
		return silverPrice;
	}

	/** Цена в переплётных свитках. */
	public final int getScrollPrice() {
		return scrollPrice;
	}

	/** Описание. */
	public final String getDescription() {
		return description;
	}

	/** Есть ли плата за содержание. */
	public final boolean hasUpkeep() {
		return upkeep > 0;
	}

	/** Плата за содержание. */
	public final int getUpkeep() {
		return upkeep;
	}

	/** Срок, за который берётся плата. */
	public final int getUpkeepPeriod() {
		return upkeepPeriod;
	}

	/** Примечание или null. */
	public final String getNote() {
		return note;
	}

	/** Хватает ли средств на покупку. */
	public final boolean isAffordable() {
		return affordable;
	}
}
