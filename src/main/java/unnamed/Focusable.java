package unnamed;

/**
 * UI element that can take keyboard focus.
 */
public interface Focusable {

}
