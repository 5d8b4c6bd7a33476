package unnamed;

/**
 * Window with a title, a content area below it and a soft key bar at the bottom.
 */
public class TitledWindow extends Window {

	/** Default label style (line height). */
	public static final int DEFAULT_STYLE = 0;

	public TitledWindow(String title) {
		super(title);
	}

	public TitledWindow(String title, boolean modal) {
		super(title, modal);
	}

	public TitledWindow(String title, int anchorX, int anchorY) {
		super(title, anchorX, anchorY);
	}

	public TitledWindow(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Top of the content area (below the title).
	 */
	public final int getContentTop() {
		return hasTitle ? titleHeight + 2 : 0;
	}
}
