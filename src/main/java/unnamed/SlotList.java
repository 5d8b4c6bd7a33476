package unnamed;

/**
 * Hero cells with a server-given length: bag, storage and clan storage pages (ItemStore).
 */
public final class SlotList extends ItemStore {

	/** Empty cell list. */
	public SlotList() {
	}
}
