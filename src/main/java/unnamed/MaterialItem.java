package unnamed;

/**
 * Equipment template: durability (value), worn item flag, upgrade level and repair
 * price. Windows mark removed or broken equipment grey.
 */
public final class MaterialItem extends ItemTemplate {

	/** Upgrade (enhancement) level. */
	public int slotLevel;
	/** Repair price. */
	public int repairPrice;

	private int value;
	private byte flag;

	/** Equipment with fields as the server sends them. */
	public MaterialItem(long id, String name, byte type, String description, int imageId, int value, byte flag, int slotLevel, int repairPrice) {
		super(id, name, type, description, imageId, 0, 0, false);
		this.value = value;
		this.flag = flag;
		this.slotLevel = slotLevel;
		this.repairPrice = repairPrice;
	}

	/** Durability. */
	public final int getValue() {
		return value;
	}

	/** Set the durability. */
	public final void setValue(int value) {
		this.value = value;
	}

	/** Flag: non-0 = the equipment can be worn. */
	public final byte getFlag() {
		return flag;
	}

	/** Set the flag. */
	public final void setFlag(byte flag) {
		this.flag = flag;
	}

	/** Set the upgrade level. */
	public final void setLevel(byte level) {
		this.slotLevel = level;
	}

	/** Whether the item can be worn (flag not 0). */
	public final boolean isEquipped() {
		return flag != 0;
	}

	/** Durability (0 = broken). */
	public final int getDurability() {
		return value;
	}
}
