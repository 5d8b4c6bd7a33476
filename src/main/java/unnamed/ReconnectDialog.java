package unnamed;

/**
 * The reconnect prompt shown while the connection is lost: a message with no button that stays
 * until the game closes it after a successful login. It is titled "RECONNECTING", the title the
 * game looks the prompt up by and lets through while the connecting screen is on top.
 */
public final class ReconnectDialog extends AlertWindow {

	public ReconnectDialog(String text) {
		super(text);
		this.title = "RECONNECTING";
		this.kind = "ReconnectDialog";
		// A timeout of -2 never closes the prompt by itself.
		setTimeout(-2);
	}
}
