package unnamed;

import module.GameControl;

/**
 * Depot window. Mode 1 is the clan depot, with three slots, funds, donations and records. Other
 * modes show the personal depot. The depot list sits above a separator at mid-height, and the bag
 * list sits below it.
 */
public final class WarehouseWindow extends Window2
  implements ActionListener2
{
  private GameControl app;
  private Hero clan;
  public ActionMenu itemMenu = null;
  private ActionMenu unitMenu = null;

  private ChoiceGroup2 slotList;

  private byte mode;

  public byte selectedSlot;

  public long clanFunds;

  public int scrolls;

  public Label fundsLabel;

  private NumberField amountField;

  public int pageOffset;

  public int pageCount;

  public String[] recordNames;
  public long funds;

  /** Shows the details of the focused cell; mode 1 while the info of a cell is open. */
  private DetailCache state = new DetailCache();

  public WarehouseWindow(Hero hero, GameControl canvas, byte mode)
  {
    super("Хранение игрока", true);

    this.kind = "DepotWindow:wjck";

    this.clan = hero;
    this.app = canvas;
    this.mode = mode;

    int i = 40;
    // j, half the window height, is the split line between the depot and the bag.
    int j = getHeight() / 2;

    i += 2;

    if (this.mode == 1) {

      setTitle("Клан Склад");

      this.selectedSlot = 0;
      this.slotList = new ChoiceGroup2(1, 0, new String[] { "Один склад", "Склад II", "Хранение Трехместный" });
      this.slotList.setListener(this);
      this.slotList.setX(8);
      this.slotList.setY(40);
      this.slotList.setWidth(getContentWidth());
      this.slotList.setShowArrows(true);
      this.slotList.setListener(this);

      addChild(this.slotList);

      i = 42 + this.slotList.getHeight();

      // funds is still 0 at this point, so the label first shows 0.
      this.fundsLabel = new Label(new StringBuffer().append("Клан средств:").append(this.funds).toString());
      this.fundsLabel.setX(8);
      this.fundsLabel.setWidth(getContentWidth());

      this.itemMenu = new ActionMenu(hero.getClanStorages()[this.selectedSlot], new String[] { "Удалять", "Инфа", "Упорядковать", "Обновление", "Запись" }, this);
      setSoftKeyMode(2);

      addHandler(-6, new Button("", this, 96));
      addHandler(-7, new Button("", this, 53));
    } else {
      this.itemMenu = new ActionMenu(hero.getSlots(), new String[] { "Удалять", "Инфа", "Упорядковать" }, this);
    }

    // Reserves room for the funds label so that the depot list plus the label end above the split.
    // With height 320, j = 160. A slot list 20 high gives i = 62. A label 15 high then leaves the
    // list 160 - 62 - 2 - 15 = 81.
    int k = 0;
    if (this.fundsLabel != null) {
      k = this.fundsLabel.getHeight();
    }

    this.itemMenu.setX(15);
    this.itemMenu.setY(i);
    this.itemMenu.setWidth(getWidth() - 30);
    this.itemMenu.setHeight(j - i - 2 - k);
    addChild(this.itemMenu);

    i += this.itemMenu.getHeight();

    if (this.mode == 1) {
      this.fundsLabel.setY(i);
      addChild(this.fundsLabel);
    }

    addChild(new Separator(j, getWidth()));

    Panel panel;
    (panel = new Panel(hero, true, true, true)).setX(15);
    // Keeps the panel at the bottom, 10 px above the softkey bar.
    panel.setY(getHeight() - panel.getHeight() - 8 - footerHeight - 2);

    if (this.mode == 1) {
      this.unitMenu = new ActionMenu(hero.getInventory(), new String[] { "В", "Инфа", "Упорядковать", "Дарить", "Обновление", "Запись" }, this);
    }
    else {
      this.unitMenu = new ActionMenu(hero.getInventory(), new String[] { "В", "Инфа", "Упорядковать" }, this);
    }

    this.unitMenu.setX(15);
    this.unitMenu.setY(j + 10);
    this.unitMenu.setWidth(getWidth() - 30);
    // The bag list fills from 10 px below the split down to the panel.
    this.unitMenu.setHeight(panel.getY() - this.unitMenu.getY());
    addChild(this.unitMenu);

    addChild(panel);

    addHandler(-7, new Button("", this, 55));
  }

  public final void onAction(Component component)
  {
    if (component == this.slotList) {
      // A new slot reloads the depot list and resets paging to the first page.
      this.selectedSlot = (byte)this.slotList.getSelectedIndex();
      this.itemMenu.setItems(this.clan.getClanStorages()[this.selectedSlot]);
      this.pageOffset = 0;
    } else { if (!(component instanceof Button)) {
        if ((component instanceof ChoiceGroup2)) {
          ChoiceGroup2 menu;
          String str;
          // Entries are matched by their shown text, so these strings must equal those in the list
          // opened by command 96.
          if ((str = (menu = (ChoiceGroup2)component).getItemText(menu.getSelectedIndex())).equals("Дарить"))
            openDialog(WarehouseWindow.this.buildDonateScreen());
          else if (str.equals("Обновление"))
            WarehouseWindow.this.app.send(Protocol.requestRefresh(), false);
          else {
            if (!str.equals("Запись")) return;
            WarehouseWindow.this.app.send(Protocol.requestRecords(WarehouseWindow.this.selectedSlot, WarehouseWindow.this.pageOffset * 5, 5), false);
          }
        }
        return;
      }

      switch (((Button)component).getCommand()) {
      case 53:
      case 51:
        closeDialog();
        break;
      case 97:
        // pageOffset stays within 0..pageCount-1. Pages hold 5 records, so page 2 asks from offset
        // 10.
        if (this.pageOffset < this.pageCount - 1) {
          this.pageOffset += 1;
          this.app.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
        }
        break;
      case 98:
        if (this.pageOffset > 0) {
          this.pageOffset -= 1;
          this.app.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
        }
        break;
      case 99:
        String str;
        // Nothing is sent when the field is absent or empty. Long.parseLong throws on non-numeric
        // text. The dialog closes in every other case.
        if ((this.amountField != null) && (null != (str = this.amountField.getText()))) if (str.length() > 0) {
          this.app.send(Protocol.donate((byte)0, Long.parseLong(str), 0), false);
        }
        closeDialog();
        break;
      case 55:
        if (state.getMode() == 1) {
          if (getFocus() == this.itemMenu) this.itemMenu.showInfo(); else
            this.unitMenu.showInfo();
        }
        else closeWindow();
        break;
      case 96:
        openDialog(UiDraw.createListMenu(new String[] { "Дарить", "Обновление", "Запись" }, 0, this, true));
        break;
      }
    }
  }

  /**
   * The list that has focus: the depot list, otherwise the bag list.
   */
  private ActionMenu getActiveMenu()
  {
    return getWindow().getFocus() == this.itemMenu ? this.itemMenu : this.unitMenu;
  }

  public final String getItemText(ListCell entry)
  {
    return null;
  }

  public final Object selectItem(ListCell entry)
  {
    Item2 item;
    // Returns null for unknown ids and for id -1. Details are requested while they are not cached,
    // so the item may arrive without them.
    if (((item = Database.instance.find(entry.id)) == null) || (entry.id == -1L))
      return null;
    if (DetailCache.cache.get(item) == null) {
      this.app.send(Protocol.requestItemInfo(item.getId()), false);
    }
    return item;
  }

  public final void onItemAction(ActionMenu list, int index, String command)
  {
    // Commands are matched by their label text.
    if (command.equals("Удалять")) {
      getActiveMenu().close();
      if (this.mode == 1)
        this.app.send(Protocol.removeFromClanDepot(this.selectedSlot, index), false);
      else
        this.app.send(Protocol.removeFromDepot(index), false);
    }
    else if (command.equals("В")) {
      getActiveMenu().close();
      if (this.mode == 1)
        this.app.send(Protocol.putToClanDepot(this.selectedSlot, index), false);
      else
        this.app.send(Protocol.putToDepot(index), false);
    }
    else if (command.equals("Инфа")) {
      if (getWindow().getFocus() == this.itemMenu)
        this.itemMenu.showInfo();
      else
        this.unitMenu.showInfo();
    }
    else if (command.equals("Упорядковать")) {
      // Sorting applies to whichever list has focus.
      if (getWindow().getFocus() == this.itemMenu) {
        if (this.mode == 1)
          this.app.send(Protocol.sortClanDepot(this.selectedSlot), false);
        else
          this.app.send(Protocol.sortDepot(), false);
      }
      else {
        this.app.send(Protocol.sortInventory((byte)1), false);
      }
      getActiveMenu().close();
    } else if (command.equals("Дарить")) {
      openDialog(buildDonateScreen());
    } else if (command.equals("Обновление")) {
      this.app.send(Protocol.requestRefresh(), false);
    } else if (command.equals("Запись"))
      this.app.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
  }

  public final boolean isSelectable(ListCell entry)
  {
    Item2 item;
    // False for non-stackable or zero-count materials and for skills above the hero's level.
    // Everything else is true.
    if ((item = Database.instance.find(entry.id)) instanceof MaterialItem) {
      if ((!((MaterialItem)item).isEquipped()) || (((MaterialItem)item).getDurability() == 0))
        return false;
    } else if ((item instanceof Skill2)) {
      if (this.clan.getLevel() < ((Skill2)item).getRequiredLevel())
      {
        return false;
      }
    }return true;
  }

  protected final void onKeyIgnored(long key) {
    // left and right switch the clan depot
    if ((key >> 32 == 0L) && (this.mode == 1)) {
      int i = this.slotList.getSelectedIndex();
      if (keyToAction((int)key) == 2) {
        if (i > 0) {
          i--;
          this.selectedSlot = ((byte)i);
          this.itemMenu.setItems(this.clan.getClanStorages()[i]);
          this.pageOffset = 0;
        }
      } else if (keyToAction((int)key) == 5)
        if (i < this.slotList.getItems().length - 1) {
          i++;
          this.selectedSlot = ((byte)i);
          this.itemMenu.setItems(this.clan.getClanStorages()[i]);
          this.pageOffset = 0;
        }
      // Keeps the slot list in step even when the index did not change.
      this.slotList.setSelectedIndex(i);
    }
  }

  /**
   * Shows the clan funds and reloads the depot list of the selected slot after the handler has
   * filled the fields, then lays the window out with no focus.
   */
  public final void initialize() {
    if (this.fundsLabel != null) {
      this.fundsLabel.setText("Клан средств:" + this.clanFunds);
    }
    if (this.mode == 1) {
      this.itemMenu.setItems(this.clan.getClanStorages()[this.selectedSlot]);
    }
    reset();
  }

  private Window buildDonateScreen() {
    // m accumulates the dialog height: this base, plus 2·j of margin, plus the height of each
    // child. With height 300, j = 6.
    int i = 48 + Window2.footerHeight;

    int j = getHeight() / 50;
    int k = getWidth() / 30;

    int m = i + (j << 1);

    Window2 dialog = new Window2("Клан пожертвования");

    dialog.setStyle(3);
    // Two thirds of the window width, centred horizontally.
    dialog.setWidth((getWidth() << 1) / 3);
    dialog.setX((getWidth() - dialog.getWidth()) / 2);

    Label infoLabel = new Label(new StringBuffer().append("Свитка Exchange").append(this.scrolls).append("Клан средств и").append(this.clanFunds).append("Личный вклад.").toString());

    infoLabel.setWidth(dialog.getContentWidth());
    infoLabel.setX(8);
    infoLabel.setY(40 + j);

    m += infoLabel.getHeight();

    Label promptLabel = new Label("Введите свитка Кол-во:");
    promptLabel.setWidth(dialog.getContentWidth());
    promptLabel.setX(8);
    promptLabel.setY(40 + j + infoLabel.getHeight());

    m += promptLabel.getHeight();

    dialog.addChild(infoLabel);
    dialog.addChild(promptLabel);

    // At most 20 characters. The width leaves k = width/30 of margin on each side.
    this.amountField = new NumberField("", 20, dialog.getContentWidth() - (k << 1), this.app);
    this.amountField.setInputModes(new int[] { 2 });
    this.amountField.setX(8);
    this.amountField.setY(40 + j + promptLabel.getHeight() + infoLabel.getHeight());
    m += this.amountField.getHeight();
    dialog.addChild(this.amountField);

    dialog.setHeight(m);

    dialog.setY((getHeight() - dialog.getHeight()) / 2);

    dialog.addHandler(-7, new Button("", this, 51));
    dialog.addHandler(-6, new Button("", this, 99));

    dialog.clearFocus();

    return dialog;
  }

  public final Window buildRecordsScreen()
  {
    Window2 dialog = new Window2("Доступ к записям");
    dialog.setSoftKeyMode(-1);

    dialog.setStyle(3);

    dialog.setWidth(getWidth());
    dialog.setHeight(getHeight());

    Separator separator = new Separator(0, dialog.getWidth());

    Label pageLabel = new Label(new StringBuffer().append("< ").append(this.pageOffset + 1).append("/").append(this.pageCount).append(" >").toString());

    pageLabel.setWidth(Fonts.Font2.stringWidth(new StringBuffer().append("< ").append(this.pageOffset + 1).append("/").append(this.pageCount).append(" >").toString()));

    pageLabel.setX((dialog.getContentWidth() - pageLabel.getWidth()) / 2);
    pageLabel.setY(dialog.getHeight() - 8 - pageLabel.getHeight());

    dialog.addChild(pageLabel);

    ComponentGroup group = new ComponentGroup(8, 40, dialog.getContentWidth() - 8, dialog.getContentHeight() - Window2.footerHeight);

    // blocks is indexed like recordNames. Null or empty names leave null slots and add no height.
    // i is the running y offset.
    TextBlock[] blocks = new TextBlock[this.recordNames.length];
    int i = 0;
    for (int j = 0; j < blocks.length; j++) {
      if ((this.recordNames[j] != null) && (this.recordNames[j].length() > 0)) {
        blocks[j] = new TextBlock(group.getWidth(), group.getHeight() - 2, this.recordNames[j], 16777215);

        blocks[j].setY(i);
        group.addChild(blocks[j]);

        i += blocks[j].getHeight();
        // No separator follows the last entry. The spacing uses the thickness of the separator
        // made above.
        if (j < blocks.length - 1) {
          group.addChild(new Separator(i, group.getWidth()));

          i += separator.getThickness();
        }
      }
    }

    dialog.addChild(group);

    dialog.addHandler(-7, new Button("", this, 51));
    dialog.addHandler(-3, new Button("", this, 98));
    dialog.addHandler(-4, new Button("", this, 97));

    dialog.clearFocus();
    dialog.layoutChildren();
    // Set after layout to the total stacked height i.
    group.setContentHeight(i);

    return dialog;
  }
}
