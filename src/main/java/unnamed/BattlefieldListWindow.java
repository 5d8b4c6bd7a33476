package unnamed;

import java.util.Vector;

import module.GameControl;

/**
 * Окно «В поле боя»: список полей боя из ответа на battleApps()/refreshBattleList(). Пока окно
 * открыто, PlayingModule раз в 5 с запрашивает список заново (lastRefreshTime).
 */
public final class BattlefieldListWindow extends Window2 {

	/** Время, раньше которого список не запрашивается снова (мс). */
	public static long lastRefreshTime;

	private final GameControl canvas;
	private final Hero player;
	private BattlefieldEntry[] entries = new BattlefieldEntry[0];
	private final EntryList list;

	public BattlefieldListWindow(GameControl canvas, Hero player) {
		super("В поле боя");
		title = "В поле боя";
		kind = "BattlefieldListWindow";
		this.canvas = canvas;
		this.player = player;
		setStyle(2);
		list = new EntryList(8, 40, getContentWidth(), canvas.getHeight() - 40 - 8 - footerHeight, this);
		list.emptyText = "Загрузка ...";
		list.refresh();
		addChild(list);
		addHandler(-7, new Button("", this, 55));
		setFocus(list);
	}

	/** Заменяет список полей боя; выбранная строка сохраняется, если она ещё есть. */
	public final void setEntries(BattlefieldEntry[] entries) {
		int selected = list.getSelectedIndex();
		this.entries = entries;
		list.refresh();
		if (selected < entries.length) {
			list.select(selected);
		}
	}

	public final Object[] getItems(Object parent) {
		return entries;
	}

	/** Строка: название и занятость, например «Поле 3/10». */
	public final String getItemText(Object item) {
		if (!(item instanceof BattlefieldEntry)) {
			return null;
		}
		BattlefieldEntry e = (BattlefieldEntry) item;
		return e.getName() + " " + e.getCount() + "/" + e.getCapacity();
	}

	/** Открытые поля (state 0) - зелёные, остальные - серые. */
	public final int getColor(Object item) {
		return item instanceof BattlefieldEntry && ((BattlefieldEntry) item).getState() == 0 ? 0x00ff00 : 0xbbbbbb;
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
			if (!selection.isEmpty() && selection.firstElement() instanceof BattlefieldEntry) {
				BattlefieldEntry e = (BattlefieldEntry) selection.firstElement();
				String state = e.getState() == 0 ? "Открыто" : "Закрыто";
				openDialog(new AlertWindow(e.getName() + "\n" + state + "\n" + e.getCount() + "/" + e.getCapacity(), true));
			}
		}
	}
}
