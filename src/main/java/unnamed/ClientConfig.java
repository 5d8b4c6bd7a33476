package unnamed;

/**
 * Client settings restored from local storage on entering the game: parameter bytes
 * (record 3) and server address (record 6). Nothing reads them back in play.
 */
public final class ClientConfig {

	/** Default settings. */
	public ClientConfig() {
	}

	/** Takes the parameter bytes. */
	public final void load(byte[] data) {
	}

	/** Takes the server address (UTF-8 string). */
	public final void loadExtra(byte[] data) {
	}
}
