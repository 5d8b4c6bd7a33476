package unnamed;

/**
 * Шаблон снаряжения: прочность (value), флаг надетого предмета, уровень улучшения и цена
 * ремонта. Окна серым помечают снятое или сломанное снаряжение.
 */
public final class MaterialItem extends Item2 {

	/** Уровень улучшения (заточки). */
	public int slotLevel;
	/** Цена ремонта. */
	public int repairPrice;

	private int value;
	private byte flag;

	/** Снаряжение с полями, как их присылает сервер. */
	public MaterialItem(long id, String name, byte type, String description, int imageId, int value, byte flag, int slotLevel, int repairPrice) {
		super(id, name, type, description, imageId, 0, 0, false);
		this.value = value;
		this.flag = flag;
		this.slotLevel = slotLevel;
		this.repairPrice = repairPrice;
	}

	/** Прочность. */
	public final int getValue() {
		return value;
	}

	/** Задать прочность. */
	public final void setValue(int value) {
		this.value = value;
	}

	/** Флаг: не 0 = снаряжение можно носить. */
	public final byte getFlag() {
		return flag;
	}

	/** Задать флаг. */
	public final void setFlag(byte flag) {
		this.flag = flag;
	}

	/** Задать уровень улучшения. */
	public final void setLevel(byte level) {
		this.slotLevel = level;
	}

	/** Можно ли носить предмет (флаг не 0). */
	public final boolean isEquipped() {
		return flag != 0;
	}

	/** Прочность (0 = сломан). */
	public final int getDurability() {
		return value;
	}
}
