package unnamed;

/**
 * Data source and command handler for the item grid (ActionMenu).
 */
public interface ItemGridListener {

	/**
	 * Popup menu entry label was chosen for cell cursor of list list.
	 */
	void onItemAction(ActionMenu list, int cursor, String label);

	/** Hint text for the cell. */
	String getItemText(ListCell cell);

	/** Object (item template etc.) behind the cell, null if unknown. */
	Object selectItem(ListCell cell);

	/** true if the cell can be used (otherwise it is drawn grey). */
	boolean isSelectable(ListCell cell);
}
