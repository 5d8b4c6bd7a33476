package unnamed;

/**
 * Источник данных и обработчик команд сетки предметов (ActionMenu).
 */
public interface ActionListener2 {

	/**
	 * Выбран пункт всплывающего меню label для ячейки cursor списка list.
	 */
	void onItemAction(ActionMenu list, int cursor, String label);

	/** Текст-подсказка для ячейки. */
	String getItemText(ListCell cell);

	/** Объект (шаблон предмета и т. п.) за ячейкой, null если неизвестен. */
	Object selectItem(ListCell cell);

	/** true, если ячейкой можно пользоваться (иначе она рисуется серой). */
	boolean isSelectable(ListCell cell);
}
