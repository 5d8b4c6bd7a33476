package unnamed;

/**
 * Connection status callbacks from GameControl to the current module.
 */
public interface ConnectionListener {

	/** The connection could not be opened or failed; code tells why. */
	void onError(int code);

	/** The connection was lost after it had been up. */
	void onConnectionLost();

	/** The server answered with an error or busy message. */
	void onMessage(Message m);
}
