package unnamed;

import module.GameControl;

/**
 * Shop screen: a buy list across the upper half, then a separator, then a sell list and the hero's
 * knapsack panel at the bottom. It handles both the menu actions and the button commands.
 */
public final class ShopWindow extends TitledWindow implements ItemGridListener {

    private GameControl canvas = null;
    public ShopData host = null;
    public ActionMenu buyMenu = null;
    private ActionMenu sellMenu = null;
    /**
     * Used to keep track of what item the user attempted to purchase if they were prompted to enter a quantity.
     */
    private int pendingSlot = 0;
    /** Shows the details of the focused cell; mode 1 while the info of a cell is open. */
    private DetailCache detailPanel = new DetailCache();


    /**
     * Opens the shop for the session's player (the shop handler's form).
     */
    public ShopWindow(ShopData host, GameControl canvas) {
        this(GameSession.getInstance().getPlayer(), host, canvas, null);
    }

    public ShopWindow(Hero hero, ShopData host, GameControl canvas, ActionListener parent) {

        super(host.getTitle());
        this.host = host;
        this.canvas = canvas;
        title = host.getTitle();
        kind = "ShopWindow";


        Label prompt = new Label("\u0413\u0435\u0440\u043e\u0439 \u0447\u0442\u043e-\u0442\u043e \u043a\u0443\u043f\u0438\u0442\u044c");                 // Creates the prompt label for the top of the screen

        int topMargin;

        // Centers the prompt horizontally. For a 240-wide window and a 120-wide text, x = (240 -
        // 120) / 2 = 60.
        prompt.setX((getWidth() - Fonts.inputFont.stringWidth("\u0413\u0435\u0440\u043e\u0439 \u0447\u0442\u043e-\u0442\u043e \u043a\u0443\u043f\u0438\u0442\u044c")) / 2);
        prompt.setY(40);
        addChild(prompt);



        // topMargin is set to just below the prompt, and buttonY splits the rest of the content
        // height in half. For lineHeight 16 and content height 280, topMargin = 56 and buttonY =
        // 56 + (280 - 56) / 2 = 168.
        int buttonY = (topMargin = (40 + Fonts.lineHeight)) + (getContentHeight() - topMargin) / 2;
        // Adds a 2-pixel gap under the prompt. This happens after buttonY is computed, so the
        // separator position does not move.
        topMargin += 2;

        buyMenu = new ActionMenu(host, new String[]{"\u041a\u0443\u043f\u0438\u0442\u044c", "\u0418\u043d\u0444\u0430"}, this);         // Create buy menu
        buyMenu.setX(15);
        buyMenu.setY(topMargin);
        buyMenu.setWidth(getWidth() - 30);
        // The buy menu ends 2 pixels above the separator drawn at buttonY.
        buyMenu.setHeight(buttonY - topMargin - 2);

        addChild(buyMenu);                                                                   // Add buy menu to window
        addChild(new Separator(buttonY, getWidth()));                                   // add separator to window

        MoneyPanel knapsack = new MoneyPanel(hero, true, true, true);                // Create knapsack
        knapsack.setX(15);
        // The knapsack is anchored to the bottom, above the footer, with 8 + 2 pixels of spacing.
        // It must be positioned before the sell menu is sized, because that size is taken from
        // knapsack.getY().
        knapsack.setY(getHeight() - knapsack.getHeight() - 8 - footerHeight - 2);

        sellMenu = new ActionMenu(hero.getInventory(), new String[]{"\u041f\u0440\u043e\u0434\u0430\u0432\u0430\u0442\u044c", "\u0418\u043d\u0444\u0430",
                "\u041f\u043e\u0440\u044f\u0434\u043e\u043a"}, this);

        sellMenu.setX(15);
        sellMenu.setY(buttonY + 10);
        sellMenu.setWidth(getWidth() - 30);
        // The sell menu fills the space from 10 pixels below the separator down to the top of the
        // knapsack.
        sellMenu.setHeight(knapsack.getY() - sellMenu.getY());

        addChild(sellMenu);                         // Add sell menu to window
        addChild(knapsack);                         // Add knapsack to window

        // Starts with no focus. Code that checks getFocus() == sellMenu then takes the buy-menu
        // branch.
        clearFocus();

        // Command 55 is bound to key code -7 and is handled by case 55 in handleCommand.
        Button backButton = new Button("", this, 55);
        addHandler(-7, backButton); // Back key handler
    }


    /**
     * The menu that has focus: the sell menu, otherwise the buy menu.
     */
    private ActionMenu getActiveMenu() {
        return getFocus() == sellMenu ? sellMenu : buyMenu;
    }

    /**
     * Button commands: 51 closes the dialog, 0 confirms the quantity prompt, and 55 is the back
     * action.
     */
    public final void onAction(Component c) {

        if (c instanceof Button) {                                // If button
            switch (((Button) c).getCommand()) {
                case 51:
                    closeDialog();
                    break;
                case 0:                                          // If OK command
                    // The quantity prompt is closed before its text is checked. Any error is
                    // reported in a new alert instead of the prompt.
                    closeDialog();
                    try {
                        // Only whole numbers from 1 to 99 inclusive are sent. The purchase uses
                        // the slot saved in pendingSlot when the prompt was opened. Empty,
                        // non-numeric or overflowing text throws from parseInt and falls into the
                        // catch below.
                        if (Integer.parseInt(UiDraw.numberField.getText()) <= 99
                                && Integer.parseInt(UiDraw.numberField.getText()) > 0) {            // If quantity is between
                            // 1 and 99
                            canvas.send(                       // Send buy item request
                                    Protocol.buyItem(
                                            host.getTitle(),
                                            pendingSlot,
                                            Integer.parseInt(UiDraw.numberField.getText())
                                    ),
                                    false
                            );
                        } else {                                  // If quantity is invalid
                            openDialog(                           // Display error dialog
                                    new AlertWindow(
                                            "\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043e\u0448\u0438\u0431\u043e\u043a \u043f\u0440\u0438 \u0432\u0432\u043e\u0434\u0435",
                                            true
                                    )
                            );
                        }
                    } catch (Exception exception) {                    // If exception occurred
                        openDialog(                               // Display error dialog
                                new AlertWindow(
                                        "\u041e\u0448\u0438\u0431\u043a\u0438 \u043f\u0440\u0438 \u0432\u0432\u043e\u0434\u0435 \u0434\u0430\u043d\u043d\u044b\u0445",
                                        true
                                )
                        );
                    }
                    break;
                case 55:
                    // In mode 1, back re-activates the focused menu (the sell menu if it has
                    // focus, otherwise the buy menu). In any other mode it closes the window.
                    if (detailPanel.getMode() == 1) {
                        if (getFocus() == sellMenu) {
                            sellMenu.activate();
                        } else {
                            buyMenu.activate();
                        }
                    } else {
                        closeWindow();
                    }
            }
        }
    }

    /**
     * Builds the detail text for a cell. It returns null when the item is not in the database or
     * the id is -1. Shop cells show a price for kinds 0 to 2 or the description for kind 3,
     * followed by upkeep and note lines. Other cells show the item's sell price.
     */
    public final String getItemText(ListCell cell) {

        ItemTemplate item = Database.instance.find(cell.id);                   // Retrieves item
        String desc = null;                                       // Declares description

        // Check data for null
        if (item != null && cell.id != -1) {

            // Get purchase price of item
            if (cell instanceof ShopItem) {                    // If item is shop item

                // If kind 0 price
                if (((ShopItem) cell).getKind() == 0) {
                    desc = item.getName()
                            + "\u0426\u0435\u043d\u0430 \u043f\u043e\u043a\u0443\u043f\u043a\u0438"
                            + ((ShopItem) cell).getGoldPrice()
                            + "\u0417\u043e\u043b\u043e\u0442\u043e";
                }
                // If kind 1 price
                else if (((ShopItem) cell).getKind() == 1) {
                    desc = item.getName()
                            + "\u0426\u0435\u043d\u0430 \u043f\u043e\u043a\u0443\u043f\u043a\u0438"
                            + ((ShopItem) cell).getSilverPrice()
                            + "\u0421\u0432\u0438\u0442\u043e\u043a";
                }
                // If kind 2 price
                else if (((ShopItem) cell).getKind() == 2) {
                    desc = item.getName()
                            + "\u0426\u0435\u043d\u0430 \u043f\u043e\u043a\u0443\u043f\u043a\u0438"
                            + ((ShopItem) cell).getScrollPrice()
                            + "\u041f\u0435\u0440\u0435\u043f\u043b\u0435\u0442\u043d\u044b\u0435 \u0441\u0432\u0438\u0442\u043a\u0430";
                }
                // If kind 3, show the description
                else if (((ShopItem) cell).getKind() == 3) {
                    desc = item.getName()
                            + '\n'
                            + ((ShopItem) cell).getDescription();
                }

                // If item provides upkeep
                if (((ShopItem) cell).hasUpkeep()) {
                    desc += '\n'
                            + ((ShopItem) cell).getUpkeep()
                            + "\u0421\u0442\u043e\u044f"
                            + ((ShopItem) cell).getUpkeepPeriod();
                }

                // If note exists
                if (((ShopItem) cell).getNote() != null &&
                        ((ShopItem) cell).getNote().length()
                                > 0) {
                    desc += '\n' + ((ShopItem) cell).getNote();
                }
            }
            // If selling item
            else {
                desc = item.getName()
                        + "\u041f\u0440\u043e\u0434\u0430\u0436\u043d\u0430\u044f \u0446\u0435\u043d\u0430"
                        + item.getSellPrice()
                        + "\u0417\u043e\u043b\u043e\u0442\u043e";
            }

            // If item is equippable
            if (item instanceof MaterialItem) {

                // If item is not equipped
                if (!((MaterialItem) item).isEquipped()
                        || ((MaterialItem) item).getDurability() == 0) {
                    // Displays that item is not equipped
                    desc += "\u041d\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u044b";
                }
            }
            // If item is skill
            else if (item instanceof UsableItem) {
                // If player's level is too low
                if (GameSession.getInstance().getPlayer().getLevel()
                        < ((UsableItem) item).
                        getRequiredLevel()) {
                    // Display that item is not in use
                    desc += "\u041d\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435";
                }
            }
        }

        return desc;
    }

    /**
     * Returns the item itself whether or not its details are cached, or null when the item is
     * unknown or the id is -1. On a cache miss it also asks the server for the details.
     */
    public final Object selectItem(ListCell cell) {
        Object view = null;
        ItemTemplate item = Database.instance.find(cell.id);                   // Retrieves item

        // Check data for null
        if (item != null && cell.id != -1) {

            // If cached item exists
            if (DetailCache.cache.get(item) != null) {
                view = item;
            } else                                                  // If cached item doesn't exist
            {
                view = item;

                // Send request for item data
                canvas.send(Protocol.requestInfo(item.getId()), false);
            }
        }

        return view;
    }

    /**
     * Captions are compared against the same literals used to build buyMenu and sellMenu. Renaming
     * a menu entry requires changing both places.
     */
    public final void onItemAction(ActionMenu sender, int slot, String caption) {

        ItemTemplate item = Database.instance.find(
                sender.getItems()[slot].id
        );

        if (item != null) {                                               // If item is not null
            if (caption.equals("\u041a\u0443\u043f\u0438\u0442\u044c")) {                       // If purchasing item

                // If shop price can be paid
                if (((ShopItem) sender.getItems()[slot]).isAffordable()) {
                    //If the item can be purchased in multiples
                    if (item.isStackable()) {
                        // Stackable items prompt for a quantity, and the purchase is sent later by
                        // command 0. Non-stackable items are bought one at a time, immediately.
                        openDialog(                                 // Display quantity request
                                UiDraw.createDialog(
                                        0,
                                        this,
                                        "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0447\u0438\u0441\u043b\u043e \u043e\u0442 1 \u0434\u043e 99",
                                        canvas
                                )
                        );

                        // The slot is saved for the OK handler, because the prompt result arrives
                        // in a later handleCommand call.
                        pendingSlot = slot;                         // Remember the item's slot
                    } else                                          // If item can't be purchased in multiples
                    {
                        canvas.send(                         // Send buy item request
                                Protocol.buyItem(
                                        host.getTitle(),
                                        slot,
                                        1
                                ),
                                false
                        );
                    }
                }
                // If item cannot be purchased
                else {
                    // The failure alert is opened on childDialog rather than on this window.
                    childDialog.openDialog(                 // Displays purchase fail error
                            new AlertWindow(
                                    "\u041d\u0435 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u0443\u0441\u043b\u043e\u0432\u0438\u044f\u043c \u043f\u043e\u043a\u0443\u043f\u043a\u0438",
                                    true
                            )
                    );
                }
            } else if (caption.equals("\u0418\u043d\u0444\u0430")) {             // If viewing item information
                // Display appropriate information page
                if (getFocus() == sellMenu) {
                    sellMenu.activate();
                } else {
                    buyMenu.activate();
                }
                closeDialog();
            } else if (caption.equals("\u041f\u043e\u0440\u044f\u0434\u043e\u043a")) {            // If sorting items
                // Sends the sort request with flag 0x01, then refreshes the active menu at once.
                canvas.send(                                 // Send sort request
                        Protocol.sortItems(
                                (byte) 0x01
                        ),
                        false
                );
                getActiveMenu().refresh();                          // Refresh view of menu
            } else if (caption.equals("\u041f\u0440\u043e\u0434\u0430\u0432\u0430\u0442\u044c")) {             // If selling item
                if (item != null) {                                 // If item is not null
                    canvas.send(                             // Send sell item request
                            Protocol.sellItem(
                                    host.getTitle(),
                                    slot
                            ),
                            false
                    );
                    getActiveMenu().refresh();                      // Refresh view of menu
                }
            }
        }
    }

    /**
     * A shop cell is unavailable when it is not affordable. An own item is unavailable when it is
     * a material item that is not wearable or has zero charges, or a skill whose required level is
     * above the player's.
     */
    public final boolean isSelectable(ListCell cell) {
        boolean unavailable = false;

        // If shop item
        if (cell instanceof ShopItem) {

            // If shop item is unavailable for purchase
            if (!((ShopItem) cell).isAffordable()) {
                unavailable = true;
            }
        } else                                                 // If player item
        {
            // An unknown id makes find return null. Both instanceof tests then fail, so the cell
            // stays available.
            ItemTemplate item = Database.instance.find(cell.id);                // Retrieves item

            // If item is material
            if (item instanceof MaterialItem) {

                // If item cannot be equipped or if charges are exhausted
                if (!((MaterialItem) item).isEquipped()
                        || ((MaterialItem) item).getDurability() == 0) {
                    unavailable = true;
                }
            } else if (item instanceof UsableItem) {                // If item is skill

                // If level is too low
                if (GameSession.getInstance().getPlayer().getLevel()
                        < ((UsableItem) item).getRequiredLevel()) {
                    unavailable = true;
                }
            }
        }

        return !unavailable;
    }
}
