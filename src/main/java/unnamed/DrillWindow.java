package unnamed;

import module.GameControl;

/**
 * Form for drilling a socket into equipment ("Буровое оборудование"), a sibling of the strengthen
 * form: the equipment cell, the drill material with owned/required count, the gold needed, the
 * sockets the equipment already has, and the inventory list. "Бурить" on an inventory cell asks the
 * server about drilling that equipment; its reply fills the public fields and calls setDrill. The
 * drill button sends the drilling, and when the server asks for confirmation its alert raises
 * command 2 (drill confirmed) or 53 (cancel) on this window.
 */
public final class DrillWindow extends TitledWindow implements ItemGridListener {

	/** Gold needed to drill. */
	public int requiredGold = 0;
	/** Name of the drill material. */
	public String drillName;
	/** Required amount of the drill material. */
	public int requiredCount = 0;
	/** Ids of the items in the equipment's sockets (-1 = empty socket). */
	public long[] drillIds;
	/** Amount of the drill material the hero owns. */
	public int ownedCount = 0;
	/** Names of the items in the sockets. */
	public String[] drillNames;

	private Hero hero;
	private GameControl canvas;
	private ItemSlot itemLabel;
	private ItemSlot materialLabel;
	private Label needLabel;
	private ComponentGroup socketList;
	private ActionMenu actionMenu;
	// inventory slot of the marked equipment, -1 when none
	private int equipmentSlot = -1;
	// id of the equipment to drill, -1 when none
	private long equipmentId = -1;
	// socket the server proposed to drill
	private int drillIndex = -1;

	public DrillWindow(Hero hero, GameControl canvas) {
		super("\u0411\u0443\u0440\u043e\u0432\u043e\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435");
		this.title = "\u0411\u0443\u0440\u043e\u0432\u043e\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435";
		this.kind = "DrillWindow";
		this.hero = hero;
		this.canvas = canvas;
		int top = 40;
		int blockSize = 10;
		this.itemLabel = new ItemSlot(-1, 0, this, 0, canvas);
		this.itemLabel.setY(top);
		this.itemLabel.setHeight(blockSize);
		this.itemLabel.setText("\u0412\u0435\u0449\u0438 \u0434\u043b\u044f \u0431\u0443\u0440\u0435\u043d\u0438\u044f");
		this.itemLabel.enabled = false;
		addChild(this.itemLabel);
		top += this.itemLabel.getHeight();
		addChild(new Separator(top, getContentWidth()));
		top += blockSize;
		this.materialLabel = new ItemSlot(-1, 0, this, 0, canvas);
		this.materialLabel.setY(top);
		this.materialLabel.setHeight(blockSize);
		this.materialLabel.setText("\u0411\u0443\u0440\u043e\u0432\u043e\u0439 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b");
		this.materialLabel.enabled = false;
		addChild(this.materialLabel);
		top += this.materialLabel.getHeight();
		this.needLabel = new Label("\u041f\u043e\u0442\u0440\u0435\u0431\u043d\u043e\u0441\u0442\u0438: 0 \u0437\u043e\u043b\u043e\u0442\u0430");
		this.needLabel.setY(top);
		this.needLabel.setHeight(8);
		this.needLabel.setWidth(getContentWidth() / 2);
		addChild(this.needLabel);
		// Command 0 sends the drilling of the shown equipment.
		Button drillButton = new Button("\u041e\u0444\u0438\u0446\u0438\u0430\u043b\u044c\u043d\u043e \u0431\u0443\u0440\u0438\u0442\u044c", this, 0);
		drillButton.setX(getContentWidth() / 2 + 8);
		drillButton.setY(top);
		addChild(drillButton);
		top += drillButton.getHeight();
		this.socketList = new ComponentGroup(8, top, getContentWidth(), blockSize * 3);
		addChild(this.socketList);
		top += this.socketList.getHeight();
		addChild(new Separator(top, getContentWidth()));
		top += 8;
		MoneyPanel mainStatus = new MoneyPanel(hero, true, false, false);
		mainStatus.setHeight(8);
		mainStatus.setY(canvas.getHeight() - 8 - footerHeight - mainStatus.getHeight());
		this.actionMenu = new ActionMenu(hero.getInventory(), new String[] {"\u0418\u043d\u0444\u0430"},
				new String[] {"\u0411\u0443\u0440\u0438\u0442\u044c", "\u0418\u043d\u0444\u0430"}, new String[] {"\u0418\u043d\u0444\u0430"}, this);
		this.actionMenu.setY(top);
		this.actionMenu.setWidth(getContentWidth() - 30);
		this.actionMenu.setHeight(mainStatus.getY() - top);
		addChild(this.actionMenu);
		addChild(mainStatus);
		// Key -7 raises command 55, the back step.
		addHandler(-7, new Button("", this, 55));
		clearFocus();
	}

	/**
	 * Shows the equipment to drill and the fields the reply has just set: material with
	 * owned/required count, gold needed and the current sockets. drillIndex is the socket to drill.
	 */
	public final void setDrill(long equipmentId, int drillIndex) {
		this.equipmentId = equipmentId;
		this.drillIndex = drillIndex;
		ItemTemplate item = Database.instance.find(equipmentId);
		this.itemLabel.itemId = equipmentId;
		if (item != null) {
			this.itemLabel.setText(item.getName());
		}
		this.needLabel.setText("\u041f\u043e\u0442\u0440\u0435\u0431\u043d\u043e\u0441\u0442\u044c:" + this.requiredGold + "\u0417\u043e\u043b\u043e\u0442\u043e");
		if (this.drillName != null) {
			this.materialLabel.setText(this.drillName + " " + this.ownedCount + "/" + this.requiredCount);
		}
		for (int i = this.socketList.getChildCount() - 1; i >= 0; --i) {
			this.socketList.removeChild(i);
		}
		int y = 0;
		if (this.drillIds != null) {
			for (int i = 0; i < this.drillIds.length; ++i) {
				// Same socket captions as the gem inlay window.
				String text;
				if (this.drillIds[i] != -1 && this.drillNames != null && i < this.drillNames.length) {
					text = this.drillNames[i] + "\u041f\u0430\u0437" + (i + 1);
				} else {
					text = "\u041f\u0443\u0441\u0442\u044b\u0435 \u043f\u043e\u043b\u043e\u0441\u0442\u0438" + (i + 1);
				}
				Label socket = new Label(text);
				socket.wrapText = false;
				socket.setY(y);
				socket.setWidth(this.socketList.getWidth());
				this.socketList.addChild(socket);
				y += socket.getHeight();
			}
		}
		this.socketList.setContentHeight(y);
		layoutChildren();
	}

	/**
	 * Forgets the marked equipment when its inventory slot has become empty.
	 */
	public final void validateTargetSelection() {
		if (this.equipmentSlot >= 0 && (this.hero.getInventory().getItems()[this.equipmentSlot] == null
				|| this.hero.getInventory().getItems()[this.equipmentSlot].id == -1)) {
			clearStrengthenSelection();
		}
	}

	/**
	 * Clears the marked equipment and the shown drill data.
	 */
	public final void clearStrengthenSelection() {
		if (this.equipmentSlot != -1) {
			this.hero.getInventory().getItems()[this.equipmentSlot].marked = false;
			this.equipmentSlot = -1;
		}
		this.equipmentId = -1;
		this.drillIndex = -1;
		this.itemLabel.itemId = -1;
		this.itemLabel.setText("\u0412\u0435\u0449\u0438 \u0434\u043b\u044f \u0431\u0443\u0440\u0435\u043d\u0438\u044f");
	}

	public final void onAction(Component source) {
		if (source instanceof Button) {
			switch (((Button) source).getCommand()) {
			case 0:
				// The material shortage is reported before the missing equipment, as in the
				// strengthen form.
				if (this.ownedCount < this.requiredCount) {
					replaceDialog(new AlertWindow("\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b \u0434\u0435\u0444\u0438\u0446\u0438\u0442", true));
					return;
				}
				if (this.equipmentId == -1) {
					replaceDialog(new AlertWindow("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442", true));
					return;
				}
				this.canvas.send(Protocol.drill(this.equipmentId, this.drillIndex, false), false);
				break;
			case 2:
				// The server asked for confirmation and the player agreed.
				closeDialog();
				if (this.equipmentId != -1) {
					this.canvas.send(Protocol.drill(this.equipmentId, this.drillIndex, true), false);
				}
				break;
			case 53:
				closeDialog();
				break;
			case 55:
				clearStrengthenSelection();
				closeWindow();
				break;
			}
		}
	}

	public final void onItemAction(ActionMenu list, int index, String command) {
		ListCell[] cells = list.getItems();
		ItemTemplate item = Database.instance.find(cells[index].id);
		if (item == null) {
			return;
		}
		if (command.equals("\u0411\u0443\u0440\u0438\u0442\u044c")) {
			// Marks the cell and asks the server about drilling it; the reply calls setDrill.
			clearStrengthenSelection();
			this.equipmentSlot = index;
			cells[index].marked = true;
			this.canvas.send(Protocol.queryDrill(item.getId()), false);
		} else if (command.equals("\u0418\u043d\u0444\u0430")) {
			this.actionMenu.showInfo();
		}
	}

	/**
	 * No extra text for list cells.
	 */
	public final String getItemText(ListCell cell) {
		return null;
	}

	/**
	 * Returns the item of the cell, requesting its details when they are not cached yet.
	 */
	public final Object selectItem(ListCell cell) {
		ItemTemplate item = Database.instance.find(cell.id);
		if (item == null || cell.id == -1) {
			return null;
		}
		if (DetailCache.cache.get(item) == null) {
			this.canvas.send(Protocol.buildInfo(item.getId()), false);
		}
		return item;
	}

	/**
	 * Only equipment can be drilled.
	 */
	public final boolean isSelectable(ListCell cell) {
		return Database.instance.find(cell.id) instanceof MaterialItem;
	}
}
