package unnamed;

/**
 * Ячейки героя заданной сервером длины: сумка, склад и страницы склада клана (ItemStore).
 */
public final class SlotList extends ItemStore {

	/** Пустой список ячеек. */
	public SlotList() {
	}
}
