package unnamed;

/**
 * Dialog with button items whose text the server can replace by number
 * (PlayingModule.updateDialogEntry: host.getItems()[index].setText(..), then entries.setBounds()).
 */
public final class MenuWindow extends TitledWindow {

	/** Owner of the items (the window itself): getItems() - buttons in order. */
	public final MenuWindow host = this;
	/** Layout of the items (the window itself): setBounds() - lay out again. */
	public final MenuWindow entries = this;

	private final Button[] buttons = new Button[0];

	/** Nothing opens one: the game only updates a window of this type that it finds by title. */
	private MenuWindow() {
		super("");
	}

	/** Item buttons. */
	public final Button[] getItems() {
		return buttons;
	}

	/**
	 * Lays out the items in a centered column: window width - from the widest button.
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

	/** Title width with margins. */
	private int getTitleWidth() {
		return Fonts.font.stringWidth(title) + 16;
	}
}
