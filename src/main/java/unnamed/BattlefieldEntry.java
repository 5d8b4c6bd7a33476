package unnamed;

/**
 * Battlefield list row: code, name, state and fill.
 */
public final class BattlefieldEntry {

	private final int id;
	private final String name;
	private final byte state;
	private final int count;
	private final int capacity;

	/** Row with fields as the server sends them. */
	public BattlefieldEntry(int id, String name, byte state, int count, int capacity) {
		this.id = id;
		this.name = name;
		this.state = state;
		this.count = count;
		this.capacity = capacity;
	}

	/** Name. */
	public final String getName() {
		return name;
	}

	/** State. */
	public final byte getState() {
		return state;
	}

	/** Participants signed up. */
	public final int getCount() {
		return count;
	}

	/** Total places. */
	public final int getCapacity() {
		return capacity;
	}
}
