package unnamed;

/**
 * Настройки клиента, восстановленные из локального хранилища при входе в игру: байты параметров
 * (запись 3) и адрес сервера (запись 6). Пока записи нет, остаются значения по умолчанию.
 */
public final class ClientConfig {

	private byte[] options = new byte[0];
	private String serverUrl;

	/** Настройки по умолчанию. */
	public ClientConfig() {
	}

	/** Прочитать параметры: байт i — значение параметра i. */
	public final void load(byte[] data) {
		options = data == null ? new byte[0] : data;
	}

	/** Прочитать адрес сервера (строка UTF-8). */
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

	/** Значение параметра i или def, если его нет. */
	public final int getOption(int i, int def) {
		return i >= 0 && i < options.length ? options[i] : def;
	}

	/** Сохранённый адрес сервера или null. */
	public final String getServerUrl() {
		return serverUrl;
	}
}
