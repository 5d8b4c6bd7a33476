package unnamed;

import module.GameControl;

/**
 * Окно ближайших телепортов (режим 0) или помощи (режим 2, тот же список с заголовком
 * «Помощь»): список из TaskRegistry.sorted; выбор ведёт героя к телепорту. Команда 55 закрывает
 * окно.
 */
public final class Teleports extends Window {

	/** Список телепортов. */
	public final ItemSelector list;

	/** Окно в режиме mode (0 телепорты, 2 помощь). */
	public Teleports(int mode, GameControl canvas) {
		super(mode == 2 ? "Помощь" : "Ближайшие телепорты");
		list = new ItemSelector(8, titleHeight + 8, getContentWidth(), getHeight() - titleHeight - footerHeight - 16);
		list.emptyText = "Нет телепортов рядом";
		list.setSource(this);
		list.setPointerListener(this);
		list.setListener(this);
		addChild(list);
		addHandler(-7, new Button("", this, 55));
		setFocus(list);
	}

	/** Телепорты рядом (последний ответ сервера). */
	public final Object[] getItems(Object parent) {
		return TaskRegistry.getInstance().sorted;
	}

	/** Название телепорта. */
	public final String getItemText(Object item) {
		return item instanceof Teleport ? ((Teleport) item).getName() : "";
	}

	/** Выбор телепорта ведёт героя к нему; команда 55 закрывает окно. */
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
