package unnamed;

/**
 * UI element that can take keyboard focus.
 */
public interface Focusable {

	/** Whether the element can take focus. */
	boolean isFocusable();
}
