package unnamed;

/**
 * One profession skill tree: part of the shared skill node array, with lookup by skill number.
 */
public final class SkillTree {

	private final String name;
	private SkillNode[] items = new SkillNode[0];

	/** Empty tree named name. */
	public SkillTree(String name) {
		this.name = name;
	}

	/** Tree name. */
	public final String getName() {
		return name;
	}

	/** Take count nodes from all starting at start. */
	public final void setItems(SkillNode[] all, int start, int count) {
		items = new SkillNode[count];
		System.arraycopy(all, start, items, 0, count);
	}

	/** Tree nodes. */
	public final SkillNode[] getItems() {
		return items;
	}

	/** Node with skill number index, or null. */
	public final SkillNode get(short index) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getIndex() == index) {
				return items[i];
			}
		}
		return null;
	}
}
