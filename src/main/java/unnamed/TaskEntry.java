package unnamed;

/**
 * A quest in two forms. A map quest: code and template steps (MapModel.tasks). An accepted hero
 * quest: template code, name, number, deadline and progress per goal.
 */
public final class TaskEntry {

	/** Quest code. */
	public int id;
	/** Map quest steps. */
	public TaskTemplate[] steps;

	private String name = "";
	private int index;
	private long deadline;
	private String[] progress = new String[0];

	/** Map quest id with steps steps. */
	public TaskEntry(int id, TaskTemplate[] steps) {
		this.id = id;
		this.steps = steps;
	}

	/** Accepted quest taskId: name, number, deadline (0 = none) and goal progress. */
	public TaskEntry(int taskId, String name, int index, long deadline, String[] progress) {
		this.id = taskId;
		this.name = name;
		this.index = index;
		this.deadline = deadline;
		this.progress = progress == null ? new String[0] : progress;
	}

	/** Quest code. */
	public final int getTaskId() {
		return id;
	}

	/** Quest template from TaskRegistry, or null until it arrives. */
	public final TaskTemplate getTemplate() {
		return TaskRegistry.getInstance().get(id);
	}

	/** Quest name. */
	public final String getName() {
		return name;
	}

	/** Set the quest name. */
	public final void setName(String name) {
		this.name = name;
	}

	/** Set the quest number. */
	public final void setIndex(int index) {
		this.index = index;
	}

	/** Deadline (IoUtils.getTime() time), 0 = no deadline. */
	public final long getDeadline() {
		return deadline;
	}

	/** Progress per goal (line i - done for the goal with position i). */
	public final String[] getProgress() {
		return progress;
	}

	/** Whether goal i is done: done is not less than required. */
	public final boolean isOptionDone(int i) {
		TaskTemplate template = getTemplate();
		if (template == null || i < 0 || i >= template.getOptions().length) {
			return false;
		}
		TaskGoal option = template.getOptions()[i];
		if (option.position < 0 || option.position >= progress.length) {
			return false;
		}
		try {
			return Integer.parseInt(progress[option.position].trim()) >= option.getRequiredCount();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether the quest is still in progress (not all goals done). */
	public final boolean isInProgress() {
		TaskTemplate template = getTemplate();
		if (template == null) {
			return true;
		}
		for (int i = 0; i < template.getOptions().length; i++) {
			if (!isOptionDone(i)) {
				return true;
			}
		}
		return false;
	}
}
