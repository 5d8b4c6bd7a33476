package unnamed;

import java.util.Vector;

/**
 * Notification of a selection change in a list.
 */
public interface TableListener {

	/** Selection in list list changed; selected - the selected elements. */
	void onSelectionChanged(ItemSelector list, Vector selected);
}
