package unnamed;

/**
 * Node of a profession skill tree: a skill with name, kind, max rank, required points and
 * level, tree column and icon. bank is the tree (0 first, 1 second).
 */
public final class SkillNode {

	/** Skill kind icons (by getType()): 0 active, 1 passive. */
	public static char[] typeNames = {'А', 'П'};

	/** Skill tree: 0 first, 1 second. */
	public int bank;

	private final int id;
	private final String name;
	private final int type;
	private final int maxCount;
	private final int required;
	private final int column;
	private final int slotIndex;
	private final byte limit;
	private final int requiredLevel;
	private final int index;
	private final int imageKey;
	private Object owner;
	private ItemIcon icon;

	/** Node with fields as the server sends them. */
	public SkillNode(int id, String name, int type, int maxCount, int required, int column, int slotIndex, byte limit, int requiredLevel, int index, int imageKey) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.maxCount = maxCount;
		this.required = required;
		this.column = column;
		this.slotIndex = slotIndex;
		this.limit = limit;
		this.requiredLevel = requiredLevel;
		this.index = index;
		this.imageKey = imageKey;
	}

	/** Skill code. */
	public final int getId() {
		return id;
	}

	/** Skill name. */
	public final String getName() {
		return name;
	}

	/** Kind: 0 active, 1 passive (cannot be put on a button). */
	public final int getType() {
		return type;
	}

	/** Max number of invested points. */
	public final int getMaxCount() {
		return maxCount;
	}

	/** Required points in the tree (0 = none). */
	public final int getRequired() {
		return required;
	}

	/** Column in the tree (0-4). */
	public final int getColumn() {
		return column;
	}

	/** Skill slot on the panel. */
	public final int getSlotIndex() {
		return slotIndex;
	}

	/** Max rank. */
	public final byte getLimit() {
		return limit;
	}

	/** Required hero level. */
	public final int getRequiredLevel() {
		return requiredLevel;
	}

	/** Skill number (lookup in SkillTree.get). */
	public final int getIndex() {
		return index;
	}

	/** Icon image code (ImageCache.instance.getImage). */
	public final int getImageKey() {
		return imageKey;
	}

	/** What the skill is bound to (panel button), or null. */
	public final Object getOwner() {
		return owner;
	}

	/** Skill icon or null. */
	public final ItemIcon getInfo() {
		return icon;
	}

	/** Set the icon. */
	public final void setIcon(ItemIcon icon) {
		this.icon = icon;
	}
}
