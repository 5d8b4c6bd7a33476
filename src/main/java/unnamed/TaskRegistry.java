package unnamed;

import java.util.Hashtable;

/**
 * Known quest templates by code; unknown ones are requested from the server. It also keeps
 * the nearest teleports while their window is closed.
 */
public final class TaskRegistry {

	private static TaskRegistry instance;

	/** Nearest teleports (last server reply). */
	public Teleport[] teleports = new Teleport[0];

	private final Hashtable templates = new Hashtable();

	private TaskRegistry() {
	}

	/** The single registry. */
	public static TaskRegistry getInstance() {
		if (instance == null) {
			instance = new TaskRegistry();
		}
		return instance;
	}

	/** Add or replace a template. */
	public final void add(TaskTemplate template) {
		if (template != null) {
			templates.put(new Integer(template.getId()), template);
		}
	}

	/** Template by code or null. */
	public final TaskTemplate get(int taskId) {
		return (TaskTemplate) templates.get(new Integer(taskId));
	}

	/** Remove a template. */
	public final void remove(int taskId) {
		templates.remove(new Integer(taskId));
	}

	/** Clear the registry (leaving the game). */
	public final void clear() {
		templates.clear();
		teleports = new Teleport[0];
	}
}
