package unnamed;

import java.util.Hashtable;

/**
 * Item and skill template database by code, filled by server messages. Callers request
 * unknown codes from the server.
 */
public final class Database {

	/** The single database. */
	public static final Database instance = new Database();

	private final Hashtable items = new Hashtable();

	private Database() {
	}

	/** Template by code or null. */
	public final ItemTemplate find(long id) {
		return (ItemTemplate) items.get(new Long(id));
	}

	/** Whether a template with this code exists. */
	public final boolean contains(long id) {
		return items.containsKey(new Long(id));
	}

	/** Whether DetailCache has details for the template with this code. */
	public final boolean hasDetail(long id) {
		ItemTemplate item = find(id);
		return item != null && DetailCache.cache.containsKey(item);
	}

	/** Add or replace a template. */
	public final void add(ItemTemplate item) {
		if (item != null) {
			items.put(new Long(item.getId()), item);
		}
	}

	/** Clear the database (leaving the game). */
	public final void clear() {
		items.clear();
	}
}
