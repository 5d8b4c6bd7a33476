package unnamed;

import java.util.Vector;

/**
 * A first-in first-out queue. GameControl uses it for received messages waiting for the next tick
 * (callers synchronise on the instance); GameSession uses it as a short log of chat lines and
 * notices.
 */
public final class MessageLog {

	private final Vector items = new Vector();

	/** Appends an entry at the tail. */
	public final void add(Object item) {
		items.addElement(item);
	}

	/** Appends a plain text line as a chat line. */
	public final void addLine(String text) {
		items.addElement(new ChatMessage(text, 0));
	}

	/** Removes and returns the head, or null when empty. */
	public final Object poll() {
		if (items.isEmpty())
			return null;
		Object head = items.elementAt(0);
		items.removeElementAt(0);
		return head;
	}

	public final boolean isEmpty() {
		return items.isEmpty();
	}

	public final int size() {
		return items.size();
	}

	public final void clear() {
		items.removeAllElements();
	}
}
