package unnamed;

/**
 * One row of the server list sent by the login server.
 */
public final class ServerInfo {

	/** Shown name of the server. */
	public String name;

	/** Load state 0-4: recommended, good, busy, full, closed. */
	public byte status;

	/** Number of the account's characters on the server. */
	public int playerCount;

	/** Address of the game server (socket URL). */
	public String address;

	/** Link byte (port) of the game server. */
	public byte region;

	/** Link byte (nic) of the game server. */
	public byte type;

	public ServerInfo() {
	}
}
