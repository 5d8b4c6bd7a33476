package unnamed;

/**
 * Item template from the item database (Database): code, name, description, type, quality, icon,
 * stackability and price. Data only; equipment (MaterialItem) and skill books (UsableItem)
 * extend this class.
 */
public class ItemTemplate {

	/** How many units of a stackable item fit in one cell. */
	public static final int STACK_LIMIT = 99;

	private long id = -1L;
	private String name = "???";
	private byte type;
	private String description = "";
	private int imageId = -1;
	private int colorIndex;
	private int sellPrice;
	private boolean stackable;
	private boolean unavailable;
	private int requiredRank;

	/** Empty template (placeholder until the server data arrives). */
	public ItemTemplate() {
	}

	/** Template with fields as the server sends them. */
	public ItemTemplate(long id, String name, byte type, String description, int imageId, int colorIndex, int sellPrice, boolean stackable) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.description = description;
		this.imageId = imageId;
		this.colorIndex = colorIndex;
		this.sellPrice = sellPrice;
		this.stackable = stackable;
	}

	/** Item code. */
	public final long getId() {
		return id;
	}

	/** Set the item code. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Item name. */
	public final String getName() {
		return name;
	}

	/** Item description. */
	public final String getDescription() {
		return description;
	}

	/** Item type. */
	public final byte getType() {
		return type;
	}

	/** Item type as a string (materials of one type are compared by it). */
	public final String getTypeName() {
		return Integer.toString(type);
	}

	/** Sell price as a string. */
	public final String getValueText() {
		return Integer.toString(sellPrice);
	}

	/** Quality color index (UiDraw.getColorByIndex). */
	public final int getColorIndex() {
		return colorIndex;
	}

	/** Icon image code (ImageCache.instance.getImage). */
	public final int getImageId() {
		return imageId;
	}

	/** How many units fit in one cell: 1 for non-stackable. */
	public final int getQuantity() {
		return stackable ? STACK_LIMIT : 1;
	}

	/** Whether the item stacks. */
	public final boolean isStackable() {
		return stackable;
	}

	/** Whether the item is bound (cannot be traded, sold or listed). */
	public final boolean isUnavailable() {
		return unavailable;
	}

	/** Sell price. */
	public final int getSellPrice() {
		return sellPrice;
	}

	/** Loot binding, from the loot reply: 2 = bound to whoever picks it up (PickUpWindow asks first). */
	public final int getLootBinding() {
		return requiredRank;
	}

	/** Set the loot binding. */
	public final void setLootBinding(int requiredRank) {
		this.requiredRank = requiredRank;
	}

	/** Item kind for a chat link. */
	public final long getKindId() {
		return type;
	}

	/** Extra chat link value (quality). */
	public final long getExtra() {
		return colorIndex;
	}
}
