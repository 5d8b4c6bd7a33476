package unnamed;

import java.util.Vector;

import module.GameControl;

/**
 * The party window "Контингент": one row per member of the player's party, with name and level.
 * Picking another member opens the player menu for that member. The party handlers find the window
 * by its title and call reload() (or menu.refresh()) when members join or leave.
 */
public final class PartyInfoWindow extends TitledWindow {

	/** The member list; its refresh() re-reads the party. */
	public EntryList menu;

	private Hero hero;
	private GameControl canvas;
	private String nickname;

	public PartyInfoWindow(String nickname, Hero hero, GameControl canvas) {
		super("\u041a\u043e\u043d\u0442\u0438\u043d\u0433\u0435\u043d\u0442");
		this.title = "\u041a\u043e\u043d\u0442\u0438\u043d\u0433\u0435\u043d\u0442";
		this.kind = "PartyInfoWindow";
		this.nickname = nickname;
		this.hero = hero;
		this.canvas = canvas;
		setStyle(2);
		// The list fills the window below the 40 px title with 8 px margins, like the task list.
		this.menu = new EntryList(8, 40, canvas.getWidth() - 8 - 8, canvas.getHeight() - 40 - (titleHeight + 8 + 8), this);
		this.menu.setSource(this);
		this.menu.setModel(this);
		this.menu.setListener(this);
		this.menu.setTableListener(this);
		this.menu.emptyText = "\u041f\u0430\u0442\u0438 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442";
		this.menu.refresh();
		addChild(this.menu);
		addChild(new Separator(this.menu.getY() + this.menu.getHeight(), getWidth()));
		// Key -7 raises command 55, which closes the window.
		addHandler(-7, new Button("", this, 55));
		clearFocus();
	}

	/**
	 * Re-reads the members after the party changed (dissolved, joined, left).
	 */
	public final void reload() {
		this.menu.refresh();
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
			Vector sel = ((ItemSelector) c).getSelection();
			// The player's own row has no menu; any other member gets the player menu.
			if (!sel.isEmpty() && sel.firstElement() instanceof Hero) {
				Hero member = (Hero) sel.firstElement();
				if (member.getId() != this.hero.getId()) {
					openDialog(new PlayerMenu(this.canvas, member, this.hero));
				}
			}
		}
	}

	/**
	 * The party's members, or null (the list shows its empty text) when the player has no party.
	 */
	public final Object[] getItems(Object source) {
		Party party = this.hero.getParty();
		return party == null ? null : party.getHeroes();
	}

	/**
	 * Name and level of a member, for example "Вася 12Уровень".
	 */
	public final String getItemText(Object item) {
		if (item instanceof Hero) {
			Hero member = (Hero) item;
			return member.getName() + " " + member.getLevel() + "\u0423\u0440\u043e\u0432\u0435\u043d\u044c";
		}
		return "";
	}

	/**
	 * The player's own row is yellow, the others white.
	 */
	public final int getColor(Object item) {
		if (item instanceof Hero && this.nickname != null && this.nickname.equals(((Hero) item).getName())) {
			return 0xffff00;
		}
		return 0xffffff;
	}
}
