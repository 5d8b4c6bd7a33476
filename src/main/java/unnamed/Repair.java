package unnamed;

import module.GameControl;

/**
 * Repair at the smith: opens the backpack in mode 4 ("Ремонт", repair prices) with itself as its
 * navigator, and answers the backpack's command 401 with a repair request for the item parked in
 * itemId.
 */
public final class Repair implements ActionListener {

	/** Id of the item to repair. */
	public static long itemId;

	private final GameControl connection;

	private Repair(GameControl connection) {
		this.connection = connection;
	}

	/** The backpack in repair mode, answered by a new Repair. */
	public static KnapsackWindow open(Hero hero, GameControl connection) {
		KnapsackWindow knapsack = new KnapsackWindow(hero, "Ремонт", 4, connection);
		knapsack.navigator = new Repair(connection);
		return knapsack;
	}

	public final void onAction(Component c) {
		if (c instanceof Button && ((Button) c).getCommand() == 401) {
			this.connection.send(Protocol.repair(itemId), false);
		}
	}
}
