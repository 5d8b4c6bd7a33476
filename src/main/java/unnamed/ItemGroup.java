package unnamed;

/**
 * One profession skill tree: part of the shared skill node array, with lookup by skill number.
 */
public final class ItemGroup {

	private final String name;
	private Item[] items = new Item[0];

	/** Empty tree named name. */
	public ItemGroup(String name) {
		this.name = name;
	}

	/** Tree name. */
	public final String getName() {
		return name;
	}

	/** Take count nodes from all starting at start. */
	public final void setItems(Item[] all, int start, int count) {
		items = new Item[count];
		System.arraycopy(all, start, items, 0, count);
	}

	/** Tree nodes. */
	public final Item[] getItems() {
		return items;
	}

	/** Node with skill number index, or null. */
	public final Item get(short index) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getIndex() == index) {
				return items[i];
			}
		}
		return null;
	}
}
