package unnamed;

/**
 * Chat message link to an item: code, name and quality color.
 */
public final class ItemLink {

	private long id;
	private String name = "";
	private int colorIndex;

	/** Empty link (code 0). */
	public ItemLink() {
	}

	/** Link to item id. */
	public ItemLink(long id, String name, int colorIndex) {
		this.id = id;
		this.name = name;
		this.colorIndex = colorIndex;
	}

	/** Item code (0 or -1 = no link). */
	public final long getId() {
		return id;
	}

	/** Set the item code. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Item name. */
	public final String getName() {
		return name;
	}

	/** Quality color index. */
	public final int getColorIndex() {
		return colorIndex;
	}
}
