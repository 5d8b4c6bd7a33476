package unnamed;

/**
 * Window row list: the owner window is at once the row source, the row view and the handler.
 */
public final class EntryList extends ItemSelector {

	public EntryList(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * List whose data and events are served by window owner.
	 */
	public EntryList(int x, int y, int width, int height, Window owner) {
		super(x, y, width, height);
		this.source = owner;
		this.model = owner;
		this.listener = owner;
		this.tableListener = owner;
	}
}
