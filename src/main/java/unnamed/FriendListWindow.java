package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import module.GameControl;

/**
 * Window «Список друзей»: three lists (friends, requests, blacklist) that the server sends
 * whole (updateFriendList). Left and right switch the list; selecting opens the player menu.
 */
public final class FriendListWindow extends TitledWindow {

	/** Labels of the three lists. */
	private static final String[] LIST_NAMES = { "Друзья", "Заявки", "Черный список" };

	/** Friends (listType 0). */
	public Contact[] friends = new Contact[0];
	/** Friend requests (listType 1). */
	public Contact[] requests = new Contact[0];
	/** Blacklist (listType 2). */
	public Contact[] blocked = new Contact[0];
	/** Contact list of the current tab. */
	public EntryList list;

	private final GameControl canvas;
	private final Hero player;
	/** Current tab: 0 friends, 1 requests, 2 blacklist. */
	private int tab;
	private Label tabLabel;

	public FriendListWindow(GameControl canvas, Hero player) {
		super("Список друзей");
		title = "Список друзей";
		kind = "FriendListWindow";
		this.canvas = canvas;
		this.player = player;
		setStyle(2);
		tabLabel = createLabel("", DEFAULT_STYLE);
		tabLabel.setY(40 - tabLabel.getHeight());
		addChild(tabLabel);
		list = new EntryList(8, 40, getContentWidth(), canvas.getHeight() - 40 - 8 - footerHeight, this);
		list.emptyText = "Пусто";
		addChild(list);
		showTab(0);
		addHandler(-7, new Button("", this, 55));
		setFocus(list);
		canvas.send(Protocol.requestFriends(), false);
	}

	/** Shows tab index (wrapping). */
	private void showTab(int index) {
		tab = (index + LIST_NAMES.length) % LIST_NAMES.length;
		tabLabel.setText("< " + LIST_NAMES[tab] + " >");
		list.refresh();
	}

	/** Contacts of the current tab. */
	public final Object[] getItems(Object parent) {
		return tab == 0 ? friends : (tab == 1 ? requests : blocked);
	}

	public final String getItemText(Object item) {
		if (!(item instanceof Contact)) {
			return null;
		}
		Contact c = (Contact) item;
		return c.name + (c.level > 0 ? " Lv" + c.level : "") + (c.online ? "(Online)" : "(Offline)");
	}

	public final int getColor(Object item) {
		return item instanceof Contact && ((Contact) item).online ? 0x00ff00 : 0xbbbbbb;
	}

	public final void onAction(Component c) {
		if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 53:
				closeDialog();
				break;
			case 55:
				closeWindow();
				break;
			}
		} else if (c instanceof ItemSelector) {
			Vector selection = ((ItemSelector) c).getSelection();
			if (!selection.isEmpty() && selection.firstElement() instanceof Contact) {
				Contact contact = (Contact) selection.firstElement();
				PlayerMenu menu = new PlayerMenu(canvas, contact.id, contact.name, player.getTeamId(), player);
				// Removal from the list is offered per tab; a request is accepted by "Добавить в друзья".
				if (tab == 0) {
					menu.getMenu().addEntry("Список друзей", "Удалить из друзей\n");
				} else if (tab == 2) {
					menu.getMenu().addEntry("Список друзей", "Удалить черный список");
				}
				openDialog(menu);
			}
		}
	}

	/** Left/right - another list. */
	protected final void onKeyIgnored(long event) {
		if ((event >> 32) == 0) {
			return;
		}
		int action = keyToAction((int) event);
		if (action == Canvas.LEFT) {
			showTab(tab - 1);
		} else if (action == Canvas.RIGHT) {
			showTab(tab + 1);
		}
	}
}
