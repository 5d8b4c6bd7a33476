package unnamed;

/**
 * Client settings restored from local storage on entering the game: parameter bytes
 * (record 3) and server address (record 6). Until a record exists, defaults stay.
 */
public final class ClientConfig {

	private byte[] options = new byte[0];
	private String serverUrl;

	/** Default settings. */
	public ClientConfig() {
	}

	/** Read the parameters: byte i is the value of parameter i. */
	public final void load(byte[] data) {
		options = data == null ? new byte[0] : data;
	}

	/** Read the server address (UTF-8 string). */
	public final void loadExtra(byte[] data) {
		if (data == null) {
			return;
		}
		try {
			serverUrl = new String(data, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			serverUrl = new String(data);
		}
	}

	/** Value of parameter i, or def if it is missing. */
	public final int getOption(int i, int def) {
		return i >= 0 && i < options.length ? options[i] : def;
	}

	/** Saved server address or null. */
	public final String getServerUrl() {
		return serverUrl;
	}
}
