package unnamed;

/**
 * Honor tab row in the character window: its value text.
 */
public final class RankItem {

	private String value;

	/** Value text (shown in the details label). */
	public final String getValue() {
		return value;
	}
}
