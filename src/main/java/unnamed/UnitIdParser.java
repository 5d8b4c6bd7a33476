package unnamed;

import java.util.Vector;

/**
 * Parses the task-id lists NPCs carry and refreshes task markers.
 */
public final class UnitIdParser {
	private UnitIdParser() {
	}

	/** Splits "12,15,40" (commas or spaces) into ids; bad parts are skipped; null gives {}. */
	public static int[] parse(String data) {
		Vector ids = new Vector();
		if (data != null) {
			int start = 0;
			for (int i = 0; i <= data.length(); i++) {
				if (i == data.length() || data.charAt(i) == ',' || data.charAt(i) == ' ') {
					if (i > start) {
						try {
							ids.addElement(new Integer(Integer.parseInt(data.substring(start, i))));
						} catch (NumberFormatException e) {
						}
					}
					start = i + 1;
				}
			}
		}
		int[] r = new int[ids.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = ((Integer) ids.elementAt(i)).intValue();
		}
		return r;
	}

	/**
	 * After task entry changed (mode 0 added, 1 updated, 2 removed): the NPCs offering it can be
	 * talked to again (a removed or finished task) or not (an accepted one).
	 */
	public static void update(TaskEntry entry, byte mode) {
		LinkedList list = GameSession.getInstance().getPickups().list();
		for (ListNode n = list.first(); n != null; n = list.next(n)) {
			if (!(n.value() instanceof Creature)) {
				continue;
			}
			Creature c = (Creature) n.value();
			int[] ids = parse(c.getTaskData());
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == entry.getTaskId()) {
					c.setInteractive(mode == 2 || !entry.isInProgress());
				}
			}
		}
	}
}
