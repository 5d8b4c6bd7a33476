package unnamed;

/**
 * The "connecting to server" window: no buttons and no auto-close. While it is on top of the chain,
 * PlayingModule opens no other windows (except «RECONNECTING»).
 */
public final class ConnectingScreen extends AlertWindow {

	public ConnectingScreen(String text) {
		super(text);
		title = "CONNECTING";
		kind = "ConnectingScreen";
		modal = true;
		setTimeout(-2);
	}
}
