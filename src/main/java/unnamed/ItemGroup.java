package unnamed;

/**
 * Одно дерево умений профессии: часть общего массива узлов умений с поиском по номеру умения.
 */
public final class ItemGroup {

	private final String name;
	private Item[] items = new Item[0];

	/** Пустое дерево с названием name. */
	public ItemGroup(String name) {
		this.name = name;
	}

	/** Название дерева. */
	public final String getName() {
		return name;
	}

	/** Взять count узлов из all начиная со start. */
	public final void setItems(Item[] all, int start, int count) {
		items = new Item[count];
		System.arraycopy(all, start, items, 0, count);
	}

	/** Узлы дерева. */
	public final Item[] getItems() {
		return items;
	}

	/** Узел с номером умения index или null. */
	public final Item get(short index) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getIndex() == index) {
				return items[i];
			}
		}
		return null;
	}
}
