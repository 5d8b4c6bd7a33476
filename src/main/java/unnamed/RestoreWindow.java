package unnamed;

import module.GameControl;

/**
 * The equipment restore window ("Восстановление оборудования"): the item's name and the restore
 * description the server sent for it. The restore handler fills it through setEntry, also while it
 * is open. Command 0 (key -6 or the button) asks the server to restore the item; -7 closes.
 */
public final class RestoreWindow extends TitledWindow {

	private GameControl canvas;
	private long articleId;
	private int index;
	private Label nameLabel;
	private TextBlock descriptionBlock;

	public RestoreWindow(Hero player, String title, GameControl canvas, long articleId, int index, String name,
			String description) {
		super(title);
		this.title = title;
		this.kind = "RestoreWindow";
		this.canvas = canvas;
		setStyle(2);
		int top = 40;
		this.nameLabel = new Label(name);
		this.nameLabel.setX(8);
		this.nameLabel.setY(top);
		this.nameLabel.setWidth(getContentWidth());
		addChild(this.nameLabel);
		top += this.nameLabel.getHeight();
		addChild(new Separator(top, getWidth()));
		top += 8;
		// The status panel sits at the foot above the soft keys, as in the strengthen window.
		MoneyPanel status = new MoneyPanel(player, true, false, false);
		status.setY(canvas.getHeight() - 8 - footerHeight - status.getHeight());
		Button restoreButton = new Button("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c", this, 0);
		restoreButton.setX(8);
		restoreButton.setY(status.getY() - 8 - restoreButton.getHeight());
		this.descriptionBlock = new TextBlock(getContentWidth(), restoreButton.getY() - 8 - top, "", 16777215);
		this.descriptionBlock.setX(8);
		this.descriptionBlock.setY(top);
		addChild(this.descriptionBlock);
		addChild(restoreButton);
		addChild(status);
		addHandler(-6, new Button("", this, 0));
		addHandler(-7, new Button("", this, 55));
		setEntry(articleId, index, description);
		clearFocus();
	}

	/**
	 * Shows the restore entry of item articleId at inventory position index with its description.
	 */
	public final void setEntry(long articleId, int index, String description) {
		this.articleId = articleId;
		this.index = index;
		ItemTemplate item = Database.instance.find(articleId);
		if (item != null) {
			this.nameLabel.setText(item.getName());
		}
		this.descriptionBlock.setText(description == null ? "" : description);
		layoutChildren();
	}

	public final void onAction(Component c) {
		if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 0:
				// The reply is another restore entry, which updates this window in place.
				if (this.articleId != -1L) {
					this.canvas.send(Protocol.restore(this.articleId), false);
				}
				break;
			case 53:
				closeDialog();
				break;
			case 55:
				closeWindow();
				break;
			}
		}
	}
}
