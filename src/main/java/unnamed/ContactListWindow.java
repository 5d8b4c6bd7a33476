package unnamed;

import module.GameControl;

/**
 * Main menu «1 деятельности» window: the «События» window, filled by the requestStatus() reply.
 */
public final class ContactListWindow extends EventWindow {

	public ContactListWindow(GameControl canvas) {
		super(canvas);
		kind = "ContactListWindow";
	}
}
