package unnamed;

/**
 * String parsing.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * Split a string by a separator (see UiDraw.splitString).
	 */
	public static String[] split(String s, String delim) {
		return UiDraw.splitString(s, delim);
	}
}
