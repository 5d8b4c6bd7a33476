package unnamed;

import java.util.Vector;

/**
 * The target selector: a stack of selected or engaged sprites over the player (its base). The
 * top is the current target (the player when nothing is selected). Selection cycles through the
 * lists {@link TargetFinder} builds; {@link #update} drops entries that left the map, died
 * (creatures) or went out of range each frame.
 */
public final class TargetStack {
	/** Entries further than this (per axis) from the player are dropped. */
	private static final int KEEP_RANGE = 600;
	private static final int MAX_DEPTH = 8;

	private final TargetFinder finder;
	private final Hero player;
	private final Vector stack = new Vector();

	public TargetStack(TargetFinder finder, Hero player) {
		this.finder = finder;
		this.player = player;
	}

	/** Gets the current target: the top entry, or the player. */
	public final Sprite getTarget() {
		return stack.isEmpty() ? player : (Sprite) stack.lastElement();
	}

	/** Drops the entries under the top one: the attacked target stays the only (current) one. */
	public final void pop() {
		while (stack.size() > 1) {
			stack.removeElementAt(0);
		}
		syncTarget();
	}

	/** Puts sprite on top (moving it up when it is already stacked); the player is not stacked. */
	public final void add(Sprite sprite) {
		if (sprite == null || sprite == player) {
			return;
		}
		stack.removeElement(sprite);
		stack.addElement(sprite);
		if (stack.size() > MAX_DEPTH) {
			stack.removeElementAt(0);
		}
		syncTarget();
	}

	/** Tells whether sprite is stacked. */
	public final boolean contains(Sprite sprite) {
		return stack.contains(sprite);
	}

	/** Drops every entry: the player is the target again. */
	public final void clearTo(GameSession session) {
		stack.removeAllElements();
		syncTarget();
	}

	/** Selects hero (the player itself clears the selection); notify tells the server. */
	public final void selectHero(Hero hero, boolean notify) {
		if (hero == player) {
			stack.removeAllElements();
			syncTarget();
		} else {
			add(hero);
		}
		if (notify) {
			notifyServer();
		}
	}

	/**
	 * Selects the next target of a kind: mode 0 other players (nearest first), 1 hostile
	 * creatures, anything else every candidate by priority. Repeated calls cycle the list.
	 */
	public final void setSelectMode(GameSession session, int mode, boolean notify) {
		TargetList list;
		if (mode == 0) {
			list = finder.findFriends(player, session.getEnemies().list());
		} else if (mode == 1) {
			list = finder.findEnemies(player, session.getPickups().list());
		} else {
			list = finder.findTargets(session, false);
		}
		select(list, notify);
	}

	/** Selects the next NPC near the player (cycling). */
	public final void selectNearbyNpc(GameSession session, boolean notify) {
		select(finder.findMonsters(player, session.getPickups().list()), notify);
	}

	private void select(TargetList list, boolean notify) {
		Object next = list.nextAfter(getTarget());
		if (next instanceof Sprite) {
			add((Sprite) next);
			if (notify) {
				notifyServer();
			}
		}
	}

	private void notifyServer() {
		if (module.GameControl.instance != null && getTarget() != player) {
			module.GameControl.instance.onHeroTarget(player);
		}
	}

	private void syncTarget() {
		if (player != null) {
			player.setTarget(stack.isEmpty() ? null : (Sprite) stack.lastElement());
		}
	}

	/** Drops stacked sprites no longer on the map, dead creatures and those out of range. */
	public final void update(GameSession session) {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) stack.elementAt(i);
			boolean onMap = session.getEnemies().find(s.getId()) == s || session.getPickups().find(s.getId()) == s
					|| session.getObstacles().find(s.getId()) == s;
			boolean far = player != null
					&& (Math.abs(s.getX() - player.getX()) > KEEP_RANGE || Math.abs(s.getY() - player.getY()) > KEEP_RANGE);
			if (!onMap || far || (s instanceof Creature && ((Creature) s).isDead())) {
				stack.removeElementAt(i);
				changed = true;
			}
		}
		if (changed) {
			syncTarget();
		}
	}
}
