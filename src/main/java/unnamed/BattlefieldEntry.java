package unnamed;

/**
 * Строка списка полей боя: код, название, состояние и заполненность.
 */
public final class BattlefieldEntry {

	private final int id;
	private final String name;
	private final byte state;
	private final int count;
	private final int capacity;

	/** Строка с полями, как их присылает сервер. */
	public BattlefieldEntry(int id, String name, byte state, int count, int capacity) {
		this.id = id;
		this.name = name;
		this.state = state;
		this.count = count;
		this.capacity = capacity;
	}

	/** Код поля боя. */
	public final int getId() {
		return id;
	}

	/** Название. */
	public final String getName() {
		return name;
	}

	/** Состояние. */
	public final byte getState() {
		return state;
	}

	/** Записано участников. */
	public final int getCount() {
		return count;
	}

	/** Мест всего. */
	public final int getCapacity() {
		return capacity;
	}
}
