package unnamed;

/**
 * Строка вкладки чести в окне персонажа: название и значение.
 */
public final class RankItem {

	private final String name;
	private final String value;

	/** Строка name со значением value. */
	public RankItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** Название. */
	public final String getName() {
		return name;
	}

	/** Текст значения (показывается в подписи подробностей). */
	public final String getValue() {
		return value;
	}

	/** Название строки в списке. */
	public final String toString() {
		return name;
	}
}
