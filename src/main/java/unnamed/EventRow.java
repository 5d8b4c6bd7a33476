package unnamed;

/**
 * Строка окна событий и рейтингов: код, название, текст и имя значка.
 */
public final class EventRow {

	private final long id;
	private final String name;
	private final String text;
	private final String iconName;

	/** Строка с полями, как их присылает сервер. */
	public EventRow(long id, String name, String text, String iconName) {
		this.id = id;
		this.name = name;
		this.text = text;
		this.iconName = iconName;
	}

	/** Код события. */
	public final long getId() {
		return id;
	}

	/** Название. */
	public final String getName() {
		return name;
	}

	/** Текст. */
	public final String getText() {
		return text;
	}

	/** Имя значка (ImageCache.load). */
	public final String getIconName() {
		return iconName;
	}
}
