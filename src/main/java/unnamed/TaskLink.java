package unnamed;

/**
 * Chat message link to a task: code and name.
 */
public final class TaskLink {

	private long id;
	private String name = "";

	/** Empty link (code 0). */
	public TaskLink() {
	}

	/** Link to task id with name title. */
	public TaskLink(long id, String title) {
		this.id = id;
		this.name = title;
	}

	/** Task code (0 or -1 = no link). */
	public final long getId() {
		return id;
	}

	/** Set the task code. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Task name. */
	public final String getName() {
		return name;
	}

	/** Set the task name. */
	public final void setName(String name) {
		this.name = name;
	}
}
