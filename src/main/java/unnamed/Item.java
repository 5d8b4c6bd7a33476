package unnamed;

/**
 * Узел дерева умений профессии: умение с именем, видом, наибольшим рангом, требуемыми очками и
 * уровнем, столбцом в дереве и значком. bank — дерево (0 первое, 1 второе).
 */
public final class Item {

	/** Значки видов умений (по getType()): 0 активное, 1 пассивное. */
	public static char[] typeNames = {'А', 'П'};

	/** Дерево умения: 0 первое, 1 второе. */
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

	/** Узел с полями, как их присылает сервер. */
	public Item(int id, String name, int type, int maxCount, int required, int column, int slotIndex, byte limit, int requiredLevel, int index, int imageKey) {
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

	/** Код умения. */
	public final int getId() {
		return id;
	}

	/** Имя умения. */
	public final String getName() {
		return name;
	}

	/** Вид: 0 активное, 1 пассивное (не ставится на кнопку). */
	public final int getType() {
		return type;
	}

	/** Наибольшее число вложенных очков. */
	public final int getMaxCount() {
		return maxCount;
	}

	/** Требуемые очки в дереве (0 = нет). */
	public final int getRequired() {
		return required;
	}

	/** Столбец в дереве (0-4). */
	public final int getColumn() {
		return column;
	}

	/** Место умения на панели. */
	public final int getSlotIndex() {
		return slotIndex;
	}

	/** Наибольший ранг. */
	public final byte getLimit() {
		return limit;
	}

	/** Требуемый уровень героя. */
	public final int getRequiredLevel() {
		return requiredLevel;
	}

	/** Номер умения (поиск в ItemGroup.get). */
	public final int getIndex() {
		return index;
	}

	/** Код картинки значка (ImageCache.instance.getImage). */
	public final int getImageKey() {
		return imageKey;
	}

	/** К чему умение привязано (кнопка панели) или null. */
	public final Object getOwner() {
		return owner;
	}

	/** Привязать умение (null = отвязать). */
	public final void setOwner(Object owner) {
		this.owner = owner;
	}

	/** Значок умения или null. */
	public final ItemIcon getInfo() {
		return icon;
	}

	/** Задать значок. */
	public final void setIcon(ItemIcon icon) {
		this.icon = icon;
	}
}
