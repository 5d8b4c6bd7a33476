package unnamed;

/**
 * Окно «соединение с сервером»: без кнопок и без автозакрытия. Пока оно наверху цепочки,
 * PlayingModule не открывает других окон (кроме «RECONNECTING»).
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
