package unnamed;

import module.GameControl;

/**
 * Form for strengthening items. Contains the inventory
 * <CODE>ActionMenu</CODE> and the cells that show the item to
 * strengthen, the required material and the escalation target.
 */
final public class StrengthenScreen extends TitledWindow implements ItemGridListener {
    /**
     * cells that hold the item to strengthen, the material and the
     * target choices. used to find the cell that is selected
     * (clear and repaint).
     */
    private ItemSlot itemLabel;
    private ItemSlot materialLabel;
    private ItemSlot targetLabel;
    private Label needLabel;

    // the hero whose inventory is used
    private Hero hero;

    // subcommand menu
    private ActionMenu actionMenu = null;

    // gold needed to strengthen
    public int requiredGold = 0;

    // name of the required material
    public String materialName;

    // required and in posession amounts
    public int requiredCount = 0;
    public int ownedCount = 0;

    // names of items that can be chosen as escalation target
    public String[] targetNames;

    // game display
    private GameControl display;

    // inventory slots of the selected item and target, -1 when none
    private int strengthenSlot = -1;
    private int targetSlot = -1;

    // id of the item to strengthen, -1 when none
    private long itemId = -1;

    // id and slot of the chosen target
    private long targetId = -1;
    /**
     * Once a target is chosen this always equals targetSlot. It is the slot sent in the strengthen
     * packet and the one checked by validateTargetSelection.
     */
    private int targetIndex = -1;

    // UI mode, 1 once the item to strengthen is known
    private int selectionMode = 0;

    // shows the details of the focused cell; mode 1 while the info of a cell is open
    private DetailCache details = new DetailCache();

    /**
     * Create strengthen building form.
     */
    public StrengthenScreen(final Hero hero, final String caption,
                          final GameControl display) {
        super(caption);
        this.hero = hero;
        this.display = display;
        super.setTitle(caption);
        super.title = caption;
        super.kind = "StrengthenWindow";

        // layout from top to bottom: item to strengthen, separator,
        // material, escalation target, gold needed, separator,
        // action menu and status panel
        int top = 40;
        int blockSize = 10;
        // Cells start with id -1 and their placeholder text, the same state the clear methods
        // restore.
        itemLabel = new ItemSlot(-1, 0, this, 0, display);
        itemLabel.setY(top);
        itemLabel.setHeight(blockSize);
        itemLabel.setText("Вещи для укрепления");
        itemLabel.enabled = false;
        addChild(itemLabel);

        // Separator between item and material
        top += itemLabel.getHeight();
        addChild(new Separator(top, getContentWidth()));
        top += blockSize;
        materialLabel = new ItemSlot(-1, 0, this, 0, display);
        materialLabel.setY(top);
        materialLabel.setHeight(blockSize);
        materialLabel.setText("Упрочнение материала");
        materialLabel.enabled = false;
        addChild(materialLabel);
        top += materialLabel.getHeight();
        targetLabel = new ItemSlot(-1, 0, this, 0, display);
        targetLabel.setY(top);
        targetLabel.setHeight(blockSize);
        targetLabel.setText("Повысить шансы на эскалацию");
        targetLabel.enabled = false;
        addChild(targetLabel);
        top += materialLabel.getHeight();
        needLabel = new Label("Потребности: 0 золота");
        needLabel.setY(top);
        needLabel.setHeight(8);
        needLabel.setWidth(getContentWidth() / 2);
        addChild(needLabel);
        // Command 0 is the strengthen confirmation in onAction.
        Button strengthenButton = new Button("Официально расширения", this, 0);
        strengthenButton.setY(top);
        strengthenButton.setX(getContentWidth() / 2 + 5);
        addChild(strengthenButton);
        top += strengthenButton.getHeight();
        addChild(new Separator(top, getContentWidth()));
        top += 8;

        // spot for select action
        String[] selectItems = { "Инфа" };
        String[] actionItems = { "Укреплять", "Инфа" };
        String[] infoItems = { "Инфа" };

        // status
        MoneyPanel statusPanel = new MoneyPanel(hero, true, false, false);// status panel

        // The height must be set before setY, because the Y position subtracts it.
        statusPanel.setHeight(8);
        setPadding(2);
        statusPanel.setY(display.getHeight() - 8 - footerHeight
                                - statusPanel.getHeight());
        actionMenu = new ActionMenu(hero.getInventory(),
                                          selectItems,
                                          actionItems,
                                          infoItems,
                                          this);
        actionMenu.setHeight(15);
        actionMenu.setY(top);
        actionMenu.setWidth(getContentWidth() - 30);
        actionMenu.setHeight(statusPanel.getY() - top);
        addChild(actionMenu);
        addChild(statusPanel);
        // This handler raises command 55, the back step in onAction.
        addHandler(-7, new Button("",
                                          this, 55));

        clearFocus();
    }

    /**
     * @see unnamed.ActionListener#onAction(unnamed.Component)
     */
    public final void onAction(final Component source) {
        if (source instanceof Button) {
            switch (((Button) source).getCommand()) {
                // The material shortage is checked first, so it is reported even when no item has
                // been chosen yet.
                case 0:
                    // confirm strengthening, material and item must be there
                    if (ownedCount < requiredCount) {
                        replaceDialog(new AlertWindow(
                                                                "Материал дефицит",
                                                                true));

                        return;
                    }
                    // itemId is only set by showStrengthenItem, so picking a slot with "Укреплять" alone
                    // is not enough to pass here.
                    if (itemId == -1) {
                        replaceDialog(new AlertWindow(
                                                                "Пожалуйста, выберите реквизит",
                                                                true));

                        return;
                    }
                    // With no target chosen, targetId and targetIndex go out as -1.
                    display
                        .send(
                            Protocol
                                .buildStrengthen(
                                                       itemId,
                                                       this.targetId,
                                                       this.targetIndex),
                            false);

                    // The window stays open after sending.
                    break;
                // Command 53 is the back button of menus made by UiDraw.createListMenu. It closes
                // only the dialog.
                case 53:
                    closeDialog();

                    return;
                case 55:
                    // back first leaves the second choice, otherwise it
                    // clears the selections and closes the window
                    if (details.getMode() == 1) {
                        details.setMode(0);
                        actionMenu.reset();

                        return;
                    }
                    clearStrengthenSelection();
                    clearTargetSelection();
                    closeWindow();

                    return;
            }
        }
    }

    /**
     * @see unnamed.ItemGridListener#onItemAction(unnamed.ActionMenu,
     *      int, java.lang.String)
     */
    public final void onItemAction(final ActionMenu source,
                                             final int index,
                                             final String subcommand) {
        // commands for inventory list
        ListCell[] slots = source.getItems();
        // index must be a valid position in source's cells. An id with no database item is
        // ignored.
        ItemTemplate selectedItem = Database.instance
                                                    .find(slots[index].id);

        if (selectedItem == null) {
            return;
        }
        // Both selections are cleared first, so at most one inventory cell is marked for each
        // role.
        if (subcommand.equals("Укреплять")) {
            // pick the item to strengthen
            clearStrengthenSelection();
            clearTargetSelection();

            needLabel.setText("Потребности: 0 золота");
            strengthenSlot = index;
            slots[strengthenSlot].marked = true;
            display.send(Protocol
                                               .buildSelectItem(selectedItem
                                                                          .getId()),
                                       false);

            return;
        }
        if (subcommand.equals("Инфа")) {
            actionMenu.showInfo();

            return;
        }
        // This command is only in the menu after showStrengthenItem has replaced the command list.
        if (subcommand.equals("Выбирать")) {
            // check that the item is in the target list
            boolean candidate = false;

            // targetNames must be set before this command arrives, because a null array throws
            // here.
            for (int i = 0; i < targetNames.length; i++) {
                if (selectedItem.getName()
                                            .equals(targetNames[i])) {
                    candidate = true;

                    break;
                }
            }
            if (candidate) {
                // remember the item id for the strengthen packet and
                // show its name in the target cell
                clearTargetSelection();
                targetSlot = index;
                targetId = selectedItem.getId();
                // The inventory slot doubles as the target index in the strengthen packet.
                targetIndex = targetSlot;
                slots[targetSlot].marked = true;
                targetLabel.itemId = targetId;
                targetLabel.setText(selectedItem
                                                          .getName());

                return;
            }
            // A non-target item leaves the previous target selection unchanged.
            replaceDialog(new AlertWindow("Тип ошибки",
                                                    true));

            return;
        }
    }

    /**
     * No extra text for list cells.
     */
    public final String getItemText(ListCell slot) {
        return null;
    }

    /**
     * Returns the item of the cell, requesting its details when they are
     * not cached yet.
     */
    public final Object selectItem(ListCell slot) {
        ItemTemplate item = Database.instance.find(slot.id);

        // A cell with id -1 yields null even if the database has an entry for that id.
        if ((item == null) || (slot.id == -1)) {
            return null;
        }
        // A request is sent on every call until the details are cached, so repeated lookups can
        // send repeated requests.
        if (DetailCache.cache.get(item) == null) {
            // not cached - go get it
            display.send(Protocol.buildInfo(item.getId()), false);
        }

        return item;
    }

    /**
     * Tells whether a cell can be picked in the current mode: it is not greyed out.
     */
    public final boolean isSelectable(ListCell cell) {
        return !isGreyed(cell);
    }

    /**
     * Tells whether a cell is greyed out in the current mode (materials, and in mode 1 the items
     * that are not escalation targets).
     */
    private boolean isGreyed(ListCell cell) {
        ItemTemplate item = Database.instance.find(cell.id);

        // Mode 0 greys everything except materials, including ids with no database item.
        if (selectionMode == 0) {
            if (item instanceof MaterialItem) {
                return false;
            }
            // as we are in selecting mode, we can return any other
            // type cards as well
            return true;
        }
        // Mode 1 greys all but materials and items whose name is in targetNames. An unknown id
        // is greyed.
        if (item instanceof MaterialItem) {
            return false;
        }

        // assume true first
        boolean greyed = true;

        // items in the target list are not greyed here
        for (int i = 0; item != null && i < targetNames.length; i++) {
            if (item.getName().equals(targetNames[i])) {
                greyed = false;

                break;
            }
        }

        return greyed;
    }

    /**
     * Shows the given material item as the one to strengthen and switches
     * the menu to target selection.
     */
    public final void showStrengthenItem(long id) {
        ItemTemplate item = Database.instance.find(id);

        // Only material items are accepted. Anything else leaves the screen unchanged.
        if ((item == null) || !(item instanceof MaterialItem)) {
            return;
        }
        selectionMode = 1;
        itemId = id;
        itemLabel.itemId = id;
        itemLabel.setText(item.getDescription());
        // The single-target hint is shown only while no target has been picked.
        if ((targetNames != null) && (targetNames.length == 1)
                    && (targetId == -1)) {
            targetLabel.setText("Into"
                                                    + this.targetNames[0]
                                                    + "Повысить шансы на эскалацию");
        }
        // requiredGold, requiredCount, ownedCount, materialName and targetNames are read as they
        // stand, so they must be filled before this call.
        needLabel.setText("Потребность:" + requiredGold + "Золото");
        if (materialName != null) {
            short index = hero.getInventory()
                                               .findIndex(materialName);
            ItemTemplate materialItem = hero.getInventory()
                                                   .getItemAt(index);

            // A material missing from the inventory still shows the counts, but the cell keeps its
            // old id.
            if (materialItem == null) {
                materialLabel.setText(materialName + " "
                                                        + ownedCount + "/"
                                                        + requiredCount);
            } else {
                materialLabel.itemId = materialItem.getId();
                materialLabel.setText(materialName + " "
                                                        + ownedCount + "/"
                                                        + requiredCount);
            }
        }

        // From here on, list picks offer "Выбирать" for choosing the target.
        actionMenu.commands = new String[] { "Выбирать", "Инфа" };
    }

    /**
     * Does nothing while no slot is marked. In that case an itemId set by showStrengthenItem stays in
     * place.
     */
    public final void clearStrengthenSelection() {
        if (strengthenSlot != -1) {
            hero.getInventory().getItems()[strengthenSlot].marked = false;
            strengthenSlot = -1;
            itemLabel.itemId = -1;
            itemLabel.setText("Вещи для укрепления");
            itemId = -1;
        }
    }

    private void clearTargetSelection() {
        if (targetSlot != -1) {
            hero.getInventory().getItems()[targetSlot].marked = false;
            targetSlot = -1;
            targetLabel.itemId = -1;
            targetLabel.setText("Повысить шансы на эскалацию");
            targetId = -1;
            targetIndex = -1;
        }
    }

    /**
     * Clears the target selection when its inventory slot has become empty.
     */
    public final void validateTargetSelection() {
        // The index is tested first so the array is never read at -1. An empty slot is null or has
        // id -1.
        if (targetIndex >= 0 && (hero.getInventory().getItems()[targetIndex] == null
                                                                     || hero.getInventory().getItems()[targetIndex].id == -1)) {
            clearTargetSelection();
        }
    }
}
