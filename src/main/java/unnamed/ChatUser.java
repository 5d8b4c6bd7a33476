package unnamed;

/**
 * Ссылка сообщения чата на предмет: код, имя и цвет качества.
 */
public final class ChatUser {

	private long id;
	private String name = "";
	private int colorIndex;

	/** Пустая ссылка (код 0). */
	public ChatUser() {
	}

	/** Ссылка на предмет id. */
	public ChatUser(long id, String name, int colorIndex) {
		this.id = id;
		this.name = name;
		this.colorIndex = colorIndex;
	}

	/** Код предмета (0 или -1 = нет ссылки). */
	public final long getId() {
		return id;
	}

	/** Задать код предмета. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Имя предмета. */
	public final String getName() {
		return name;
	}

	/** Задать имя предмета. */
	public final void setName(String name) {
		this.name = name;
	}

	/** Индекс цвета качества. */
	public final int getColorIndex() {
		return colorIndex;
	}
}
