/*
 * A window that lists a hero's skills under two profession tabs, with a points label and a pop-up
 * action menu for the selected skill. The mode picks the menu. Mode 0 offers info, learn and bind
 * to a key. Other modes offer info, create and learn, where create stores the skill in the slot
 * named by the callback panel and closes the window. Menu choices come back to onAction with the
 * ChoiceList as source, so onAction branches on source type and then on entry text. paint compares
 * the hero's points with the last seen value and refreshes the labels and tab titles when they
 * change.
 */
package unnamed;

import module.GameControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SkillWindow extends TitledWindow {

	private Hero hero;
	private Profession profession;
	private int mode;
	private ChoiceList tabChoice;
	private SkillPanel skillPanel;
	private Label pointsLabel;
	private MagicSettingsPanel callback;
	private Window actionMenu;
	/**
	 * The skill selected when the action menu opened. useSlot binds this one rather than reading
	 * the panel's selection again.
	 */
	private SkillNode pendingItem;
	/**
	 * Points seen at the last refresh. paint redoes the labels only when the hero's points differ
	 * from this.
	 */
	private short lastPoints;
	/**
	 * Static, so the last chosen tab carries over to the next SkillWindow, and the constructor
	 * reopens on it.
	 */
	private static byte selectedTab = 0;
	/** Detail panel of the skill list; mode 1 while the info of a skill is shown. */
	private DetailCache details = new DetailCache();
	/** Alignment of the points label (a plain label's default). */
	private static final int labelAlignment = 6;

	public SkillWindow(int mode, Hero hero, Profession profession) {
		super("Умение", 2, 1);
		kind = "SkillWindow";
		this.mode = mode;
		this.hero = hero;
		this.profession = profession;
		this.tabChoice = new ChoiceList(1, 0, new String[] {
				profession.primary.getName() + "(" + hero.skillA + ")", profession.secondary.getName() + "(" + hero.skillB + ")"
		});
		this.tabChoice.setListener(this);
		this.tabChoice.setCircular(true);
		this.tabChoice.setSelectedIndex(selectedTab);
		this.tabChoice.setX(8);
		this.tabChoice.setY(40);
		this.tabChoice.setWidth(getContentWidth());
		this.skillPanel = new SkillPanel(profession, hero, details, this);
		this.skillPanel.setX(8);
		
		this.skillPanel.setY(this.tabChoice.getY() + this.tabChoice.getHeight() + 8);
		this.skillPanel.setWidth(getContentWidth());
		this.skillPanel.setHeight(getContentHeight() - this.tabChoice.getHeight() - 16);
		// Tab 0 needs no switch. Any other saved tab is applied to the panel before the first
		// paint.
		if(selectedTab != 0) {
			this.skillPanel.setTab(selectedTab, this);
		}
		this.pointsLabel = this.createLabel("Очков:" + hero.getPoints(), labelAlignment);
		this.addChild(new Separator(this.tabChoice.getY() + this.tabChoice.getHeight(), this.getWidth()));
		this.addChild(new Separator(this.skillPanel.getY() + this.skillPanel.getHeight(), this.getWidth()));
		this.addChild(this.tabChoice);
		this.addChild(this.skillPanel);
		this.addChild(this.pointsLabel);
		this.setFocus(this.skillPanel);
		// The button's command 55 is the back action in onAction: it leaves the info view, or
		// closes the window when no info is shown.
		this.addHandler(-7, new Button("", this, 55));
		// Entry positions matter, because onAction enables entries 1 and 2 by index and the learn
		// entry sits at a different index in each mode.
		if (mode == 0) {
			this.actionMenu = UiDraw.createListMenu(new String[] { "Инфа", "Изучить", "На кнопку" }, 0, this, true);
		} else {
			this.actionMenu = UiDraw.createListMenu(new String[] { "Инфа", "Создать", "Изучить" }, 0, this, true);
		}

		this.lastPoints = hero.getPoints();
	}

	protected final void paint(Graphics graphics, Window window) {
		if (this.lastPoints != this.hero.getPoints()) {
			this.pointsLabel.setText("Очков:" + this.hero.getPoints());
			this.tabChoice.setItemText(this.profession.primary.getName() + '(' + this.hero.skillA + ')', 0);
			this.tabChoice.setItemText(this.profession.secondary.getName() + '(' + this.hero.skillB + ')', 1);
			this.skillPanel.refreshDetail();
			SkillNode selectedItem;
			// When the selected skill has an owner, the equip request is sent again so the server
			// gets the skill's current rank.
			if ((selectedItem = this.skillPanel.getSelectedSlot()).getOwner() != null) {
				this.equipItem(selectedItem);
			}
			
			this.lastPoints = this.hero.getPoints();
		}

		super.paint(graphics, window);
	}

	public final void onAction(Component source) {
		SkillNode selectedItem;
		if (source == this.tabChoice) {
			selectedTab = this.skillPanel.setTab((byte)this.tabChoice.getSelectedIndex(), this);
		} else if(source instanceof SkillPanel) {
			SkillNode item = this.skillPanel.getSelectedSlot();
			this.pendingItem = item;
			byte rank = this.hero.getItemRank(item);
			int level = this.skillPanel.getTabIndex() == 0 ? this.hero.skillA : this.hero.skillB;
			ChoiceList choiceGroup = (ChoiceList) this.actionMenu.getFocus();
			
			if (this.mode == 0) {
				// Learn is enabled only with spare points, a rank below the skill's limit and a
				// tab level at least the required level. For example, rank 2 of limit 3, 1 point,
				// and level 5 against a required 4 enables it. Binding or creating needs a skill
				// whose type is not 1 and that is already learned.
				choiceGroup.setAvailable(1, this.hero.getPoints() > 0 && rank < item.getLimit() && level >= item.getRequiredLevel());
				choiceGroup.setAvailable(2, item.getType() != 1 && rank > 0);
			} else {
				choiceGroup.setAvailable(1, item.getType() != 1 && rank > 0);
				choiceGroup.setAvailable(2, this.hero.getPoints() > 0 && rank < item.getLimit() && level >= item.getRequiredLevel());
			}

			this.openDialog(this.actionMenu);
		} else {
			String[] labels;
			// Menu choices are matched by their displayed text, so the labels here must equal the
			// strings built for the menus.
			if(source instanceof ChoiceList) {
				this.closeDialog();
				int index = ((ChoiceList)source).getSelectedIndex();
				String text = ((ChoiceList)source).getItemText(index);
				selectedItem = this.skillPanel.getSelectedSlot();
				if (text.equals("На кнопку")) {
					// With SlotBank.expanded only keys 1, 3, 5 and 7 are offered. Key N maps to slot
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
					// Toggles the panel between the list and the info view of the selected skill.
					if (this.details.getMode() == 0) {
						this.details.setMode(1);
					} else {
						this.details.setMode(0);
					}

					this.skillPanel.refreshDetail();
				} else if (text.equals("Изучить")) {
					// Removing the cached detail makes the next lookup miss, so the description
					// for the old rank is not reused after learning.
					DetailCache.cache.remove(selectedItem);
					GameControl.instance.send(Protocol.skillRequest(this.skillPanel.getTabIndex(), (byte) selectedItem.getIndex()), false);
				
				} else if(text.equals("Создать")) {
					// Writes into the slot index chosen by the callback panel, so setCallback must
					// be called before this entry is chosen.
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
						if (this.details.getMode() == 1) {
							this.details.setMode(0);
							this.skillPanel.refreshDetail();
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

	private void equipItem(SkillNode item) {
		GameControl.instance.send(Protocol.equipRequest((short) item.getId(),
				(short) this.hero.getItemRank(item), (byte) 1), false);
	}

	/**
	 * Star, Left and Right switch tabs, and every other key goes to the default handling. A tab
	 * key switches only when the high word of keyData is 1. Any other high word is consumed
	 * without switching.
	 */
	protected final void dispatchKey(long keyData) {
		int keyCode;
		int action = keyToAction(keyCode = (int)keyData);
		// the star key and the left and right actions switch between the two skill tabs
		if (!(keyCode == GameControl.KEY_STAR)) {
			if (!(action == Canvas.LEFT)) {
				if (!(action == Canvas.RIGHT)) {
					super.dispatchKey(keyData);
					return;
				}
			}
		}

		switch ((int) (keyData >>> 32)) {
			case 1 -> {
				// Flips between tabs 0 and 1 and stores the index that setTab returns, so the next
				// window opens on it.
				this.tabChoice.setSelectedIndex(selectedTab == 1 ? 0 : 1);
				selectedTab = this.skillPanel.setTab((byte)this.tabChoice.getSelectedIndex(), this);
			}
		}
	}

	public final void setCallback(MagicSettingsPanel callback) {
		this.callback = callback;
	}

	private void useSlot(int slotOffset) {
		// each page holds 8 slots
		SlotBank.instance.getSlots()[(SlotBank.instance.getPage() << 3) + slotOffset] = new SlotEntry(this.pendingItem);
		// A skill with no owner is equipped before the bank is saved. The menu is closed last.
		if(pendingItem.getOwner() == null) {
			this.equipItem(this.pendingItem);
		}

		SlotBank.instance.save();
		this.closeDialog();
	}

	
}
