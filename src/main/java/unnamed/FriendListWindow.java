package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import module.GameControl;

/**
 * Окно «Список друзей»: три списка (друзья, заявки, чёрный список), которые сервер присылает
 * целиком (updateFriendList). Влево и вправо переключают список, выбор открывает меню игрока.
 */
public final class FriendListWindow extends Window2 {

	/** Подписи трёх списков. */
	private static final String[] LIST_NAMES = { "Друзья", "Заявки", "Черный список" };

	/** Друзья (listType 0). */
	public Contact[] friends = new Contact[0];
	/** Заявки в друзья (listType 1). */
	public Contact[] requests = new Contact[0];
	/** Чёрный список (listType 2). */
	public Contact[] blocked = new Contact[0];
	/** Список контактов текущей вкладки. */
	public EntryList list;

	private final GameControl canvas;
	private final Hero player;
	/** Текущая вкладка: 0 друзья, 1 заявки, 2 чёрный список. */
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

	/** Показывает вкладку index (по кругу). */
	private void showTab(int index) {
		tab = (index + LIST_NAMES.length) % LIST_NAMES.length;
		tabLabel.setText("< " + LIST_NAMES[tab] + " >");
		list.refresh();
	}

	/** Контакты текущей вкладки. */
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
				// Удаление из списка предлагается по вкладке; заявку принимает "Добавить в друзья".
				if (tab == 0) {
					menu.getMenu().addEntry("Список друзей", "Удалить из друзей\n");
				} else if (tab == 2) {
					menu.getMenu().addEntry("Список друзей", "Удалить черный список");
				}
				openDialog(menu);
			}
		}
	}

	/** Влево/вправо - другой список. */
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
