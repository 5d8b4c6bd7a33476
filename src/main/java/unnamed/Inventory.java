package unnamed;

/**
 * Hero backpack: item cells (ItemStore) changed by the server, with lookup by name and slot.
 */
public final class Inventory extends ItemStore {

	/** Empty backpack. */
	public Inventory() {
	}

	/** Slot of the first item named name, or -1. */
	public final short findIndex(String name) {
		ListCell[] cells = getItems();
		for (short i = 0; i < cells.length; i++) {
			if (cells[i].id != -1L) {
				ItemTemplate item = Database.instance.find(cells[i].id);
				if (item != null && item.getName().equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Item template in slot index, or null if the slot is empty. */
	public final ItemTemplate getItemAt(short index) {
		ListCell[] cells = getItems();
		if (index < 0 || index >= cells.length || cells[index].id == -1L) {
			return null;
		}
		return Database.instance.find(cells[index].id);
	}

	/**
	 * Change from the server: slot index holds item itemId, its count changes by delta (another
	 * item in this slot is replaced; a count of 0 or less empties the slot).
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

	/** Change from the server: the count in slot index changes by delta (0 or less empties it). */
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
