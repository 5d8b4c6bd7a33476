package unnamed;

/**
 * Callback from the loader (GameLoader) to the main menu: loading done, or failed with a code.
 */
public interface LoadListener {

	/** Loading finished; go on into the game. */
	void perform();

	/** Loading failed with the given code (below 10 network/storage, 10 and above resource). */
	void perform(int code);

	/** Loading failed with the given code and a detail text. */
	void perform(int code, String detail);
}
