package module;

import unnamed.ItemSlots;
import unnamed.Window;
import unnamed.AlertWindow;
import unnamed.AuctionWindow;
import unnamed.AuctionLot;
import unnamed.GameSession;
import unnamed.NumberField;
import unnamed.BattleListener;
import unnamed.ListLine;
import unnamed.EventListener;
import unnamed.ActionListener;
import unnamed.ChargeWindow;
import unnamed.Border;
import unnamed.Protocol;
import unnamed.BattleState;
import unnamed.BaseScreen;
import unnamed.Hero;
import unnamed.BattleMap;
import unnamed.Order;
import unnamed.TextInputItem;
import unnamed.WarehouseWindow;
import unnamed.Button;
import unnamed.SvitkaExchangeWindow;
import unnamed.Window2;
import unnamed.PlayerInfoWindow;
import unnamed.UiDraw;
import unnamed.DetailCache;
import unnamed.GameCanvas;
import unnamed.ClanMembersForm;
import unnamed.Database;
import unnamed.ComponentGroup;

/**
 * Receives server results for clan, auction, exchange, recharge and clan warehouse actions and
 * routes each one to the window it concerns. Most handlers look that window up by its title string
 * and silently drop the result when no such window is open.
 */
public final class PlayingModule extends BaseScreen implements BattleListener, EventListener, ActionListener {

    private GameCanvas canvas;

    private Window currentScreen;
    private String statusText2 = "";
    private Hero player;
    private BattleMap battleMap;
    private boolean inGame = false;

    byte[] imageData;
    private GameSession session;
    int battleIndex;

    private int mapChunkIndex;
    private byte[] buffer;
    private int dataLength;
    private String currentMapName;
    private long endTime;

    private NumberField mapLoader;
    private TextInputItem battleState;

    private int expectedWorldLandImages;

    private int expectedLandImages;

    private int expectedWorldBuildingImages;

    private int mapHeight;

    private int mapWidth;

    public static PlayingModule instance;

    public final void onClanNoticeResult(byte code, String msg) {
        ClanMembersForm cm = (ClanMembersForm) this.findScreen("Клан окно");
        if (cm != null) {
            if (code == 0) cm.showMessage("Клан бюллетень был обновлен!");
            else cm.showMessage(msg);
        }
    }

    public final void onClanTitleResult(byte code, String msg) {
        ClanMembersForm cm = (ClanMembersForm) this.findScreen("Клан окно");
        if (cm != null) {
            if (code == 0) cm.showMessage("титул игрока был изменен!");
            else cm.showMessage(msg);
        }
    }

    public final void onClanKickResult(byte code, String msg) {
        ClanMembersForm cm = (ClanMembersForm) this.findScreen("Клан окно");
        if (cm != null) {
            if (code == 0) cm.showMessage("Игрок был изгнан из клана!");
            else cm.showMessage(msg);
        }
    }

    public final void onClanPlacementResult(byte code, String msg) {
        ClanMembersForm cm = (ClanMembersForm) this.findScreen("Клан окно");
        if (cm != null) {
            if (code == 0) cm.showMessage("Игроки запретили размещать статус изменился!");
            else cm.showMessage(msg);
        }
    }

    public final void onClanJoinResult(boolean ok, String msg2) {
        String msg;
        // The prefix is joined with no separator.
        if (ok) msg = msg2 + "Прием в клана!";
        else     msg = msg2 + "Отказался вступить в клан!";
        AlertWindow awind = new AlertWindow(msg);
        pushScreen(awind);
    }

    public final void onClanLeaveResult(byte code, String msg) {
        ClanMembersForm cm = (ClanMembersForm) this.findScreen("Клан окно");
        if (cm != null) {
            // On success an alert is pushed instead of a message in the clan window, and only
            // while that window is open.
            if (code == 0) {
                AlertWindow awind = new AlertWindow("Вы должны покинуть клан!");
                pushScreen(awind);
            } else cm.showMessage(msg);
        }
    }

    public final void onResume() {
    }

    public final void confirmClanInvite(String msg, String sendname) {
        AlertWindow awind = new AlertWindow(msg, 2);
        // The OK and cancel buttons report index 0 and 1 to the listener, which keeps the sender's
        // name.
        ClanInviteListener listener = new ClanInviteListener(this, sendname);
        Button bt1 = new Button("Окей",    listener, 0);
        Button bt2 = new Button("Отменить",  listener, 1);
        awind.setButtons(bt1);
        awind.setButtons(bt2);
        pushScreen(awind);
    }

    public final void handleAuctionList(long[] itemIDs, long[] digests,
                                        int[] numbers, int[] totalprices, int[] secs,
                                        int[] classLevels, String[] names, int[] nextPrices,
        int[] intervals, int[] scores, long[] instantPrices, String[] modelDescs,
        int taxRates, int dialyTaxRates, int totalPage) {
        new StringBuffer().append("handle_AUCTION_LIST_RES ").append(itemIDs.length).append("taxRate : ")
                .append(taxRates).append("totalPage:").append(totalPage).toString();
        AuctionWindow aw = (AuctionWindow) findScreen("Аукционист");
        if (aw == null) return;
        AuctionLot[] als = new AuctionLot[itemIDs.length];
        // The detail request is made only when the auction window is open, and before the lots are
        // built. Every array passed in must be at least as long as itemIDs.
        requestMissingDetails(digests);
        for (int i = 0; i < als.length; i++) {
            als[i] = new AuctionLot(itemIDs[i], digests[i], numbers[i], totalprices[i],
                secs[i], names[i], classLevels[i], nextPrices[i], intervals[i],
                scores[i], instantPrices[i], modelDescs[i]);
        }

        aw.showLots(als, taxRates, totalPage);
    }

    public final void handleAuctionHint(byte Code, String hint) {
        new StringBuffer().append("handle_AUCTION_HINT_RES [").append(Code).append("]").append(hint).toString();
        AuctionWindow aw = (AuctionWindow) findScreen("Аукционист");
        if (aw == null) return;

        String msg;
        // A non-empty server hint overrides the code. Any code other than 0, 1 or 2 is reported as
        // a purchase.
        if (hint.length() > 0) msg = hint;
        else {
            switch (Code) {
                case 0: msg = "Вы успешно создали аукцион!";   break;
                case 1: msg = "Вы успешно отменили аукцион!";   break;
                case 2: msg = "Вы предлагаете цену успеха!";     break;
                default: msg = "Вы успешно купили!";     break;
            }
        }

        AlertWindow alw = new AlertWindow(msg);
        alw.setTimeout(1000);
        aw.openDialog(alw);
        // Asks for the lot list again so it reflects the action just confirmed.
        aw.requestLots();
    }

    public final void handleAuctionTypes(int[] bigIds, String[] bigNames,
        String[] smallIds, String[] smallNames,
        int[] materialIds, String[] materialNames,
        int[] qualityIds, String[] qualityNames,
        int[] ratingIds, String[] ratingNames) {
        new StringBuffer().append("handle_AUCTION_TYPE_GET_RES ").append(bigIds.length).toString();
        for (int i = 0; i < bigIds.length; i++)
            new StringBuffer().append(bigNames[i]).append(",").append(smallIds[i]).append(",").append(smallNames[i])
                    .toString();

        // A category list that is empty, or whose four arrays differ in length, is rejected before
        // any static table is touched, so the window keeps the previous tables whole.
        if (bigIds.length <= 0 || bigIds.length != bigNames.length ||
            bigIds.length != smallIds.length || bigIds.length != smallNames.length) {
            return;
        }

        // The outer tables are published before their rows are filled. If parsing fails part way,
        // the window is left with null rows, and the material, quality and rating tables keep
        // their old values.
        AuctionWindow.bigIds = bigIds;
        AuctionWindow.bigNames = bigNames;
        int[][] smallIdss = new int[bigIds.length][];
        AuctionWindow.smallIdLists = smallIdss;
        String[][] smallNamess = new String[bigIds.length][];
        AuctionWindow.smallNameLists = smallNamess;
        for (int i = 0; i < smallIdss.length; i++) {
            // Only the names string is tested for emptiness. An empty names string gives the
            // category empty lists whatever the ids string holds.
            if (smallNames[i].length() <= 0) {
                smallIdss[i] = new int[0];
                smallNamess[i] = new String[0];
            } else {
                String[] sIds = UiDraw.splitString(smallIds[i], ",");
                String[] sNames = UiDraw.splitString(smallNames[i], ",");
                // A count mismatch blanks only this category. The other categories are still
                // parsed.
                if (sIds.length != sNames.length) {
                    new StringBuffer().append("handle_AUCTION_TYPE_GET_RES : Error 小类 length,index:").append(i)
                            .toString();
                    smallIdss[i] = new int[0];
                    smallNamess[i] = new String[0];
                } else {
                    smallIdss[i] = new int[sIds.length];
                    smallNamess[i] = sNames;
                    for ( int j = 0; j < sIds.length; j++)
                        smallIdss[i][j] = Integer.parseInt(sIds[j]);
                }
            }
        }

        // Each optional pair is replaced by empty arrays on a length mismatch, so the window never
        // sees ids and names of different lengths.
        if (materialIds.length != materialNames.length) {
            materialIds = new int[0];
            materialNames = new String[0];
        }
        AuctionWindow.materialIds = materialIds;
        AuctionWindow.materialNames = materialNames;

        if (qualityIds.length != qualityNames.length) {
            qualityIds = new int[0];
            qualityNames = new String[0];
        }
        AuctionWindow.qualityIds = qualityIds;
        AuctionWindow.qualityNames = qualityNames;

        if (ratingIds.length != ratingNames.length) {
            ratingIds = new int[0];
            ratingNames = new String[0];
        }
        AuctionWindow.ratingIds = ratingIds;
        AuctionWindow.ratingNames = ratingNames;
    }

    public final void handleExchangeMarket(long Gold, long svitration,
            long redistributionMoney, long svitkaFund,
            int refPrice, long[] buyPrices, long[] sellPrices) {
        new StringBuffer().append("handle_EXCHANGE_QUERY_MARKET_RES ").append(sellPrices.length).toString();
        SvitkaExchangeWindow ew = (SvitkaExchangeWindow) findScreen("Слитка Exchange");
        if (ew == null) return;

        ew.setAccounts(Gold, svitration, redistributionMoney, svitkaFund);
        ew.setOffers(refPrice, buyPrices, sellPrices);
    }

    public final void updateExchangeAccounts(long Gold, long svitka,
            long redistribution, long fundPrice) {
        SvitkaExchangeWindow ew = (SvitkaExchangeWindow) findScreen("Слитка Exchange");
        if (ew != null) {
            // Setting lastRefreshMillis to 0 is the only difference from refreshExchangeAccounts.
            ew.lastRefreshMillis = 0L;
            ew.setAccounts(Gold, svitka, redistribution, fundPrice);
        }
    }

    public final void refreshExchangeAccounts(long Gold, long svitka,
            long redistribution, long fundPrice) {
        SvitkaExchangeWindow ew = (SvitkaExchangeWindow) findScreen("Слитка Exchange");
        if (ew != null) {
            ew.setAccounts(Gold, svitka, redistribution, fundPrice);
        }
    }

    public final void handleExchangeOrders(int itemId, int num,
            int page, long[] seqs, int[] numbers, int[] prices,
            int[] times, byte[] states, byte[] countdowns,
        String[] names) {
        new StringBuffer().append("handle_EXCHANGE_QUERY_ORDER_RES num ").append(num).toString();
        // Orders are built even when the exchange window is closed. All arrays must be at least as
        // long as seqs.
        Order[] orders = new Order[seqs.length];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = new Order(seqs[i], numbers[i], prices[i],
                times[i], states[i], countdowns[i], names[i]);
        }

        SvitkaExchangeWindow ew = (SvitkaExchangeWindow) findScreen("Слитка Exchange");
        if (ew != null) ew.setOrders(itemId, page, orders);
    }

    public final void resetExchangeView(long Gold, long svitka,
            long redistribution, long fundPrice) {
        SvitkaExchangeWindow ew = (SvitkaExchangeWindow) findScreen("Слитка Exchange");
        if (ew != null) {
            ew.lastRefreshMillis = 0L;
            ew.setAccounts(Gold, svitka, redistribution, fundPrice);
            // Unlike updateExchangeAccounts, this also scrolls the order list back to position 0.
            ew.scrollOrders(0);
        }
    }

    public final void handlePurchaseResult(byte code, String msg) {
        ChargeWindow cw = (ChargeWindow) findScreen("Пополнить окно");
        if (cw != null) {
            String text;
            // Code 0 gets a fixed text, and any other code shows the server message, for 5000 ms.
            if (code == 0) text = "Информация была направлена просьба проверить остаток на счету позже.";
            else text = msg;
            cw.showTimedMessage(text, 5000);
        }
    }

    public final void handleRechargeOptions(String[] channels, int type, int selectedIndex) {
        ChargeWindow cw = (ChargeWindow) findScreen("Пополнить окно");
        if (cw != null) {
            cw.setOptions(channels, selectedIndex);
        }
    }

    /** Shows a message with one button per choice, or a plain message when there are no choices. */
    public final void showChoiceDialog(int requestId, String title, String[] choices) {
        int count = choices.length;
        AlertWindow awind;
        // With no choices the dialog has no listener, so requestId is never answered.
        if (count > 0) {
            awind = new AlertWindow(title, count);
            ChoiceListener listener = new ChoiceListener(this, requestId);
            for (int i = 0; i < count; i++) {
                // The button index equals the choice index, and ChoiceListener receives it
                // together with requestId.
                awind.setButtons(new Button(choices[i], listener, i));
            }
        } else {
            awind = new AlertWindow(title);
        }
        pushScreen(awind);
    }

    /** Builds a centred dialog with a prompt, an input field and two buttons. */
    public final void showInputDialog(int requestId, String title, String prompt, byte inputType, byte maxLength,
            String okLabel, String cancelLabel) {
        // For a 240-pixel-wide canvas: margin 8, dialog width 160, x offset 40.
        int margin = canvas.getWidth() / 30;
        int dialogWidth = (canvas.getWidth() << 1) / 3;
        int dialogX = (canvas.getWidth() - dialogWidth) / 2;
        Window2 dialog = new Window2(dialogX, canvas.getHeight() / 4, dialogWidth, canvas.getHeight() / 2);
        dialog.setTitle(title);
        ListLine promptLine = new ListLine(prompt, dialog.getInnerWidth() - (margin << 1), false);
        promptLine.setX(margin + 8);
        promptLine.setY(40);
        promptLine.setTextColor(0xFFFFFF);
        int fieldHeight;
        // Input types 0 and 1 use a number field, with type 0 also limited to input mode 2. Every
        // other type gets a text field.
        if (inputType != 0 && inputType != 1) {
            battleState = new TextInputItem("", maxLength, dialog.getInnerWidth() - (margin << 1), canvas);
            battleState.setX(margin + 8);
            battleState.setY(40 + promptLine.getHeight());
            fieldHeight = battleState.getHeight();
        } else {
            mapLoader = new NumberField("", maxLength, dialog.getInnerWidth() - (margin << 1), canvas);
            mapLoader.setX(margin + 8);
            mapLoader.setY(40 + promptLine.getHeight());
            fieldHeight = mapLoader.getHeight();
            if (inputType == 0) {
                mapLoader.setInputModes(new int[]{2});
            }
        }
        InputDialogListener listener = new InputDialogListener(this, requestId);
        Button okButton = new Button(okLabel, listener, 0);
        Button cancelButton = new Button(cancelLabel, listener, 1);
        ComponentGroup buttons = new ComponentGroup(margin + 8, 40 + promptLine.getHeight() + fieldHeight,
                dialog.getInnerWidth() - (margin << 1), okButton.getHeight() << 1);
        buttons.setLayout(new Border(1, 2));
        buttons.add(okButton);
        buttons.add(cancelButton);
        dialog.setBackgroundColor(-1);
        dialog.setBorderColor(-1);
        // The height set in the constructor is replaced once the parts are measured. The 48 is the
        // 40-pixel top offset plus 8. For example, prompt 20, field 30 and buttons 40 give 138.
        dialog.setHeight(48 + promptLine.getHeight() + fieldHeight + buttons.getHeight());
        // Re-centred after the real height is known, e.g. (320 - 138) / 2 = 91.
        dialog.setY((canvas.getHeight() - dialog.getHeight()) / 2);
        dialog.add(promptLine);
        if (mapLoader != null) {
            dialog.add(mapLoader);
        } else {
            dialog.add(battleState);
        }
        dialog.add(buttons);
        dialog.layoutComponents();
        pushScreen(dialog);
    }

    /** Requests details for every positive id that the local database does not know yet. */
    private void requestMissingDetails(long[] ids) {
        // Ids of zero or below are never requested. A repeated unknown id is sent once per
        // occurrence, and nothing is sent when all ids are known or the input is empty.
        int count = 0;
        long[] missing = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] > 0L && !Database.instance.hasDetail(ids[i])) {
                missing[count++] = ids[i];
            }
        }
        if (count > 0) {
            long[] request = new long[count];
            // Trims the request to exactly the ids collected, e.g. 2 of 5 gives a 2-element array.
            System.arraycopy(missing, 0, request, 0, count);
            canvas.send(Protocol.requestItemDetails(request), false);
        }
    }

    /**
     * Always returns true, so no press is ever passed on. The open screen gets the first chance to
     * handle the press.
     */
    public final boolean pointerPressed(int x, int y) {
        if (currentScreen != null && currentScreen.pointerPressed(x, y)) {
            return true;
        }
        // Taps in the middle of the soft key bar, or above it, that the screen did not take do
        // nothing.
        if (currentScreen != null) {
            // taps on the soft key bar act as the left and right soft keys
            if (y > canvas.getHeight() - Window2.softKeyHeight) {
                if (x < Window2.softKeyWidth) {
                    currentScreen.handleKey(-6, 1, true);
                    currentScreen.handleKey(-6, 0, true);
                    Window.getTouchEffect().show(0, canvas.getHeight() - Window2.softKeyHeight,
                            Window2.softKeyWidth, Window2.softKeyHeight);
                } else if (x > canvas.getWidth() - Window2.softKeyWidth) {
                    currentScreen.handleKey(-7, 1, true);
                    currentScreen.handleKey(-7, 0, true);
                    Window.getTouchEffect().show(canvas.getWidth() - Window2.softKeyWidth,
                            canvas.getHeight() - Window2.softKeyHeight, Window2.softKeyWidth,
                            Window2.softKeyHeight);
                }
            }
        } else if (inGame && battleMap != null) {
            int shortcut;
            if ((shortcut = BattleState.hitShortcut(x, y)) >= 0) {
                // Shortcut slots are 0-based. Adding 49 maps them to the character codes '1' to
                // '9', e.g. slot 0 to 49.
                handleDigitKey(shortcut + 49);
                new StringBuffer().append("pointer 快捷键:").append(shortcut + 1).toString();
                return true;
            }
            if (BattleState.hitFireButton(x, y)) {
                // A hit on the fire button is passed on as key code -5.
                onKeyPressed(-5);
                return true;
            }
            // The order of these tests sets priority: shortcuts, fire, soft keys, corner, player
            // info, and only then the map.
            int height = canvas.getHeight();
            if (y < height && y > height - BattleState.softKeyHeight) {
                if (x < BattleState.softKeyWidth) {
                    Window.getTouchEffect().show(0, height - BattleState.softKeyHeight, BattleState.softKeyWidth,
                            BattleState.softKeyHeight);
                    Window menu = buildMainMenu();
                    pushScreen(menu);
                    return true;
                }
                if (x > canvas.getWidth() - BattleState.softKeyWidth) {
                    Window.getTouchEffect().show(canvas.getWidth() - BattleState.softKeyWidth,
                            height - BattleState.softKeyHeight, BattleState.softKeyWidth, BattleState.softKeyHeight);
                    Window menu = buildSideMenu();
                    pushScreen(menu);
                    return true;
                }
            }
            if (y < BattleState.cornerSize && x > canvas.getWidth() - BattleState.cornerSize) {
                Window.getTouchEffect().show(canvas.getWidth() - BattleState.cornerSize, 0, BattleState.cornerSize,
                        BattleState.cornerSize);
                // 48 is the character code of '0', so a corner tap acts as the 0 key.
                handleDigitKey(48);
                return true;
            }
            if (x < 40 && y < 24) {
                // The info window is pushed before the requested player data arrives.
                PlayerInfoWindow infoWindow = new PlayerInfoWindow(player, true, 0);
                pushScreen(infoWindow);
                canvas.send(Protocol.requestPlayerInfo(), false);
                Window.getTouchEffect().show(0, 0, 40, 24);
                return true;
            }
            // A map tap counts only when hitTest returns 1 and the player is not busy.
            if (1 == battleMap.hitTest(x, y) && !player.isBusy()) {
                onMapTapped();
            }
        }
        return true;
    }

    public final boolean pointerDragged(int x, int y) {
        if (currentScreen != null && currentScreen.pointerDragged(x, y)) {
            return true;
        }
        return true;
    }

    public final boolean pointerReleased(int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerReleased(x, y);
        }
        return true;
    }

    public final void handleClanWarehouse(long[] itemIds1, long[] itemIds2, long[] itemIds3, int[] counts1,
            int[] counts2, int[] counts3, long clanFunds, int currentPage, int totalPages) {
        // Clears the detail cache before any slot is filled.
        DetailCache.entries.clear();
        long[][] itemIds = new long[3][];
        itemIds[0] = itemIds1;
        itemIds[1] = itemIds2;
        itemIds[2] = itemIds3;
        int[][] counts = new int[3][];
        counts[0] = counts1;
        counts[1] = counts2;
        counts[2] = counts3;
        // Three storages are assumed, and each counts array must be at least as long as its id
        // array.
        ItemSlots[] storages = player.getClanStorages();
        for (int i = 0; i < itemIds.length; i++) {
            storages[i].setSize(itemIds[i].length);
            requestMissingDetails(itemIds[i]);
            for (int j = 0; j < itemIds[i].length; j++) {
                long itemId;
                // Id 0 is stored as an item even though no details are requested for it. Negative
                // ids empty the slot.
                if ((itemId = itemIds[i][j]) >= 0L) {
                    // Counts above 32767 wrap in the short cast, e.g. 40000 becomes -25536.
                    storages[i].setSlot(j, itemId, (short) counts[i][j]);
                } else {
                    storages[i].clearSlot(j);
                }
            }
        }
        // An open warehouse with a grid is updated in place for its selected storage. Page numbers
        // are not updated in this branch.
        if (currentScreen != null && currentScreen instanceof WarehouseWindow
                && ((WarehouseWindow) currentScreen).itemGrid != null) {
            WarehouseWindow warehouse = (WarehouseWindow) currentScreen;
            warehouse.itemGrid.setStorage(storages[warehouse.storageIndex]);
            warehouse.clanFunds = clanFunds;
            warehouse.fundsLabel.setText("Средство клана:" + warehouse.clanFunds);
        } else {
            // Otherwise a new warehouse of kind 1 is created and pushed.
            WarehouseWindow warehouse = new WarehouseWindow(player, canvas, (byte) 1);
            warehouse.clanFunds = clanFunds;
            warehouse.currentPage = currentPage;
            warehouse.totalPages = totalPages;
            warehouse.fundsLabel.setText("Средство клана:" + warehouse.clanFunds);
            warehouse.initialize();
            pushScreen(warehouse);
        }
    }

}
