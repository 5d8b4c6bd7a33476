package unnamed;

/**
 * Item store cell (bag, trade, mail attachments, shop): item and count.
 */
public class ListCell {

	/** Item number, -1 = empty. */
	public long id = -1;
	/** Count. */
	public int count;
	/** Item slot in the bag (for attachments). */
	public int index;
	/** Marked (attached to mail, selected, occupied). */
	public boolean marked;

	public ListCell() {
	}
}
