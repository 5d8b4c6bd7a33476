package unnamed;

/**
 * Honor tab row in the character window: name and value.
 */
public final class RankItem {

	private final String name;
	private final String value;

	/** Row name with value value. */
	public RankItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** Name. */
	public final String getName() {
		return name;
	}

	/** Value text (shown in the details label). */
	public final String getValue() {
		return value;
	}

	/** Row name in the list. */
	public final String toString() {
		return name;
	}
}
