package unnamed;

/**
 * Called after every task action (accept, complete, follow) to bring the task display up to date.
 */
public final class Refresher {

	private Refresher() {
	}

	/** Re-reads the hero's task state into the task tracker of the session. */
	public static void refresh() {
		GameSession.getInstance().refresh();
	}
}
