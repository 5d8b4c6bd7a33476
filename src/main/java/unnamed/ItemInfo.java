package unnamed;

/**
 * Ссылка сообщения чата на задачу: код и название.
 */
public final class ItemInfo {

	private long id;
	private String name = "";

	/** Пустая ссылка (код 0). */
	public ItemInfo() {
	}

	/** Ссылка на задачу id с названием title. */
	public ItemInfo(long id, String title) {
		this.id = id;
		this.name = title;
	}

	/** Код задачи (0 или -1 = нет ссылки). */
	public final long getId() {
		return id;
	}

	/** Задать код задачи. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Название задачи. */
	public final String getName() {
		return name;
	}

	/** Задать название задачи. */
	public final void setName(String name) {
		this.name = name;
	}
}
