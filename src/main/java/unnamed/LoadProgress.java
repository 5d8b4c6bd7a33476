package unnamed;

/**
 * Progress sink of the game-data loading (ItemFactory.load).
 */
public interface LoadProgress {

	/** The loading reached the given step. */
	void setProgress(int step);

	/** The loading is about to go through the given number of steps. */
	void showResourceProgress(int total);
}
