package unnamed;

/**
 * The "connecting to server" window: no buttons and no auto-close. While it is on top of the chain,
 * PlayingModule opens no other windows (except «RECONNECTING»).
 */
public final class ConnectingScreen extends AlertWindow {

	/** Nothing creates one: the game only tests for the type. */
	private ConnectingScreen() {
		super("");
	}
}
