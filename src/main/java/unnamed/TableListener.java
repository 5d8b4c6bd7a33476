package unnamed;

import java.util.Vector;

/**
 * Уведомление об изменении выбора в списке.
 */
public interface TableListener {

	/** Выбор в списке list изменился; selected - выбранные элементы. */
	void onSelectionChanged(ItemSelector list, Vector selected);
}
