package unnamed;

import java.util.Hashtable;

/**
 * The stocks of usable items and skills (uses left, cooldown). The slot update fills them
 * ({@link #dispatch}); {@link #checkUse} checks whether the hero may use a skill item now.
 */
public final class StockTable {
	private final Hashtable stocks = new Hashtable();

	/** Stores the stock records (time = cooldown in ms from now). */
	public final void dispatch(StockRecord[] packages) {
		if (packages == null) {
			return;
		}
		for (int i = 0; i < packages.length; i++) {
			StockRecord record = packages[i];
			Integer key = new Integer(record.stockId);
			Stock stock = (Stock) stocks.get(key);
			long end = IoUtils.getTime() + record.time;
			if (stock == null) {
				stocks.put(key, new Stock(record.stockId, record.count, end));
			} else {
				stock.set(record.count, end);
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
	public final String checkUse(Hero hero, UsableItem skill) {
		if (hero == null || hero.isDead()) {
			return "Вы мертвы";
		}
		if (hero.getLevel() < skill.getRequiredLevel()) {
			return "Нужен уровень " + skill.getRequiredLevel();
		}
		Stock stock = findStock(skill.getStockId());
		if (stock != null && stock.getTimeLeft() > 0) {
			return "Перезарядка: " + (stock.getTimeLeft() + 999) / 1000 + " сек.";
		}
		return null;
	}

	/** Forgets every stock. */
	public final void clear() {
		stocks.clear();
	}
}
