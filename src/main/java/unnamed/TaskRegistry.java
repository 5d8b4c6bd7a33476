package unnamed;

import java.util.Hashtable;

/**
 * Известные шаблоны заданий по коду; неизвестные запрашиваются у сервера. Здесь же хранятся
 * ближайшие телепорты, пока их окно закрыто.
 */
public final class TaskRegistry {

	private static TaskRegistry instance;

	/** Ближайшие телепорты (последний ответ сервера). */
	public Teleport[] sorted = new Teleport[0];

	private final Hashtable templates = new Hashtable();

	private TaskRegistry() {
	}

	/** Единственный реестр. */
	public static TaskRegistry getInstance() {
		if (instance == null) {
			instance = new TaskRegistry();
		}
		return instance;
	}

	/** Добавить или заменить шаблон. */
	public final void add(ItemTemplate template) {
		if (template != null) {
			templates.put(new Integer(template.getId()), template);
		}
	}

	/** Шаблон по коду или null. */
	public final ItemTemplate get(int taskId) {
		return (ItemTemplate) templates.get(new Integer(taskId));
	}

	/** Убрать шаблон. */
	public final void remove(int taskId) {
		templates.remove(new Integer(taskId));
	}

	/** Очистить реестр (выход из игры). */
	public final void clear() {
		templates.clear();
		sorted = new Teleport[0];
	}
}
