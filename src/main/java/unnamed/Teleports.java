package unnamed;

import module.GameControl;

/**
 * Window of nearest teleports (mode 0) or help (mode 2, the same list with the title
 * «Помощь»): list from TaskRegistry.teleports; selecting leads the hero to the teleport. Command 55 closes
 * the window.
 */
public final class Teleports extends Window {

	/** Teleport list. */
	public final ItemSelector list;

	/** Window in mode mode (0 teleports, 2 help). */
	public Teleports(int mode, GameControl canvas) {
		super(mode == 2 ? "Помощь" : "Ближайшие телепорты");
		list = new ItemSelector(8, titleHeight + 8, getContentWidth(), getHeight() - titleHeight - footerHeight - 16);
		list.emptyText = "Нет телепортов рядом";
		list.setSource(this);
		list.setModel(this);
		list.setListener(this);
		addChild(list);
		addHandler(-7, new Button("", this, 55));
		setFocus(list);
	}

	/** Nearby teleports (last server reply). */
	public final Object[] getItems(Object parent) {
		return TaskRegistry.getInstance().teleports;
	}

	/** Teleport name. */
	public final String getItemText(Object item) {
		return item instanceof Teleport ? ((Teleport) item).getName() : "";
	}

	/** Selecting a teleport leads the hero to it; command 55 closes the window. */
	public final void onAction(Component c) {
		if (c instanceof Button && ((Button) c).getCommand() == 55) {
			closeWindow();
			return;
		}
		if (c == list) {
			Object o = list.getRowItem(list.getSelectedIndex());
			Hero hero = GameSession.getInstance().getPlayer();
			if (o instanceof Teleport && hero != null) {
				Teleport t = (Teleport) o;
				hero.followTarget(t.getX(), t.getY(), null);
				closeWindow();
			}
		}
	}
}
