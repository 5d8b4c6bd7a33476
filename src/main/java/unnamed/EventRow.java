package unnamed;

/**
 * Row of the events and rankings window: code, name, text and icon name.
 */
public final class EventRow {

	private final long id;
	private final String name;
	private final String text;
	private final String iconName;

	/** Row with fields as the server sends them. */
	public EventRow(long id, String name, String text, String iconName) {
		this.id = id;
		this.name = name;
		this.text = text;
		this.iconName = iconName;
	}

	/** Event code. */
	public final long getId() {
		return id;
	}

	/** Name. */
	public final String getName() {
		return name;
	}

	/** Text. */
	public final String getText() {
		return text;
	}

}
