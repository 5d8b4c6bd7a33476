package unnamed;

/**
 * Список строк окна: окно-владелец сразу становится источником строк, их видом и обработчиком.
 */
public final class EntryList extends ItemSelector {

	public EntryList(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Список, данные и события которого обслуживает окно owner.
	 */
	public EntryList(int x, int y, int width, int height, Window owner) {
		super(x, y, width, height);
		this.source = owner;
		this.model = owner;
		this.listener = owner;
		this.tableListener = owner;
	}
}
