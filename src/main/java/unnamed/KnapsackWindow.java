/*
 * Builds and drives an inventory window with nine equipment slots on a 4x4 grid beside a hero
 * portrait, an ActionMenu over the hero's bag, a money bar and a hero info panel. The
 * constructor's mode picks which action labels the bag menu offers and whether the slots take
 * input. Choosing an action on a bag row arrives in onItemAction. Slot menus, confirmation buttons
 * and the back key arrive in onAction. Both turn the choice into a Protocol message sent over the
 * GameControl, a nested dialog, or a button command forwarded to navigator. Requests that change
 * the bag reset the item grid, and several equipment requests clear DetailCache so selectItem
 * fetches details again.
 */
package unnamed;

import module.GameControl;

public final class KnapsackWindow extends TitledWindow implements ItemGridListener {
    private GameControl connection;
    private ActionMenu knapsackView = null;
    private ItemSlot[] slots;
    private Hero owner;
    /**
     * Picks the label sets built in the constructor and the slot menus in onAction. Modes 1, 3 and
     * 5 also disable the nine equipment slots.
     */
    private int mode = 0;
    /**
     * Must be assigned from outside before the Создать action runs, because its index chooses the
     * SlotBank entry to fill and it is refreshed afterwards.
     */
    MagicSettingsPanel targetPanel;
    /**
     * Receives forwarded commands 4, 53, 401 and 501 and backs the quantity dialog. It is used
     * without a null check, so any mode that reaches those actions needs it set.
     */
    ActionListener navigator;
    /**
     * Holds the item picked with На кнопки until a Кнопка choice passes it to assignSlot.
     */
    private ItemTemplate selected;
    /** Columns of the window's focus grid (equipment slots beside the bag). */
    private int columns;

    public KnapsackWindow(Hero hero, String title, int mode, GameControl conn) {
        super(title, true);
        kind = "KnapsackWindow";
        owner = hero;
        this.mode = mode;
        connection = conn;
        // A null title or the default Ранец falls back to a count/capacity caption, e.g. 12 items
        // in a 40-cell bag gives Рюкзак(12/40).
        if (title != null && !title.equals("Ранец")) {
            setTitle(title);
        } else {
            setTitle("Рюкзак(" + hero.getInventory().getCount() + "/" + hero.getInventory().getItems().length + ")");
        }
        slots = new ItemSlot[9];
        int slotIndex = 0;

        // nine slots laid out on a 4x4 grid, leaving out the cells listed below
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                // Seven cells are skipped: (0,2) and columns 1-2 of rows 1-3. That leaves row 0
                // columns 0, 1 and 3 as slots 0-2, then columns 0 and 3 of rows 1-3 as slots 3-8.
                // That is exactly nine, matching the array size.
                if ((row != 0 || col != 2) && (row != 1 || col != 1) && (row != 1 || col != 2) && (row != 2 || col != 1) && (row != 2 || col != 2) && (row != 3 || col != 1) && (row != 3 || col != 2)) {
                    // The slot gets its sequence number both as a byte and offset by 100, so slot
                    // 3 carries 3 and 103.
                    slots[slotIndex] = new ItemSlot((byte) slotIndex, mode, this, slotIndex + 100, conn);
                    // Columns land at x 8, 30 and 74 and rows at y 40, 62, 84 and 106, on a
                    // 22-pixel pitch.
                    slots[slotIndex].setX(8 + col * 22);
                    slots[slotIndex].setY(40 + row * 22);
                    // Slot 1 is pushed from x 30 to x 41.
                    if (row == 0 && col == 1) {
                        slots[slotIndex].setX(41);
                    }

                    if (mode == 1 || mode == 3 || mode == 5) {
                        slots[slotIndex].enabled = false;
                    }

                    addChild(slots[slotIndex]);
                    ++slotIndex;
                }
            }
        }

        var lineComponent = new Separator(133, getWidth());
        // The bag list starts directly below the separator drawn at y 133.
        int listY = 133 + lineComponent.getHeight();
        addChild(lineComponent);
        var heroPortrait = new HeroPortrait(hero, 30, 40, 44, 88);
        addChild(heroPortrait);
        String[] plainActions = null;
        String[] equipmentActions = null;
        String[] usableActions = null;
        // Each mode gets three label arrays: plain items, equipment, and usable items. A mode
        // outside 0-5 leaves all three null.
        if (mode == 0) {
            plainActions = new String[]{"Инфа", "Выкинуть", "Упорядковать"};
            equipmentActions = new String[]{"Одеть", "Инфа", "Выкинуть", "Мозаика", "Упорядковать", "Участие Рейтинге"};
            usableActions = new String[]{"Использовать", "На кнопки", "Инфа", "Выкинуть", "Упорядковать"};
        } else if (mode == 1) {
            plainActions = new String[]{"Инфа"};
            equipmentActions = plainActions;
            usableActions = new String[]{"Создать", "Инфа"};
        } else if (mode == 2) {
            plainActions = new String[]{"Вставить", "Инфа"};
            equipmentActions = plainActions;
            usableActions = plainActions;
        } else if (mode == 5) {
            plainActions = new String[]{"Добавлять", "Инфа"};
            equipmentActions = plainActions;
            usableActions = plainActions;
        } else if (mode == 3) {
            plainActions = new String[]{"Аукцион", "Инфа", "Упорядковать"};
            equipmentActions = plainActions;
            usableActions = plainActions;
        } else if (mode == 4) {
            plainActions = new String[]{"Инфа"};
            usableActions = plainActions;
            equipmentActions = new String[]{"Ремонт", "Инфа"};
        }

        MoneyPanel buttonBar = new MoneyPanel(hero, true, true, true);
        buttonBar.setX(8);
        // The money bar is anchored 8 pixels above the footer. It must be positioned before the
        // bag grid, whose height is taken from its y.
        buttonBar.setY(this.getHeight() - buttonBar.getHeight() - 8 - footerHeight);
        knapsackView = new ActionMenu(hero.getInventory(), plainActions, equipmentActions, usableActions, this);

        if (mode == 0) {
            knapsackView.showHeader = true;
        }

        knapsackView.setX(8);
        knapsackView.setY(listY);
        knapsackView.setWidth(getWidth() - 15);
        // The grid fills the space from the list top down to the money bar.
        knapsackView.setGridHeight(buttonBar.getY() - knapsackView.getY());
        addChild(knapsackView);
        addChild(buttonBar);
        var heroStatus = new HeroInfo(hero);
        heroStatus.setX(101);
        heroStatus.setY(45);
        addChild(heroStatus);
        setColumns(2);
        // Key code -7 is routed as command 55, which onAction handles.
        addHandler(-7, new Button("", this, 55));
        layoutChildren();

        // The bag list takes focus only if it reports itself focusable, for example when it has
        // rows.
        if (knapsackView.isFocusable()) {
            setFocus(knapsackView);
        } else {
            clearFocus();
        }
    }


    public final void onAction(Component widget) {
        if (!(widget instanceof ItemSlot)) {
            if (widget instanceof Button) {
                // Commands come from buttons this window creates: 8 for Окей and 53 for Отменить
                // in the discard confirmation, and 55 for the key handler.
                switch (((Button) widget).getCommand()) {
                    default:
                        break;
                    case 8:
                        // Discards the list's selected row using action type 2, addressed by
                        // getSelectedId rather than by a cursor.
                        Message packet = Protocol.buildItemAction((byte) 2, (short) knapsackView.getSelectedId(), (byte) 0);
                        connection.send(packet, false);
                        this.getItemGrid().reset();
                        // falls through to close the dialog
                    case 53:
                        this.closeDialog();
                        break;
                    case 51:
                        this.closeDialog();
                        return;
                    case 55:
                        // Back first leaves the bag menu's mode 1 by resetting it to 0. Only a
                        // second back press closes anything.
                        if (knapsackView.getMode() == 1) {
                            this.refreshSelection();
                            return;
                        }

                        if (this.mode == 2) {
                            // In mode 2, back is handed to navigator as a cancel command instead
                            // of closing this window.
                            this.navigator.onAction(new Button("", this, 53));
                            return;
                        }

                        this.closeWindow();
                }

                return;
            }

            if (widget instanceof ChoiceList) {
                String choice = ((ChoiceList) widget).getItemText(((ChoiceList) widget).getSelectedIndex());
                // The slot is found by the list's type. This relies on the slot menus being
                // created with the slot's index, as done at the end of this method.
                ItemSlot slot = slots[((ChoiceList) widget).type];
                ItemTemplate slotItem = slot.getItem();
                if (choice.equals("Снять")) {
                    if (slotItem != null) {
                        this.getItemGrid().reset();
                        Message packet = Protocol.buildSlotChange((byte) 0, (byte) ((ChoiceList) widget).type);
                        connection.send(packet, false);
                        DetailCache.cache.clear();
                    }

                    this.closeDialog();
                } else if (choice.equals("Инфа")) {
                    knapsackView.refresh();
                    slot.reset();
                    this.closeDialog();
                } else if (choice.equals("Мозаика")) {
                    // slotItem can be null only for lists not opened from a slot. Мозаика, Ремонт
                    // and Участие Рейтинге come only from slot menus, which open just for occupied
                    // slots.
                    Message packet = Protocol.buildFeed(slotItem.getId());
                    this.connection.send(packet, false);
                    this.replaceDialog(new SlotWindow(GameSession.getInstance().getPlayer(), "Каменная мозаика", this.connection));
                } else if (choice.equals("Ремонт")) {
                    // Repair reads the item id from this static field once navigator handles
                    // command 401.
                    Repair.itemId = slotItem.getId();
                    this.navigator.onAction(new Button("", this, 401));
                    this.closeDialog();
                } else if (choice.equals("Вставить")) {
                    if (slotItem != null) {
                        ChatModel.getInstance().addLink(slotItem.getId());
                        ChatModel.getInstance().addLink(slotItem.getKindId());
                        ChatModel.getInstance().addLink(slotItem.getExtra());
                    }

                    this.navigator.onAction(new Button("", this, 501));
                } else if (choice.equals("Кнопка 1")) {
                    this.assignSlot(0);
                } else if (choice.equals("Кнопка 2")) {
                    this.assignSlot(1);
                } else if (choice.equals("Кнопка 3")) {
                    this.assignSlot(2);
                } else if (choice.equals("Кнопка 4")) {
                    this.assignSlot(3);
                } else if (choice.equals("Кнопка 5")) {
                    this.assignSlot(4);
                } else if (choice.equals("Кнопка 6")) {
                    this.assignSlot(5);
                } else if (choice.equals("Кнопка 7")) {
                    this.assignSlot(6);
                } else if (choice.equals("Кнопка 8")) {
                    this.assignSlot(7);
                } else if (choice.equals("Участие Рейтинге")) {
                    Message packet = Protocol.buildRatingJoin(slotItem.getId());
                    this.connection.send(packet, false);
                    this.closeDialog();
                }
            }

        } else {
            // Empty slots open no menu. Mode 4 offers repair, mode 2 offers insertion, and every
            // other mode offers unequipping.
            if (((ItemSlot) widget).getItem() != null) {
                if (this.mode == 4) {
                    this.openDialog(UiDraw.createListMenu(new String[]{"Ремонт", "Инфа"}, ((ItemSlot) widget).index, this, true));
                } else if (this.mode == 2) {
                    this.openDialog(UiDraw.createListMenu(new String[]{"Вставить", "Инфа", "Участие Рейтинге"}, ((ItemSlot) widget).index, this, true));
                } else {
                    this.openDialog(UiDraw.createListMenu(new String[]{"Снять", "Инфа", "Участие Рейтинге"}, ((ItemSlot) widget).index, this, true));
                }
            }

        }
    }

    public final void onItemAction(ActionMenu list, int cursor, String label) {
        ListCell[] items = list.getItems();
        // The row's id is resolved through Database. A missing template makes every item-dependent
        // branch below fall through.
        ItemTemplate item = Database.instance.find(items[cursor].id);
        UsableItem spell;
        String error;
        if (item != null && label.equals("Использовать")) {
            // The cast assumes Использовать appears only for UsableItem rows, which comes from the
            // usable label set.
            spell = (UsableItem) item;
            error = GameSession.getInstance().stockTable.checkUse(this.owner, spell);
            // checkUse returns null on success and an error text otherwise, which is shown in an
            // alert.
            if (error == null) {
                // The grid is reset unless the item is learnable and more than one remains.
                if (!spell.isLearnable() || items[cursor].count == 1) {
                    this.getItemGrid().reset();
                }

                Stock stock = GameSession.getInstance().stockTable.findStock(spell.getStockId());
                // A use request for this row is sent only when the item has no stock entry, or its
                // stock has a zero count or no time left. Otherwise nothing is sent and no message
                // is shown.
                if (stock == null || stock.getCount() <= 0 || stock.getTimeLeft() <= 0L) {
                    Message packet = Protocol.buildItemAction((byte) 0, (short) cursor, (byte) 0);
                    this.connection.send(packet, false);
                }

                return;
            }

            this.openDialog(new AlertWindow(error, true));
        } else if (item != null && label.equals("На кнопки")) {
            this.selected = item;
            if (SlotBank.instance.expanded) {
                // In paged mode only the odd labels are offered, which onAction maps to
                // assignSlot 0, 2, 4 and 6.
                this.replaceDialog(UiDraw.createListMenu(new String[]{"Кнопка 1", "Кнопка 3", "Кнопка 5", "Кнопка 7"}, 0, this, false));
            } else {
                this.replaceDialog(UiDraw.createListMenu(new String[]{"Кнопка 1", "Кнопка 2", "Кнопка 3", "Кнопка 4", "Кнопка 5", "Кнопка 6", "Кнопка 7", "Кнопка 8"}, 0, this, false));
            }
        } else if (item != null && label.equals("Одеть")) {
            // This test is the negation of isSelectable for a MaterialItem. Equipping goes ahead only
            // for a damaged item with nonzero durability; anything else gets the alert.
            if (((MaterialItem) item).isEquipped() && ((MaterialItem) item).getDurability() != 0) {
                this.getItemGrid().reset();
                // Action type 1 addresses the bag row by cursor position, not by item id.
                Message packet = Protocol.buildItemAction((byte) 1, (short) cursor, (byte) 0);
                this.connection.send(packet, false);
                DetailCache.cache.clear();
                return;
            }

            this.replaceDialog(new AlertWindow("Не оборудованы", true));
        } else if (item != null && label.equals("Мозаика")) {
            Message packet = Protocol.buildFeed(item.getId());
            this.connection.send(packet, false);
            SlotWindow window;
            (window = new SlotWindow(GameSession.getInstance().getPlayer(), "Каменная мозаика", this.connection)).selectedSlot = cursor;
            this.replaceDialog(window);
            this.refreshSelection();
            DetailCache.cache.clear();
        } else if (item != null && label.equals("Создать")) {
            // The entry goes into the slot under targetPanel and is saved before the details fetch.
            SlotBank.instance.getSlots()[this.targetPanel.getIndex()] = new SlotEntry((UsableItem) item);
            SlotBank.instance.save();
            if (!DetailCache.cache.containsKey(item)) {
                this.connection.send(Protocol.buildItemFetch(item.getId()), false);
            }

            this.targetPanel.refreshInfo();
            this.closeWindow();
        } else if (item != null && label.equals("Инфа")) {
            knapsackView.showInfo();
        } else if (item != null && label.equals("Вставить")) {
            // A row id of -1 adds no chat links, but navigator still receives command 501.
            if (items[cursor].id != -1L) {
                ChatModel.getInstance().addLink(items[cursor].id);
                ChatModel.getInstance().addLink(item.getKindId());
                ChatModel.getInstance().addLink(item.getExtra());
            }

            this.navigator.onAction(new Button("", this, 501));
        } else if (label.equals("Упорядковать")) {
            Message packet = Protocol.buildSort((byte) 1);
            this.connection.send(packet, false);
            this.getItemGrid().reset();
        } else if (item != null && label.equals("Добавлять")) {
            if (item.isUnavailable()) {
                this.openDialog(new AlertWindow("В статье были связаны", true));
                return;
            }

            // The row is flagged, and its position and count are published through EmailWindow's
            // static fields for the next step to read.
            items[cursor].marked = true;
            EmailWindow.bagIndex = cursor;
            EmailWindow.maxQuantity = items[cursor].count;
            // With several units the player enters a quantity, e.g. count 5 prompts 1-5. A single
            // unit goes straight to command 4 and the window closes.
            if (items[cursor].count > 1) {
                String prompt = "Пожалуйста, введите номер 1-" + items[cursor].count;
                this.openDialog(UiDraw.createDialog(3, this.navigator, prompt, this.connection));
            } else {
                this.navigator.onAction(new Button("", this, 4));
                this.closeWindow();
            }
        } else if (label.equals("Выкинуть")) {
            AlertWindow confirm;
            (confirm = new AlertWindow("Действительно хотите отказаться от товаров?", 2)).setButtons(new Button("Отменить", this, 53));
            confirm.setButtons(new Button("Окей", this, 8));
            this.replaceDialog(confirm);
        } else if (item != null && label.equals("Ремонт")) {
            Repair.itemId = item.getId();
            this.navigator.onAction(new Button("", this, 401));
            this.closeWindow();
        } else if (item != null && label.equals("Аукцион")) {
            // The auction window reads the row, its template and the cursor from these static
            // fields after command 501.
            AuctionWindow.lotInfo = items[cursor];
            AuctionWindow.auctionProduct = item;
            AuctionWindow.lastProductId = cursor;
            this.navigator.onAction(new Button("", this, 501));
        } else if (item != null && label.equals("Участие Рейтинге")) {
            Message packet = Protocol.buildRatingJoin(item.getId());
            this.connection.send(packet, false);
        } else if (item != null && label.equals("Обновления")) {
            Message packet = Protocol.buildItemAction((byte) 3, (short) cursor, (byte) 0);
            this.connection.send(packet, false);
        } else if (item != null && label.equals("Переработка")) {
            Message packet = Protocol.buildProcess(cursor, (byte) 0, item.getId());
            this.connection.send(packet, false);
        }

    }

    public final String getItemText(ListCell cell) {
        if (this.mode == 4) {
            ItemTemplate item;
            // Mode 4 annotates each row with its repair cost, e.g. repairPrice 150 renders Цена
            // ремонта150Юань with no spaces. Non-material rows show Помимо ремонта, and other
            // modes add no text.
            return (item = Database.instance.find(cell.id)) instanceof MaterialItem ? "Цена ремонта" + ((MaterialItem) item).repairPrice + "Юань" : "Помимо ремонта";
        } else {
            return null;
        }
    }

    public final Object selectItem(ListCell cell) {
        ItemTemplate item = Database.instance.find(cell.id);
        // Returns null for unknown templates and for id -1. A known item triggers a detail fetch
        // only when DetailCache has no entry for it.
        if (item != null && cell.id != -1L) {
            if (DetailCache.cache.get(item) == null) {
                this.connection.send(Protocol.buildItemFetch(item.getId()), false);
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * A MaterialItem is unusable unless it is damaged with nonzero durability. A UsableItem is
     * unusable while the owner's level is below its required level. Any other type is usable.
     */
    public final boolean isSelectable(ListCell cell) {
        ItemTemplate item;
        // A cell whose id matches no template is neither type, so the else branch reports it
        // selectable.
        if ((item = Database.instance.find(cell.id)) instanceof MaterialItem) {
            return !(!((MaterialItem) item).isEquipped() || ((MaterialItem) item).getDurability() == 0);
        } else {
            return !(item instanceof UsableItem && this.owner.getLevel() < ((UsableItem) item).getRequiredLevel());
        }
    }

    private void assignSlot(int idx) {
        // Each SlotBank page holds eight entries, so page 1 with Кнопка 3 (idx 2) writes entry 10.
        // The bank is saved before any detail fetch.
        SlotBank.instance.getSlots()[(SlotBank.instance.getPage() << 3) + idx] = new SlotEntry((UsableItem) this.selected);
        SlotBank.instance.save();
        if (!DetailCache.cache.containsKey(this.selected)) {
            this.connection.send(Protocol.buildItemFetch(this.selected.getId()), false);
        }

        this.closeDialog();
    }

    /** Sets the number of columns of the window's focus grid. */
    private void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * The item grid: its cursor and menu are reset after a request that changes the bag.
     */
    private ActionMenu getItemGrid() {
        return knapsackView;
    }

    private void refreshSelection() {
        // Returns the bag menu to mode 0, then refreshes whichever of the menu or a slot currently
        // holds focus.
        knapsackView.setMode(0);
        if (this.getFocus() instanceof ActionMenu) {
            ((ActionMenu) this.getFocus()).refresh();
        } else if (this.getFocus() instanceof ItemSlot) {
            ((ItemSlot) this.getFocus()).reset();
        }

    }
}
