package unnamed;

/**
 * Handler fired by a UI element (button, list, choice).
 */
public interface ActionListener {

	/**
	 * Element c fired; usually a Button, and the command comes from getCommand().
	 */
	void onAction(Component c);
}
