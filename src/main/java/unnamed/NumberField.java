package unnamed;

import module.GameControl;

/**
 * Single-line input field (numbers, login, password); reports confirmed input to the handler.
 */
public final class NumberField extends TextInputItem {

	/** Default width. */
	private static final int DEFAULT_WIDTH = 120;

	public NumberField(String text, int maxLength, GameControl canvas) {
		super(text, maxLength, DEFAULT_WIDTH, canvas);
	}

	public NumberField(String text, int maxLength, int width, GameControl canvas) {
		super(text, maxLength, width, canvas);
	}

	public NumberField(String text, int maxLength, int width, GameControl canvas, ActionListener listener) {
		super(text, maxLength, width, canvas);
		setListener(listener);
	}

}
