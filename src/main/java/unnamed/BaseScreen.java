package unnamed;

/**
 * Base of every top-level screen that receives decoded server messages: Protocol.dispatch hands
 * each message to the current BaseScreen. The probes below are answered by the screens that use
 * them; the defaults ignore them.
 */
public abstract class BaseScreen {

	/** The server probes with one value; a screen with a game connection echoes it. */
	public void sendCommand(int value) {
	}

	/** The server asks to wait out what is left of an interval beginning at time. */
	public void adjustTimers(long time, long interval) {
	}

	/** The server probes with an id and a value; a screen with a connection echoes them. */
	public void sendTimedCommand(int id, long value) {
	}

	/** The server reports a player's party status. */
	public void updatePlayerStatus(long playerId, short status) {
	}
}
