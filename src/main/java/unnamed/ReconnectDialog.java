package unnamed;

/**
 * The reconnect prompt that PlayingModule lets through while the connecting screen is on top.
 */
public final class ReconnectDialog extends AlertWindow {

	/** Nothing creates one: the game only tests for the type. */
	private ReconnectDialog() {
		super("");
	}
}
