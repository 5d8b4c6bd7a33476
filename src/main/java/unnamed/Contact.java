package unnamed;

import java.util.Vector;

/**
 * Запись списка друзей или наставников (код, имя, в сети, уровень, значок, группа). Запись с
 * isGroup() — группа, в getMembers() её участники.
 */
public final class Contact {

	/** Код игрока. */
	public int id;
	/** Имя игрока. */
	public String name = "";
	/** В сети ли игрок. */
	public boolean online;
	/** Уровень. */
	public long level;

	private String groupName = "";
	private boolean group;
	private Vector members;
	private ItemIcon icon;

	/** Пустая запись. */
	public Contact() {
	}

	/** Запись с полями, как их присылает сервер. */
	public Contact(int id, String name, boolean online, String groupName) {
		this.id = id;
		this.name = name;
		this.online = online;
		this.groupName = groupName;
	}

	/** Код игрока. */
	public final int getId() {
		return id;
	}

	/** Имя игрока или группы. */
	public final String getName() {
		return name;
	}

	/** Задать имя. */
	public final void setName(String name) {
		this.name = name;
	}

	/** Имя группы, в которую входит игрок. */
	public final String getGroupName() {
		return groupName;
	}

	/** Сделать запись группой (или обычной записью). */
	public final void setGroup(boolean group) {
		this.group = group;
	}

	/** Группа ли это. */
	public final boolean isGroup() {
		return group;
	}

	/** Участники группы (создаётся при первом обращении). */
	public final Vector getMembers() {
		if (members == null) {
			members = new Vector();
		}
		return members;
	}

	/** Задать значок (аватар). */
	public final void setIcon(ItemIcon icon) {
		this.icon = icon;
	}

	/** Значок или null. */
	public final ItemIcon getIcon() {
		return icon;
	}
}
