package unnamed;

/**
 * Окно с заголовком, областью содержимого под ним и полосой программных клавиш внизу.
 */
public class Window2 extends Window {

	/** Стиль подписей по умолчанию (высота строки). */
	public static final int DEFAULT_STYLE = 0;

	public Window2(String title) {
		super(title);
	}

	public Window2(String title, boolean modal) {
		super(title, modal);
	}

	public Window2(String title, int anchorX, int anchorY) {
		super(title, anchorX, anchorY);
	}

	public Window2(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Верх области содержимого (под заголовком).
	 */
	public final int getContentTop() {
		return hasTitle ? titleHeight + 2 : 0;
	}
}
