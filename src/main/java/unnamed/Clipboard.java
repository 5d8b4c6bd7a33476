package unnamed;

/**
 * Hands a task from the task list to the chat input ("Вставить задачу").
 */
public final class Clipboard {

	private static final Clipboard instance = new Clipboard();

	/** Id of the task put on the clipboard. */
	public int selectedId;

	private Clipboard() {
	}

	/** The one clipboard. */
	public static Clipboard getInstance() {
		return instance;
	}

	/** The one clipboard (same as getInstance). */
	public static Clipboard get() {
		return instance;
	}

	/** The task template with the given id, or null when it is not known. */
	public final TaskTemplate get(int taskId) {
		return TaskRegistry.getInstance().get(taskId);
	}
}
