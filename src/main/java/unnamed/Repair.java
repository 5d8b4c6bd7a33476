package unnamed;

/**
 * Holds the item chosen for repair before the knapsack window dispatches command 401.
 */
public final class Repair {

	/** Id of the item to repair. */
	public static long itemId;

	private Repair() {
	}
}
