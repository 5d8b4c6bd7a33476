package unnamed;

/**
 * The owner of a Layer (GameControl): receives what the connection thread reads and what goes
 * wrong with the link.
 */
public interface MessageSink {

	/** A message with status 0 arrived; dispatched at once or queued for the next tick. */
	void handleMessage(Message msg);

	/** An error reply arrived (msg.code holds the server's status code). */
	void onLayerMessage(Layer layer, Message msg);

	/** The link was lost after it had been up; unsent holds the messages that did not go out. */
	void onMessages(Message[] unsent);

	/** The link could not be opened; code is one of Layer's ERR_ constants. */
	void onError(int code, String msg);
}
