package unnamed;

/**
 * Лавка: код, название (или имя торговца) и её товары. Источник ячеек сетки покупки.
 */
public final class ShopData implements ItemSource {

	private int id;
	private String title = "";
	private ShopItem[] items = new ShopItem[0];

	/** Пустая лавка (результаты поиска). */
	public ShopData() {
	}

	/** Лавка id с названием title. */
	public ShopData(int id, String title) {
		this.id = id;
		this.title = title;
	}

	/** Код лавки. */
	public final int getId() {
		return id;
	}

	/** Название лавки или имя торговца (заголовок окна и адресат покупки). */
	public final String getTitle() {
		return title;
	}

	/** Задать название. */
	public final void setTitle(String title) {
		this.title = title;
	}

	/** Задать товары; ячейки нумеруются по порядку. */
	public final void setItems(ShopItem[] items) {
		this.items = items == null ? new ShopItem[0] : items;
		for (int i = 0; i < this.items.length; i++) {
			this.items[i].index = i;
		}
	}

	/** Товары. */
	public final ListCell[] getItems() {
		return items;
	}

	/** Товары для сетки (parent не используется). */
	public final Object[] getItems(Object parent) {
		return items;
	}
}
