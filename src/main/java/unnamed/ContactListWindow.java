package unnamed;

import module.GameControl;

/**
 * Окно «1 деятельности» главного меню: окно «События», которое заполняет ответ на requestStatus().
 */
public final class ContactListWindow extends EventWindow {

	public ContactListWindow(GameControl canvas) {
		super(canvas);
		kind = "ContactListWindow";
	}
}
