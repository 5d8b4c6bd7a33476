package unnamed;

/**
 * Запись сервера «убрать amount единиц предмета с места index рюкзака».
 */
public final class ItemRemoval {

	private final int index;
	private final int amount;

	/** Запись: место index, количество amount. */
	public ItemRemoval(int index, int amount) {
		this.index = index;
		this.amount = amount;
	}

	/** Место в рюкзаке. */
	public final int getIndex() {
		return index;
	}

	/** Сколько убрать. */
	public final int getAmount() {
		return amount;
	}
}
