package unnamed;

import java.util.Vector;

import module.GameControl;

/**
 * Window «В поле боя»: list of battlefields from the battleApps()/refreshBattleList() reply; FIRE joins an open field
 * and tells of a closed one. While the window is open, PlayingModule re-requests the list every 5 s (lastRefreshTime).
 */
public final class BattlefieldListWindow extends TitledWindow {

	/** Time before which the list is not requested again (ms). */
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

	/** Replaces the battlefield list; the selected row is kept if it still exists. */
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

	/** Row: name and occupancy, for example «Field 3/10». */
	public final String getItemText(Object item) {
		if (!(item instanceof BattlefieldEntry)) {
			return null;
		}
		BattlefieldEntry e = (BattlefieldEntry) item;
		return e.getName() + " " + e.getCount() + "/" + e.getCapacity();
	}

	/** Open fields (state 0) are green, the rest grey. */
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
				// An open field is joined: the server answers with the battle info and the hero's battle flags.
				if (e.getState() == 0) {
					canvas.send(Protocol.enterBattle(), false);
					return;
				}
				String state = e.getState() == 0 ? "Открыто" : "Закрыто";
				openDialog(new AlertWindow(e.getName() + "\n" + state + "\n" + e.getCount() + "/" + e.getCapacity(), true));
			}
		}
	}
}
