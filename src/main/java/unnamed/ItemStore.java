package unnamed;

import java.util.Hashtable;

/**
 * Список ячеек предметов (код, количество) заданной сервером длины: стороны обмена, вложения
 * письма, сумка и склады. Пустая ячейка имеет код -1. Кроме того хранит ряды снаряжения
 * (ряд, место) -> код предмета. Сетка ActionMenu показывает ячейки через getItems(Object).
 */
public class ItemStore implements ItemSource {

	private ListCell[] cells = new ListCell[0];
	private final Hashtable rows = new Hashtable();

	/** Пустой список. */
	public ItemStore() {
	}

	/** Все ячейки, включая пустые. */
	public final ListCell[] getItems() {
		return cells;
	}

	/** Ячейки для сетки предметов (parent не используется). */
	public final Object[] getItems(Object parent) {
		return cells;
	}

	/** Число занятых ячеек. */
	public final int getCount() {
		int n = 0;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].id != -1L) {
				n++;
			}
		}
		return n;
	}

	/** Задать длину списка; ячейки в пределах новой длины сохраняются, новые пусты. */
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

	/** Положить в ячейку index предмет itemId в количестве count. */
	public final void setSlot(int index, long itemId, short count) {
		ListCell cell = cells[index];
		cell.id = itemId;
		cell.count = count;
		cell.marked = false;
	}

	/** Сменить только количество в ячейке index. */
	public final void setSlotCount(int index, short count) {
		cells[index].count = count;
	}

	/** Опустошить ячейку index. */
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

	/** Убрать все ячейки и ряды. */
	public final void clear() {
		cells = new ListCell[0];
		rows.clear();
	}

	/** Убрать предмет из ячейки index; ячейка остаётся на месте пустой. */
	public final void removeAt(int index) {
		clearSlot(index);
		cells[index].index = -1;
	}

	/** Записать в ряд row на место index код предмета itemId (ряд растёт по мере надобности). */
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

	/** Снаряжение в ряду row на месте slot или null, если места нет или шаблон не снаряжение. */
	public final MaterialItem getItem(byte row, byte slot) {
		long[] ids = (long[]) rows.get(new Integer(row));
		if (ids == null || slot < 0 || slot >= ids.length || ids[slot] < 0L) {
			return null;
		}
		Item2 item = Database.instance.find(ids[slot]);
		return item instanceof MaterialItem ? (MaterialItem) item : null;
	}
}
