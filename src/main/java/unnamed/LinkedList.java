package unnamed;

/**
 * A doubly linked list walked without allocation: first(), then next(node) until null.
 */
public final class LinkedList {
	private ListNode head;
	private ListNode tail;
	private int size;

	/** Gets the first node, or null when empty. */
	public final ListNode first() {
		return head;
	}

	/** Gets the node after node, or null at the end. */
	public final ListNode next(ListNode node) {
		return node == null ? null : node.next;
	}

	/** Appends value at the end and returns its node. */
	public final ListNode append(Object value) {
		ListNode node = new ListNode(value);
		node.prev = tail;
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
		size++;
		return node;
	}

	/**
	 * Unlinks node. Its own next link is kept, so a walk that removes the current node can still
	 * step on.
	 */
	public final void remove(ListNode node) {
		if (node.prev == null) {
			head = node.next;
		} else {
			node.prev.next = node.next;
		}
		if (node.next == null) {
			tail = node.prev;
		} else {
			node.next.prev = node.prev;
		}
		node.prev = null;
		size--;
	}

	/** Removes every node. */
	public final void clear() {
		head = tail = null;
		size = 0;
	}

}
