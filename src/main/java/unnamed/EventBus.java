package unnamed;

import java.util.Hashtable;

/**
 * The stocks of usable items and skills (uses left, cooldown). The slot update fills them
 * ({@link #dispatch}); {@link #useSkill} checks whether the hero may use a skill item now.
 */
public final class EventBus {
	private final Hashtable stocks = new Hashtable();

	/** Stores the stock records (time = cooldown in ms from now). */
	public final void dispatch(EventPackage[] packages) {
		if (packages == null) {
			return;
		}
		for (int i = 0; i < packages.length; i++) {
			EventPackage p = packages[i];
			Integer key = new Integer(p.stockId);
			Stock s = (Stock) stocks.get(key);
			long end = IoUtils.getTime() + p.time;
			if (s == null) {
				stocks.put(key, new Stock(p.stockId, p.count, end));
			} else {
				s.set(p.count, end);
			}
		}
	}

	/** Gets the stock with the given id, or null. */
	public final Stock findStock(int stockId) {
		return (Stock) stocks.get(new Integer(stockId));
	}

	/**
	 * Checks the use of skill item skill by hero: null when allowed, else the reason (dead, level
	 * too low, no uses left, cooling down).
	 */
	public final String useSkill(Hero hero, Skill2 skill) {
		if (hero == null || hero.isDead()) {
			return "Вы мертвы";
		}
		if (hero.getLevel() < skill.getRequiredLevel()) {
			return "Нужен уровень " + skill.getRequiredLevel();
		}
		Stock s = findStock(skill.getStockId());
		if (s != null && s.getTimeLeft() > 0) {
			return "Перезарядка: " + (s.getTimeLeft() + 999) / 1000 + " сек.";
		}
		return null;
	}

	/** Forgets every stock. */
	public final void clear() {
		stocks.clear();
	}
}
