package unnamed;

import java.util.Vector;

/**
 * One node of the two-level title list: a group header (equippable = expandable) with child
 * titles, or a title that can be worn or removed; its detail is fetched lazily.
 */
public final class SpawnPoint {
	private final int id;
	private final String name;
	private final int index;
	private final boolean group;
	private boolean expanded;
	private final Vector children = new Vector();
	private Object detailItem;

	/** A node: group = a header that expands, index = its colour/type index. */
	public SpawnPoint(int id, String name, int index, boolean group) {
		this.id = id;
		this.name = name;
		this.index = index;
		this.group = group;
	}

	/** True for a group header (it expands instead of being worn). */
	public final boolean isEquippable() {
		return group;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** Gets the child nodes (never null). */
	public final Vector getChildren() {
		return children;
	}

	/** Adds a child node. */
	public final void addChild(SpawnPoint child) {
		children.addElement(child);
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final int getIndex() {
		return index;
	}

	/** Gets the fetched detail, or null while it is not loaded. */
	public final Object getDetailItem() {
		return detailItem;
	}

	public final void setDetailItem(Object detailItem) {
		this.detailItem = detailItem;
	}
}
