package unnamed;

/**
 * Drops the running map animations when the world is reset: the timed ground effects (the
 * obstacle list's Effects) and the player's attached effects.
 */
public final class Animations {
	private Animations() {
	}

	/** Removes every ground effect and the player's effects. */
	public static void clearAll() {
		GameSession session = GameSession.getInstance();
		EntityList obstacles = session.getObstacles();
		LinkedList list = obstacles.list();
		for (ListNode n = list.first(); n != null;) {
			ListNode next = list.next(n);
			if (n.value() instanceof Effect) {
				obstacles.remove((Effect) n.value());
			}
			n = next;
		}
		if (session.getPlayer() != null) {
			session.getPlayer().clearEffects();
		}
	}
}
