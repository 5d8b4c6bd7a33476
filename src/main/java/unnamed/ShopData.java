package unnamed;

/**
 * Shop: code, name (or trader name) and its goods. Cell source for the buy grid.
 */
public final class ShopData implements ItemSource {

	private int id;
	private String title = "";
	private ShopItem[] items = new ShopItem[0];

	/** Empty shop (search results). */
	public ShopData() {
	}

	/** Shop id with name title. */
	public ShopData(int id, String title) {
		this.id = id;
		this.title = title;
	}

	/** Shop code. */
	public final int getId() {
		return id;
	}

	/** Shop name or trader name (window title and purchase recipient). */
	public final String getTitle() {
		return title;
	}

	/** Set the name. */
	public final void setTitle(String title) {
		this.title = title;
	}

	/** Set the goods; cells are numbered in order. */
	public final void setItems(ShopItem[] items) {
		this.items = items == null ? new ShopItem[0] : items;
		for (int i = 0; i < this.items.length; i++) {
			this.items[i].index = i;
		}
	}

	/** Goods for the grid (parent is unused). */
	public final Object[] getItems(Object parent) {
		return items;
	}
}
