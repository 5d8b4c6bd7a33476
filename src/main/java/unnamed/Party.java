package unnamed;

import java.util.Vector;

/**
 * Пати (команда) игрока: герои-участники, проверка участия и уровни тренировки команды.
 * Список участников для окон — getItems(Object).
 */
public final class Party implements ItemSource {

	private final Vector members = new Vector();
	private byte levelA;
	private byte levelB;

	/** Пустая пати. */
	public Party() {
	}

	/** Заменить участников. */
	public final void setItems(Hero[] heroes) {
		members.removeAllElements();
		if (heroes != null) {
			for (int i = 0; i < heroes.length; i++) {
				members.addElement(heroes[i]);
			}
		}
	}

	/** Добавить участника с кодом id, если он виден на карте и ещё не в пати. */
	public final void addMember(int id) {
		if (hasHero(id)) {
			return;
		}
		Sprite sprite = GameSession.getInstance().getEnemies().find(id);
		if (sprite instanceof Hero) {
			members.addElement(sprite);
		}
	}

	/** Убрать участника с кодом id. */
	public final void remove(int id) {
		for (int i = members.size() - 1; i >= 0; i--) {
			if (((Hero) members.elementAt(i)).getId() == id) {
				members.removeElementAt(i);
			}
		}
	}

	/** Входит ли герой с кодом id в пати. */
	public final boolean hasHero(int id) {
		for (int i = 0; i < members.size(); i++) {
			if (((Hero) members.elementAt(i)).getId() == id) {
				return true;
			}
		}
		return false;
	}

	/** Участники пати. */
	public final Hero[] getHeroes() {
		Hero[] heroes = new Hero[members.size()];
		members.copyInto(heroes);
		return heroes;
	}

	/** Участники пати для списков (parent не используется). */
	public final Object[] getItems(Object parent) {
		return getHeroes();
	}

	/** Число участников. */
	public final int size() {
		return members.size();
	}

	/** Задать первый уровень тренировки. */
	public final void setLevelA(byte level) {
		this.levelA = level;
	}

	/** Первый уровень тренировки. */
	public final byte getLevelA() {
		return levelA;
	}

	/** Задать второй уровень тренировки. */
	public final void setLevelB(byte level) {
		this.levelB = level;
	}

	/** Второй уровень тренировки. */
	public final byte getLevelB() {
		return levelB;
	}
}
