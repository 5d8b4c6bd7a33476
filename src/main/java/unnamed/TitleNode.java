package unnamed;

import java.util.Vector;

/**
 * One node of the two-level title list: a group header (equippable = expandable) with child
 * titles, or a title that can be worn or removed; its detail is fetched lazily. The nodes are the
 * server's title records (Contact), grouped by PlayingModule.setContacts.
 */
public abstract class TitleNode {
	private boolean expanded;
	private Object detailItem;

	/** True for a group header (it expands instead of being worn). */
	public abstract boolean isEquippable();

	/** Gets the child nodes (never null). */
	public abstract Vector getChildren();

	public abstract int getId();

	public abstract String getName();

	public final boolean isExpanded() {
		return expanded;
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** Gets the colour index (0: the list's own colour). */
	public final int getIndex() {
		return 0;
	}

	/** Gets the fetched detail, or null while it is not loaded. */
	public final Object getDetailItem() {
		return detailItem;
	}

}
