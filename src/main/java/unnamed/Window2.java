package unnamed;

/**
 * Window with a title, a content area below it and a soft key bar at the bottom.
 */
public class Window2 extends Window {

	/** Default label style (line height). */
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
	 * Top of the content area (below the title).
	 */
	public final int getContentTop() {
		return hasTitle ? titleHeight + 2 : 0;
	}
}
