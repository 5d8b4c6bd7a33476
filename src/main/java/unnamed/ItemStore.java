package unnamed;

import java.util.Hashtable;

/**
 * List of item cells (code, count) with a server-given length: trade sides, mail
 * attachments, bag and storages. An empty cell has code -1. It also stores equipment rows
 * (row, slot) -> item code. The ActionMenu grid shows the cells via getItems(Object).
 */
public class ItemStore implements ItemSource {

	private ListCell[] cells = new ListCell[0];
	private final Hashtable rows = new Hashtable();

	/** Empty list. */
	public ItemStore() {
	}

	/** All cells, including empty ones. */
	public final ListCell[] getItems() {
		return cells;
	}

	/** Cells for the item grid (parent is unused). */
	public final Object[] getItems(Object parent) {
		return cells;
	}

	/** Number of occupied cells. */
	public final int getCount() {
		int n = 0;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].id != -1L) {
				n++;
			}
		}
		return n;
	}

	/** Set the list length; cells within the new length are kept, new ones are empty. */
	public final void resize(int count) {
		ListCell[] next = new ListCell[count];
		for (int i = 0; i < count; i++) {
			if (i < cells.length) {
				next[i] = cells[i];
			} else {
				next[i] = new ListCell();
				next[i].index = i;
				next[i].id = -1L;
			}
		}
		cells = next;
	}

	/** Put item itemId with count count into cell index. */
	public final void setSlot(int index, long itemId, short count) {
		ListCell cell = cells[index];
		cell.id = itemId;
		cell.count = count;
		cell.marked = false;
	}

	/** Change only the count in cell index. */
	public final void setSlotCount(int index, short count) {
		cells[index].count = count;
	}

	/** Empty cell index. */
	public final void clearSlot(int index) {
		ListCell cell = cells[index];
		cell.id = -1L;
		cell.count = 0;
		cell.marked = false;
	}

	/** Clears the mark of every cell. */
	public final void resetSelection() {
		for (int i = 0; i < cells.length; i++) {
			cells[i].marked = false;
		}
	}

	/** Remove all cells and rows. */
	public final void clear() {
		cells = new ListCell[0];
		rows.clear();
	}

	/** Remove the item from cell index; the cell stays in place, empty. */
	public final void removeAt(int index) {
		clearSlot(index);
		cells[index].index = -1;
	}

	/** Write item code itemId into row row at slot index (the row grows as needed). */
	public final void set(int row, int index, long itemId) {
		Integer key = new Integer(row);
		long[] ids = (long[]) rows.get(key);
		if (ids == null || ids.length <= index) {
			long[] grown = new long[index + 1];
			for (int i = 0; i < grown.length; i++) {
				grown[i] = ids != null && i < ids.length ? ids[i] : -1L;
			}
			ids = grown;
			rows.put(key, ids);
		}
		ids[index] = itemId;
	}

	/** Equipment in row row at slot slot, or null if there is no slot or the template is not equipment. */
	public final MaterialItem getItem(byte row, byte slot) {
		long[] ids = (long[]) rows.get(new Integer(row));
		if (ids == null || slot < 0 || slot >= ids.length || ids[slot] < 0L) {
			return null;
		}
		ItemTemplate item = Database.instance.find(ids[slot]);
		return item instanceof MaterialItem ? (MaterialItem) item : null;
	}
}
