package unnamed;

import java.util.Vector;

/**
 * The player's party (team): member heroes, membership check and team training levels.
 * Member list for windows - getItems(Object).
 */
public final class Party implements ItemSource {

	private final Vector members = new Vector();
	private byte levelA;
	private byte levelB;

	/** Empty party. */
	public Party() {
	}

	/** Replace the members. */
	public final void setItems(Hero[] heroes) {
		members.removeAllElements();
		if (heroes != null) {
			for (int i = 0; i < heroes.length; i++) {
				members.addElement(heroes[i]);
			}
		}
	}

	/** Add the member with code id if visible on the map and not yet in the party. */
	public final void addMember(int id) {
		if (hasHero(id)) {
			return;
		}
		Sprite sprite = GameSession.getInstance().getEnemies().find(id);
		if (sprite instanceof Hero) {
			members.addElement(sprite);
		}
	}

	/** Remove the member with code id. */
	public final void remove(int id) {
		for (int i = members.size() - 1; i >= 0; i--) {
			if (((Hero) members.elementAt(i)).getId() == id) {
				members.removeElementAt(i);
			}
		}
	}

	/** Whether the hero with code id is in the party. */
	public final boolean hasHero(int id) {
		for (int i = 0; i < members.size(); i++) {
			if (((Hero) members.elementAt(i)).getId() == id) {
				return true;
			}
		}
		return false;
	}

	/** Party members. */
	public final Hero[] getHeroes() {
		Hero[] heroes = new Hero[members.size()];
		members.copyInto(heroes);
		return heroes;
	}

	/** Party members for lists (parent is unused). */
	public final Object[] getItems(Object parent) {
		return getHeroes();
	}

	/** Set the first training level. */
	public final void setLevelA(byte level) {
		this.levelA = level;
	}

	/** Set the second training level. */
	public final void setLevelB(byte level) {
		this.levelB = level;
	}
}
