package unnamed;

import module.GameControl;

/**
 * Однострочное поле ввода (числа, логин, пароль); о подтверждённом вводе сообщает обработчику.
 */
public final class NumberField extends TextInputItem {

	/** Ширина по умолчанию. */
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

	/** Число из поля, 0 - если не число. */
	public final int getValue() {
		return UiDraw.parseIntSafe(getText());
	}
}
