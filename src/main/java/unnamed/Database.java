package unnamed;

import java.util.Hashtable;

/**
 * База шаблонов предметов и умений по коду, заполняется сообщениями сервера. Неизвестные коды
 * вызывающие запрашивают у сервера.
 */
public final class Database {

	/** Единственная база. */
	public static final Database instance = new Database();

	private final Hashtable items = new Hashtable();

	private Database() {
	}

	/** Шаблон по коду или null. */
	public final Item2 find(long id) {
		return (Item2) items.get(new Long(id));
	}

	/** Есть ли шаблон с этим кодом. */
	public final boolean contains(long id) {
		return items.containsKey(new Long(id));
	}

	/** Есть ли для шаблона с этим кодом подробности в DetailCache. */
	public final boolean hasDetail(long id) {
		Item2 item = find(id);
		return item != null && DetailCache.cache.containsKey(item);
	}

	/** Добавить или заменить шаблон. */
	public final void add(Item2 item) {
		if (item != null) {
			items.put(new Long(item.getId()), item);
		}
	}

	/** Очистить базу (выход из игры). */
	public final void clear() {
		items.clear();
	}
}
