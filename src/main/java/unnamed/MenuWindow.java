package unnamed;

/**
 * Диалог с пунктами-кнопками, текст которых сервер может заменить по номеру
 * (PlayingModule.updateDialogEntry: host.getItems()[index].setText(..), затем entries.setBounds()).
 */
public final class MenuWindow extends Window2 {

	/** Владелец пунктов (само окно): getItems() - кнопки по порядку. */
	public final MenuWindow host = this;
	/** Раскладка пунктов (само окно): setBounds() - разложить заново. */
	public final MenuWindow entries = this;

	private final Button[] buttons;

	/**
	 * Окно title с пунктами labels; пункт i шлёт listener команду firstCommand + i, клавиша -7 -
	 * команду 53 (закрыть).
	 */
	public MenuWindow(String title, String[] labels, ActionListener listener, int firstCommand) {
		super(title);
		this.title = title;
		kind = "MenuWindow";
		buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new Button(labels[i], listener, firstCommand + i);
			addChild(buttons[i]);
		}
		addHandler(-7, new Button("", listener, 53));
		setBounds();
		if (buttons.length > 0) {
			setFocus(buttons[0]);
		}
	}

	/** Кнопки пунктов. */
	public final Button[] getItems() {
		return buttons;
	}

	/**
	 * Раскладывает пункты столбцом по центру: ширина окна - по самой широкой кнопке.
	 */
	public final void setBounds() {
		int width = getTitleWidth();
		int height = titleHeight + 8;
		for (int i = 0; i < buttons.length; i++) {
			width = Math.max(width, buttons[i].getWidth() + 16);
			height += buttons[i].getHeight() + 2;
		}
		height += 8;
		int screenW = getScreen().getWidth();
		int screenH = getScreen().getHeight();
		width = Math.min(width, screenW);
		setBounds((screenW - width) >> 1, (screenH - height) >> 1, width, height);
		int y = titleHeight + 8;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setX((width - buttons[i].getWidth()) >> 1);
			buttons[i].setY(y);
			y += buttons[i].getHeight() + 2;
		}
		layoutChildren();
	}

	/** Ширина заголовка с полями. */
	private int getTitleWidth() {
		return Fonts.font.stringWidth(title) + 16;
	}
}
