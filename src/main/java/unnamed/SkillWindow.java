package unnamed;

import module.GameControl;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the skills of a profession's two branches, with a tab switcher, a points label and an
 * action menu for the selected skill. Mode 0 offers binding to a key; other modes offer creating
 * an entry for the callback panel.
 */
public final class SkillWindow extends Window2 {

	private Hero hero;
	private Profession profession;
	private int mode;
	private ChoiceGroup2 menu;
	private SkillPanel itemList;
	private Label pointsLabel;
	private MagicSettingsPanel callback;
	private Window choiceBox;
	private Item pendingItem;
	private short lastPoints;
	/**
	 * Static so the chosen tab survives closing and reopening the window. The constructor restores
	 * it and tab switches update it.
	 */
	private static byte selectedMode = 0;
	/** Detail panel of the skill list; mode 1 while the info of a skill is shown. */
	private DetailCache infoMode = new DetailCache();
	/** Alignment of the points label (a plain label's default). */
	private static final int labelAlignment = 6;

	public SkillWindow(int mode, Hero hero, Profession profession) {
		super("Умение", 2, 1);
		kind = "SkillWindow";
		this.mode = mode;
		this.hero = hero;
		this.profession = profession;
		this.menu = new ChoiceGroup2(1, 0, new String[] {
				profession.primary.getName() + "(" + hero.skillA + ")", profession.secondary.getName() + "(" + hero.skillB + ")"
		});
		this.menu.setListener(this);
		this.menu.setCircular(true);
		this.menu.setSelectedIndex(selectedMode);
		this.menu.setX(8);
		this.menu.setY(40);
		this.menu.setWidth(getContentWidth());
		this.itemList = new SkillPanel(profession, hero, infoMode, this);
		this.itemList.setX(8);
		
		// The list starts 8 pixels below the tab switcher, and its height leaves 16 pixels of
		// margin.
		this.itemList.setY(this.menu.getY() + this.menu.getHeight() + 8);
		this.itemList.setWidth(getContentWidth());
		this.itemList.setHeight(getContentHeight() - this.menu.getHeight() - 16);
		// The list starts on tab 0, so only a remembered other tab needs switching.
		if(selectedMode != 0) {
			this.itemList.setTab(selectedMode, this);
		}
		this.pointsLabel = this.createLabel("Очков:" + hero.getPoints(), labelAlignment);
		Separator separator1 = new Separator(this.menu.getY() + this.menu.getHeight(), this.getWidth());
		this.addChild(separator1);
		Separator separator2 = new Separator(this.itemList.getY() + this.itemList.getHeight(), this.getWidth());
		this.addChild(separator2);
		this.addChild(this.menu);
		this.addChild(this.itemList);
		this.addChild(this.pointsLabel);
		this.setFocus(this.itemList);
		this.addHandler(-7, new Button("", this, 55));
		if (mode == 0) {
			// Menu order matters: onEvent enables entries 1 and 2 by index, and their meaning
			// differs per mode.
			this.choiceBox = UiDraw.createListMenu(new String[] { "Инфа", "Изучить", "На кнопку" }, 0, this, true);
		} else {
			this.choiceBox = UiDraw.createListMenu(new String[] { "Инфа", "Создать", "Изучить" }, 0, this, true);
		}

		// Kept so paint can notice a points change, such as after a learn request is answered.
		this.lastPoints = hero.getPoints();
	}

	protected final void paint(Graphics graphics, Window window) {
		// On a points change, refresh the points label, both branch levels and the selected
		// skill's detail.
		if (this.lastPoints != this.hero.getPoints()) {
			SkillWindow self = this;
			this.pointsLabel.setText("Очков:" + self.hero.getPoints());
			self.menu.setItemText(self.profession.primary.getName() + '(' + self.hero.skillA + ')', 0);
			self.menu.setItemText(self.profession.secondary.getName() + '(' + self.hero.skillB + ')', 1);
			self.itemList.refreshDetail();
			Item selectedItem;
			// A selected skill that already has an owner is re-sent with its new rank.
			if ((selectedItem = self.itemList.getSelectedSlot()).getOwner() != null) {
				self.equipItem(selectedItem);
			}
			
			this.lastPoints = this.hero.getPoints();
		}

		super.paint(graphics, window);
	}

	public final void onAction(Component source) {
		Item selectedItem;
		if (source == this.menu) {
			selectedMode = this.itemList.setTab((byte)this.menu.getSelectedIndex(), this);
		} else if(source instanceof SkillPanel) {
			Item item = this.itemList.getSelectedSlot();
			this.pendingItem = item;
			// Current rank. Learning needs points left, a rank below the item's limit and a branch
			// level at or above the requirement.
			byte cost = this.hero.getItemRank(item);
			// Tab 0 uses skillA and tab 1 uses skillB.
			int level = this.itemList.getTabIndex() == 0 ? this.hero.skillA : this.hero.skillB;
			ChoiceGroup2 choiceGroup = (ChoiceGroup2) this.choiceBox.getFocus();
			
			if (this.mode == 0) {
				choiceGroup.setSelected(1, this.hero.getPoints() > 0 && cost < item.getLimit() && level >= item.getRequiredLevel());
				// Binding needs a learned skill (rank above 0) whose type is not 1.
				choiceGroup.setSelected(2, item.getType() != 1 && cost > 0);
			} else {
				choiceGroup.setSelected(1, item.getType() != 1 && cost > 0);
				choiceGroup.setSelected(2, this.hero.getPoints() > 0 && cost < item.getLimit() && level >= item.getRequiredLevel());
			}

			this.openDialog(this.choiceBox);
		} else {
			String[] labels;
			if(source instanceof ChoiceGroup2) {
				// Close the action menu first; "На кнопку" then opens the key menu in its place.
				this.closeDialog();
				int index = ((ChoiceGroup2)source).getSelectedIndex();
				String text = ((ChoiceGroup2)source).getItemText(index);
				selectedItem = this.itemList.getSelectedSlot();
				if (text.equals("На кнопку")) {
					// With slotBankBlock only keys 1, 3, 5 and 7 are offered. Key N maps to slot
					// offset N-1 below.
					if (SlotBank.instance.expanded) {
						labels = new String[] { "Кнопка 1", "Кнопка 3", "Кнопка 5", "Кнопка 7" };
					} else {
						labels = new String[] { "Кнопка 1", "Кнопка 2", "Кнопка 3", "Кнопка 4", "Кнопка 5", "Кнопка 6",
								"Кнопка 7", "Кнопка 8" };
					}

					Window slotMenu = UiDraw.createListMenu(labels, 0, this, false);
					this.replaceDialog(slotMenu);
				} else if (text.equals("Кнопка 1")) {
					this.useSlot(0);

				} else if (text.equals("Кнопка 2")) {
					this.useSlot(1);

				} else if (text.equals("Кнопка 3")) {
					this.useSlot(2);

				} else if (text.equals("Кнопка 4")) {
					this.useSlot(3);

				} else if (text.equals("Кнопка 5")) {
					this.useSlot(4);

				} else if (text.equals("Кнопка 6")) {
					this.useSlot(5);

				} else if (text.equals("Кнопка 7")) {
					this.useSlot(6);

				} else if (text.equals("Кнопка 8")) {
					this.useSlot(7);

				} else if (text.equals("Инфа")) {
					if (this.infoMode.getMode() == 0) {
						this.infoMode.setMode(1);
					} else {
						this.infoMode.setMode(0);
					}

					this.itemList.refreshDetail();
				} else if (text.equals("Изучить")) {
					// Drop the cached description so it is fetched again after the rank changes.
					DetailCache.cache.remove(selectedItem);
					GameControl.instance.send(Protocol.skillRequest(this.itemList.getTabIndex(), (byte) selectedItem.getIndex()), false);
				
				} else if(text.equals("Создать")) {
					// Writes at the callback's index instead of a page slot, then closes the whole
					// window.
					SlotBank.instance.getSlots()[this.callback.getIndex()] = new SlotEntry(selectedItem);
					if(selectedItem.getOwner() == null) {
						this.equipItem(selectedItem);
					}
					
					SlotBank.instance.save();
					this.callback.refreshInfo();
					this.closeWindow();
				}
			} else if(source instanceof Button) {
				switch(((Button)source).getCommand()) {
					case 53:
						this.closeDialog();
						break;
					case 55:
						if (this.infoMode.getMode() == 1) {
							this.infoMode.setMode(0);
							this.itemList.refreshDetail();
						} else {
							this.closeWindow();
						}
					default:
						break;
					case 59:
						this.closeWindow();
						break;
				}
			}
		}

	}

	/**
	 * Sends the hero's current rank of the item; id and rank are narrowed to short.
	 */
	private void equipItem(Item item) {
		GameControl.instance.send(Protocol.equipRequest((short) item.getId(),
				(short) this.hero.getItemRank(item), (byte) 1), false);
	}

	protected final void dispatchKey(long keyData) {
		int keyCode;
		int action = keyToAction(keyCode = (int)keyData);
		// key code 42 and actions 2 and 5 switch between the two skill tabs
		if (!(keyCode == 42)) {
			if (!(action == 2)) {
				if (!(action == 5)) {
					super.dispatchKey(keyData);
					return;
				}
			}
		}

		// The high 32 bits carry a key state; only state 1 toggles between tab 0 and tab 1.
		switch ((int) (keyData >>> 32)) {
			case 1 -> {
				this.menu.setSelectedIndex(selectedMode == 1 ? 0 : 1);
				selectedMode = this.itemList.setTab((byte)this.menu.getSelectedIndex(), this);
			}
		}
	}

	public final void setCallback(MagicSettingsPanel callback) {
		this.callback = callback;
	}

	/**
	 * Offset 0..7 within the current page, e.g. page 2, offset 3 writes index 19. pendingItem is
	 * the skill chosen when the action menu opened.
	 */
	private void useSlot(int slotOffset) {
		// each page holds 8 slots
		SlotBank.instance.getSlots()[(SlotBank.instance.getPage() << 3) + slotOffset] = new SlotEntry(this.pendingItem);
		if(pendingItem.getOwner() == null) {
			this.equipItem(this.pendingItem);
		}

		SlotBank.instance.save();
		this.closeDialog();
	}

	
}
