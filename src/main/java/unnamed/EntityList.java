package unnamed;

import java.util.Hashtable;

/**
 * The live map entities of one category (enemies, pickups, obstacles) in insertion order, with
 * lookup by entity id.
 */
public final class EntityList {
	private final LinkedList list = new LinkedList();
	private final Hashtable nodes = new Hashtable();

	/**
	 * Adds entity. An entity already held under the same id is replaced in place and false is
	 * returned; a new one is appended and true is returned.
	 */
	public final boolean add(MapObject entity) {
		if (entity == null) {
			return false;
		}
		Integer key = new Integer(entity.getId());
		ListNode node = (ListNode) nodes.get(key);
		if (node != null) {
			node.value = entity;
			return false;
		}
		nodes.put(key, list.append(entity));
		return true;
	}

	/** Removes entity (the one held under its id). */
	public final void remove(MapObject entity) {
		if (entity == null) {
			return;
		}
		Integer key = new Integer(entity.getId());
		ListNode node = (ListNode) nodes.get(key);
		if (node != null) {
			nodes.remove(key);
			list.remove(node);
		}
	}

	/** Removes every entity. */
	public final void clear() {
		nodes.clear();
		list.clear();
	}

	/** Gets the sprite with the given id, or null (also when the entity there is no Sprite). */
	public final Sprite find(int id) {
		ListNode node = (ListNode) nodes.get(new Integer(id));
		if (node != null && node.value instanceof Sprite) {
			return (Sprite) node.value;
		}
		return null;
	}

	/** Gets the sprite with the given id, or null; same as {@link #find(int)}. */
	public final Sprite get(int id) {
		return find(id);
	}

	/** Tells whether an entity with the given id is held. */
	public final boolean contains(int id) {
		return nodes.containsKey(new Integer(id));
	}

	/** Gets the list itself, to walk with first()/next(). */
	public final LinkedList list() {
		return list;
	}
}
