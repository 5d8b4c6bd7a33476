package unnamed;

/**
 * Рюкзак героя: ячейки предметов (ItemStore), которые меняет сервер, с поиском по имени и месту.
 */
public final class Inventory extends ItemStore {

	/** Пустой рюкзак. */
	public Inventory() {
	}

	/** Место первого предмета с именем name или -1. */
	public final short findIndex(String name) {
		ListCell[] cells = getItems();
		for (short i = 0; i < cells.length; i++) {
			if (cells[i].id != -1L) {
				Item2 item = Database.instance.find(cells[i].id);
				if (item != null && item.getName().equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Шаблон предмета на месте index или null, если место пусто. */
	public final Item2 getItemAt(short index) {
		ListCell[] cells = getItems();
		if (index < 0 || index >= cells.length || cells[index].id == -1L) {
			return null;
		}
		return Database.instance.find(cells[index].id);
	}

	/**
	 * Изменение от сервера: на месте index предмет itemId, его количество меняется на delta (другой
	 * предмет на этом месте заменяется; количество 0 и меньше опустошает место).
	 */
	public final void apply(byte delta, short index, long itemId) {
		ListCell[] cells = getItems();
		if (index < 0 || index >= cells.length) {
			return;
		}
		int count = cells[index].id == itemId ? cells[index].count + delta : delta;
		if (count <= 0) {
			clearSlot(index);
		} else {
			setSlot(index, itemId, (short) count);
		}
	}

	/** Изменение от сервера: количество на месте index меняется на delta (0 и меньше опустошает). */
	public final void apply(byte delta, short index) {
		ListCell[] cells = getItems();
		if (index < 0 || index >= cells.length || cells[index].id == -1L) {
			return;
		}
		int count = cells[index].count + delta;
		if (count <= 0) {
			clearSlot(index);
		} else {
			setSlotCount(index, (short) count);
		}
	}
}
