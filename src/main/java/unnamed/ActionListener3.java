package unnamed;

/**
 * Поставщик текста строк: строка line записи owner.
 */
public interface ActionListener3 {

	/** Текст строки line для записи owner. */
	String describe(Object owner, int line);
}
