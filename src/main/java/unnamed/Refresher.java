package unnamed;

import module.GameControl;

/**
 * Called after every task action (accept, complete, follow, closing the follow-up view) to bring the
 * task display up to date.
 */
public final class Refresher {

	private Refresher() {
	}

	/**
	 * Re-reads the hero's task state into the task tracker of the session and closes the open
	 * windows: the task view is done with, and the map shows the hero walking or the effect played.
	 */
	public static void refresh() {
		GameSession.getInstance().refresh();
		GameControl.instance.getScreen().clearScreen();
	}
}
