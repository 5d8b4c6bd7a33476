package unnamed;

/**
 * One node of a {@link LinkedList}: an element and the links to its neighbours.
 */
public final class ListNode {
	Object value;
	ListNode next;
	ListNode prev;

	ListNode(Object value) {
		this.value = value;
	}

	/** Gets the element held by this node. */
	public final Object value() {
		return value;
	}
}
