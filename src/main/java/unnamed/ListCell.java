package unnamed;

/**
 * Ячейка хранилища предметов (сумка, обмен, вложения письма, магазин): предмет и количество.
 */
public class ListCell {

	/** Номер предмета, -1 - пусто. */
	public long id = -1;
	/** Количество. */
	public int count;
	/** Место предмета в сумке (для вложений). */
	public int index;
	/** Отмечена (вложена в письмо, выбрана, занята). */
	public boolean marked;

	public ListCell() {
	}

	public ListCell(long id, int count) {
		this.id = id;
		this.count = count;
	}

	/** Пуста ли ячейка. */
	public final boolean isEmpty() {
		return id == -1;
	}

	/** Очистить ячейку. */
	public final void clear() {
		id = -1;
		count = 0;
		marked = false;
	}
}
