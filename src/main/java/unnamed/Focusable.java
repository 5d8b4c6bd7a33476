package unnamed;

/**
 * Элемент интерфейса, способный получать фокус клавиатуры.
 */
public interface Focusable {

	/** Может ли элемент получить фокус. */
	boolean isFocusable();
}
