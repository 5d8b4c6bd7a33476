package unnamed;

/**
 * Обработчик срабатывания элемента интерфейса (кнопка, список, выбор).
 */
public interface ActionListener {

	/**
	 * Элемент c сработал; обычно это Button, и команда берётся из getCommand().
	 */
	void onAction(Component c);
}
