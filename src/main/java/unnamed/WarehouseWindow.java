/*
 * Shows a storage window split at half height: the stored items list above and the hero's bag list
 * below, with a money panel at the bottom. Mode 1 builds the clan variant, with a slot list
 * choosing one of the hero's clan storages, a funds label, more commands and a menu dialog; other
 * modes show the personal storage. User choices reach onAction as button command numbers or
 * list-menu text, and reach onItemAction as command strings. Most of them become Protocol requests
 * sent through the canvas; the lists themselves are only re-pointed when the slot changes. Public
 * fields such as clanFunds, scrolls, pageCount and recordNames are read but never assigned here,
 * and initialize, buildDonateScreen and buildRecordsScreen use them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import module.GameControl;

public final class WarehouseWindow extends TitledWindow
  implements ItemGridListener
{
  private GameControl canvas;
  private Hero hero;
  public ActionMenu itemMenu = null;
  private ActionMenu bagMenu = null;

  private ChoiceList slotList;

  /**
   * 1 selects the clan layout; every other value selects the personal layout.
   */
  private byte mode;

  /**
   * Index into hero.getClanStorages(), kept equal to the slot list's selection by onAction and
   * onKeyIgnored, and sent with every clan request.
   */
  public byte selectedSlot;

  public long clanFunds;

  public int scrolls;

  public Label fundsLabel;

  private NumberField amountField;

  /**
   * Zero-based records page; requests ask for 5 records from pageOffset * 5, e.g. page 2 starts at
   * record 10.
   */
  public int pageOffset;

  public int pageCount;

  public String[] recordNames;
  /**
   * Only seeds the funds label in the constructor; initialize rewrites the label from clanFunds.
   */
  public long funds;

  /** Shows the details of the focused cell; mode 1 while the info of a cell is open. */
  private DetailCache details = new DetailCache();

  public WarehouseWindow(Hero hero, GameControl canvas, byte mode)
  {
    super("Хранение игрока", true);

    this.kind = "DepotWindow:wjck";

    this.hero = hero;
    this.canvas = canvas;
    this.mode = mode;

    int top = 40;
    // splitY, half the window height, is the split line between the depot and the bag.
    int splitY = getHeight() / 2;

    top += 2;

    if (this.mode == 1) {

      setTitle("Клан Склад");

      this.selectedSlot = 0;
      this.slotList = new ChoiceList(1, 0, new String[] { "Один склад", "Склад II", "Хранение Трехместный" });
      this.slotList.setListener(this);
      this.slotList.setX(8);
      this.slotList.setY(40);
      this.slotList.setWidth(getContentWidth());
      this.slotList.setShowArrows(true);
      this.slotList.setListener(this);

      addChild(this.slotList);

      // In clan mode top is recomputed from the slot list's height, so the earlier +2 is folded
      // into the 42.
      top = 42 + this.slotList.getHeight();

      this.fundsLabel = new Label(new StringBuffer().append("Клан средств:").append(this.funds).toString());
      this.fundsLabel.setX(8);
      this.fundsLabel.setWidth(getContentWidth());

      // The clan list starts on storage 0, matching selectedSlot set above.
      this.itemMenu = new ActionMenu(hero.getClanStorages()[this.selectedSlot], new String[] { "Удалять", "Инфа", "Упорядковать", "Обновление", "Запись" }, this);
      setSoftKeyMode(2);

      // In clan mode handler -6 yields command 96, which opens the menu dialog, and -7 yields 53,
      // which closes a dialog.
      addHandler(-6, new Button("", this, 96));
      addHandler(-7, new Button("", this, 53));
    } else {
      this.itemMenu = new ActionMenu(hero.getSlots(), new String[] { "Удалять", "Инфа", "Упорядковать" }, this);
    }

    // Reserves room for the funds label so that the depot list plus the label end above the split.
    // With height 320, splitY = 160. A slot list 20 high gives top = 62. A label 15 high then leaves the
    // list 160 - 62 - 2 - 15 = 81.
    int labelHeight = 0;
    if (this.fundsLabel != null) {
      labelHeight = this.fundsLabel.getHeight();
    }

    this.itemMenu.setX(15);
    this.itemMenu.setY(top);
    this.itemMenu.setWidth(getWidth() - 30);
    this.itemMenu.setHeight(splitY - top - 2 - labelHeight);
    addChild(this.itemMenu);

    top += this.itemMenu.getHeight();

    if (this.mode == 1) {
      this.fundsLabel.setY(top);
      addChild(this.fundsLabel);
    }

    addChild(new Separator(splitY, getWidth()));

    MoneyPanel panel;
    (panel = new MoneyPanel(hero, true, true, true)).setX(15);
    // Anchors the panel to the bottom: window height minus its own height, 8, footerHeight and 2.
    panel.setY(getHeight() - panel.getHeight() - 8 - footerHeight - 2);

    if (this.mode == 1) {
      this.bagMenu = new ActionMenu(hero.getInventory(), new String[] { "В", "Инфа", "Упорядковать", "Дарить", "Обновление", "Запись" }, this);
    }
    else {
      this.bagMenu = new ActionMenu(hero.getInventory(), new String[] { "В", "Инфа", "Упорядковать" }, this);
    }

    this.bagMenu.setX(15);
    this.bagMenu.setY(splitY + 10);
    this.bagMenu.setWidth(getWidth() - 30);
    // The bag list fills the space from splitY + 10 down to the top of the money panel.
    this.bagMenu.setHeight(panel.getY() - this.bagMenu.getY());
    addChild(this.bagMenu);

    addChild(panel);

    addHandler(-7, new Button("", this, 55));
  }

  /**
   * Slot changes reload the depot list and reset paging. Text picked in a ChoiceList other than
   * the slot list is matched against three entries. Any other non-button component is ignored.
   */
  public final void onAction(Component component)
  {
    if (component == this.slotList) {
      this.selectedSlot = (byte)this.slotList.getSelectedIndex();
      this.itemMenu.setItems(this.hero.getClanStorages()[this.selectedSlot]);
      this.pageOffset = 0;
    } else { if (!(component instanceof Button)) {
        if ((component instanceof ChoiceList)) {
          ChoiceList menu;
          String text;
          if ((text = (menu = (ChoiceList)component).getItemText(menu.getSelectedIndex())).equals("Дарить"))
            openDialog(this.buildDonateScreen());
          else if (text.equals("Обновление"))
            this.canvas.send(Protocol.requestRefresh(), false);
          else {
            // Any text other than the three handled entries ends here with no request.
            if (!text.equals("Запись")) return;
            this.canvas.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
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
        // Pages stay within 0..pageCount-1; e.g. with pageCount 3 and pageOffset 2, command 97
        // sends nothing.
        if (this.pageOffset < this.pageCount - 1) {
          this.pageOffset += 1;
          this.canvas.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
        }
        break;
      case 98:
        if (this.pageOffset > 0) {
          this.pageOffset -= 1;
          this.canvas.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
        }
        break;
      case 99:
        String text;
        // Null or empty text skips the donation, but the dialog is closed either way.
        if ((this.amountField != null) && (null != (text = this.amountField.getText()))) if (text.length() > 0) {
          this.canvas.send(Protocol.donate((byte)0, Long.parseLong(text), 0), false);
        }
        closeDialog();
        break;
      case 55:
        // When details is in mode 1, command 55 shows info for the focused list; otherwise it
        // closes the whole window.
        if (details.getMode() == 1) {
          if (getFocus() == this.itemMenu) this.itemMenu.showInfo(); else
            this.bagMenu.showInfo();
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
    return getWindow().getFocus() == this.itemMenu ? this.itemMenu : this.bagMenu;
  }

  /**
   * No cell gets text from this listener.
   */
  public final String getItemText(ListCell entry)
  {
    return null;
  }

  public final Object selectItem(ListCell entry)
  {
    ItemTemplate item;
    // Returns null when the id is unknown or is -1; the lookup runs before the -1 test.
    if (((item = Database.instance.find(entry.id)) == null) || (entry.id == -1L))
      return null;
    // Item info is requested only when DetailCache has no entry for the template, so selecting the
    // same item again sends nothing.
    if (DetailCache.cache.get(item) == null) {
      this.canvas.send(Protocol.requestItemInfo(item.getId()), false);
    }
    return item;
  }

  public final void onItemAction(ActionMenu list, int index, String command)
  {
    // index is the cell's position in the list; the menu is closed before the request, and mode
    // picks the clan or the personal message.
    if (command.equals("Удалять")) {
      getActiveMenu().close();
      if (this.mode == 1)
        this.canvas.send(Protocol.removeFromClanDepot(this.selectedSlot, index), false);
      else
        this.canvas.send(Protocol.removeFromDepot(index), false);
    }
    else if (command.equals("В")) {
      getActiveMenu().close();
      if (this.mode == 1)
        this.canvas.send(Protocol.putToClanDepot(this.selectedSlot, index), false);
      else
        this.canvas.send(Protocol.putToDepot(index), false);
    }
    else if (command.equals("Инфа")) {
      if (getWindow().getFocus() == this.itemMenu)
        this.itemMenu.showInfo();
      else
        this.bagMenu.showInfo();
    }
    else if (command.equals("Упорядковать")) {
      // The sort target follows focus: the depot list sorts the storage, per slot in clan mode,
      // while the bag list sends sortInventory((byte)1).
      if (getWindow().getFocus() == this.itemMenu) {
        if (this.mode == 1)
          this.canvas.send(Protocol.sortClanDepot(this.selectedSlot), false);
        else
          this.canvas.send(Protocol.sortDepot(), false);
      }
      else {
        this.canvas.send(Protocol.sortInventory((byte)1), false);
      }
      getActiveMenu().close();
    } else if (command.equals("Дарить")) {
      openDialog(buildDonateScreen());
    } else if (command.equals("Обновление")) {
      this.canvas.send(Protocol.requestRefresh(), false);
    } else if (command.equals("Запись"))
      this.canvas.send(Protocol.requestRecords(this.selectedSlot, this.pageOffset * 5, 5), false);
  }

  public final boolean isSelectable(ListCell entry)
  {
    ItemTemplate item;
    // False for non-stackable or zero-count materials and for skills above the hero's level.
    // Everything else is true.
    if ((item = Database.instance.find(entry.id)) instanceof MaterialItem) {
      if ((!((MaterialItem)item).isEquipped()) || (((MaterialItem)item).getDurability() == 0))
        return false;
    } else if ((item instanceof UsableItem)) {
      // A level equal to the required level passes, e.g. level 10 with required 10 stays
      // selectable.
      if (this.hero.getLevel() < ((UsableItem)item).getRequiredLevel())
      {
        return false;
      }
    }return true;
  }

  protected final void onKeyIgnored(long keyData) {
    // left and right switch the clan depot
    if ((keyData >> 32 == 0L) && (this.mode == 1)) {
      int slot = this.slotList.getSelectedIndex();
      if (keyToAction((int)keyData) == Canvas.LEFT) {
        if (slot > 0) {
          slot--;
          this.selectedSlot = ((byte)slot);
          this.itemMenu.setItems(this.hero.getClanStorages()[slot]);
          this.pageOffset = 0;
        }
      } else if (keyToAction((int)keyData) == Canvas.RIGHT)
        if (slot < this.slotList.getItems().length - 1) {
          slot++;
          this.selectedSlot = ((byte)slot);
          this.itemMenu.setItems(this.hero.getClanStorages()[slot]);
          this.pageOffset = 0;
        }
      // Runs for every qualifying key, setting the same index again when nothing moved.
      this.slotList.setSelectedIndex(slot);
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
      this.itemMenu.setItems(this.hero.getClanStorages()[this.selectedSlot]);
    }
    reset();
  }

  /**
   * The new NumberField replaces amountField on each call, and command 99 reads it. Example: a 240
   * × 300 window gives margin 6, sideMargin 8, dialog width 160 and x 40; the children stack from
   * y 46.
   */
  private Window buildDonateScreen() {
    // dialogHeight accumulates the dialog height: this base, plus twice the margin, plus the
    // height of each child. With a window height of 300, margin = 6.
    int base = 48 + TitledWindow.footerHeight;

    int margin = getHeight() / 50;
    int sideMargin = getWidth() / 30;

    int dialogHeight = base + (margin << 1);

    TitledWindow dialog = new TitledWindow("Клан пожертвования");

    dialog.setStyle(3);
    dialog.setWidth((getWidth() << 1) / 3);
    dialog.setX((getWidth() - dialog.getWidth()) / 2);

    Label infoLabel = new Label(new StringBuffer().append("Свитка Exchange").append(this.scrolls).append("Клан средств и").append(this.clanFunds).append("Личный вклад.").toString());

    infoLabel.setWidth(dialog.getContentWidth());
    infoLabel.setX(8);
    infoLabel.setY(40 + margin);

    dialogHeight += infoLabel.getHeight();

    Label promptLabel = new Label("Введите свитка Кол-во:");
    promptLabel.setWidth(dialog.getContentWidth());
    promptLabel.setX(8);
    promptLabel.setY(40 + margin + infoLabel.getHeight());

    dialogHeight += promptLabel.getHeight();

    dialog.addChild(infoLabel);
    dialog.addChild(promptLabel);

    // At most 20 characters. The width leaves sideMargin = width/30 of margin on each side.
    this.amountField = new NumberField("", 20, dialog.getContentWidth() - (sideMargin << 1), this.canvas);
    this.amountField.setInputModes(new int[] { 2 });
    this.amountField.setX(8);
    this.amountField.setY(40 + margin + promptLabel.getHeight() + infoLabel.getHeight());
    dialogHeight += this.amountField.getHeight();
    dialog.addChild(this.amountField);

    dialog.setHeight(dialogHeight);

    dialog.setY((getHeight() - dialog.getHeight()) / 2);

    // Handler -7 yields 51, which closes the dialog, and -6 yields 99, which sends the donation.
    dialog.addHandler(-7, new Button("", this, 51));
    dialog.addHandler(-6, new Button("", this, 99));

    dialog.clearFocus();

    return dialog;
  }

  /**
   * Full-size dialog with a page label such as "< 1/4 >" for pageOffset 0 and pageCount 4, centred
   * above the bottom edge, over a group stacking one text block per non-empty record name.
   */
  public final Window buildRecordsScreen()
  {
    TitledWindow dialog = new TitledWindow("Доступ к записям");
    dialog.setSoftKeyMode(-1);

    dialog.setStyle(3);

    dialog.setWidth(getWidth());
    dialog.setHeight(getHeight());

    // Never added to the dialog; it only supplies the thickness added for each divider.
    Separator separator = new Separator(0, dialog.getWidth());

    Label pageLabel = new Label(new StringBuffer().append("< ").append(this.pageOffset + 1).append("/").append(this.pageCount).append(" >").toString());

    // The label is exactly as wide as its text in inputFont, so the centring on the next line is
    // exact.
    pageLabel.setWidth(Fonts.inputFont.stringWidth(new StringBuffer().append("< ").append(this.pageOffset + 1).append("/").append(this.pageCount).append(" >").toString()));

    pageLabel.setX((dialog.getContentWidth() - pageLabel.getWidth()) / 2);
    pageLabel.setY(dialog.getHeight() - 8 - pageLabel.getHeight());

    dialog.addChild(pageLabel);

    ComponentGroup group = new ComponentGroup(8, 40, dialog.getContentWidth() - 8, dialog.getContentHeight() - TitledWindow.footerHeight);

    // blocks is indexed like recordNames. Null or empty names leave null slots and add no height.
    // y is the running y offset.
    TextBlock[] blocks = new TextBlock[this.recordNames.length];
    int y = 0;
    for (int j = 0; j < blocks.length; j++) {
      if ((this.recordNames[j] != null) && (this.recordNames[j].length() > 0)) {
        blocks[j] = new TextBlock(group.getWidth(), group.getHeight() - 2, this.recordNames[j], 16777215);

        blocks[j].setY(y);
        group.addChild(blocks[j]);

        y += blocks[j].getHeight();
        // A divider follows each non-empty block except the one at the last index, even when every
        // later name is empty.
        if (j < blocks.length - 1) {
          group.addChild(new Separator(y, group.getWidth()));

          y += separator.getThickness();
        }
      }
    }

    dialog.addChild(group);

    dialog.addHandler(-7, new Button("", this, 51));
    // -3 and -4 map to commands 98 and 97, which move pageOffset and request that page through
    // onAction; this dialog itself is not rebuilt there.
    dialog.addHandler(-3, new Button("", this, 98));
    dialog.addHandler(-4, new Button("", this, 97));

    dialog.clearFocus();
    dialog.layoutChildren();
    // Set after layout to the total stacked height y.
    group.setContentHeight(y);

    return dialog;
  }
}
