package unnamed;

import java.util.Vector;

/**
 * The hero's task list as a list model (the accepted tasks, in order), and the session-wide
 * counter {@link #value} reset on logout.
 */
public final class TaskListModel {
	/** Session-wide counter, reset to 0 when the session ends. */
	public static int value;

	private final Vector entries;

	/** A model over the task entries (TaskEntry). */
	public TaskListModel(Vector entries) {
		this.entries = entries;
	}

	public final int size() {
		return entries.size();
	}
}
