package unnamed;

/**
 * The owner of a Layer (GameControl): receives what the connection thread reads and what goes
 * wrong with the link, all through handleMessage.
 */
public interface MessageSink {

	/**
	 * A frame arrived, or a link event (Layer.LINK_FAILED, Layer.LINK_LOST); dispatched at once or queued for the
	 * next tick, where Protocol.dispatch reports errors and link events by the three methods below.
	 */
	void handleMessage(Message msg);

	/** An error reply arrived (msg.code holds the server's status code). */
	void onErrorReply(Layer layer, Message msg);

	/** The link was lost after it had been up (unsent is null: what was not sent is dropped). */
	void onLinkLost(Message[] unsent);

	/** The link could not be opened; code is one of Layer's ERR_ constants. */
	void onError(int code, String msg);
}
