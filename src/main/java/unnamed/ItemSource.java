package unnamed;

/**
 * Источник строк списка: дочерние элементы узла.
 */
public interface ItemSource {

	/** Дочерние элементы parent, null - лист. */
	Object[] getItems(Object parent);
}
