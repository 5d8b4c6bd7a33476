package unnamed;

/**
 * Разбор строк.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * Разбить строку по разделителю (см. UiDraw.splitString).
	 */
	public static String[] split(String s, String delim) {
		return UiDraw.splitString(s, delim);
	}
}
