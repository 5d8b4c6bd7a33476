/*
 * Auction house screen with a paged lot list and three tabs: all lots, lots owned by the player,
 * and lots the player bid on. It also has search, bid and sell dialogs. requestLots turns the tab,
 * the filter indexes and the requested page into one list request. The reply comes back through
 * showLots, which commits the page number, rebuilds the rows and reselects the lot that was
 * selected before. Menu entries and dialog buttons all feed onAction, which dispatches on the
 * source component, on the button's command number, or on the exact text of the picked menu entry.
 * The filter lookup tables are static, shared by every instance, and requested only while
 * categoryIds is still null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import module.GameControl;

public final class AuctionWindow extends Window {
    /**
     * Captions indexed by tabIndex (0 to 2) and passed to setTitle by setTab.
     */
    private static final String[] TAB_TITLES = {"\u0410\u0443\u043a\u0446\u0438\u043e\u043d\u0438\u0441\u0442", "\u041c\u043e\u0439 \u0430\u0443\u043a\u0446\u0438\u043e\u043d", "\u041c\u043e\u0438 \u0441\u0442\u0430\u0432\u043a\u0438"};

    /**
     * The constructor places this panel directly under the list. The bid and sell dialogs add this
     * same instance and end their content group at its y.
     */
    private MoneyPanel titleBar;
    private LotList lotList;
    /**
     * Connection for every request this window sends; it is also handed to the input fields and
     * item slots.
     */
    private GameControl client;
    /** The "page/pages" line under the list. */
    private Label pageText;
    /** Lot details (mode 0) or the item view (mode 1) of the selected lot. */
    private final DetailCache detailPanel = new DetailCache();

    /**
     * Percentage shown in the sell form. Each showLots reply replaces it, so 5 holds only until
     * the first list arrives.
     */
    private int appraisalPercent = 5;
    /**
     * pageCount is at least 1 after any reply. currentPage is zero-based and changes only when a
     * reply arrives, while requestedPage is what the next request asks for.
     */
    private int pageCount = 1;
    private int currentPage = 0;
    /**
     * Active tab: 0 lists everything, 1 filters by the player as owner, 2 filters by the player as
     * bidder (see requestLots).
     */
    private int tabIndex = 0;

    /**
     * Fields shared by the bid and sell dialogs. startPriceField is the bid in one and the start
     * price in the other, and each dialog overwrites it before showing it.
     */
    private NumberField startPriceField;
    private NumberField buyNowField;
    private NumberField quantityField;
    /**
     * The selected position plus one is the day count that command 4 sends.
     */
    private ChoiceField durationChoice;
    private ChoiceField categoryChoice;
    private ChoiceField sortChoice;
    private ChoiceField subcategoryChoice;
    private ChoiceField qualityChoice;
    private ChoiceField materialChoice;
    /**
     * Maps a position in sortChoice to the sort value that is sent; for example position 0 sends 2
     * and position 8 sends 10.
     */
    private int[] sortOrderMap;
    private ChoiceField ratingChoice;
    private TextInputItem nameField;

    /**
     * Id of the lot that was selected when the last request went out, so showLots can keep that
     * selection across pages and refreshes; -1 when nothing was selected.
     */
    private long selectedLotId = -1L;
    private String searchText = "";
    /**
     * Live filter state. Each index points into its static table, and -1 or an index equal to that
     * table's length means no filter.
     */
    private int categoryIndex = -1;
    private int subcategoryIndex = -1;
    private int qualityIndex = -1;
    private int materialIndex = -1;
    private int ratingIndex = -1;
    private int sortIndex = 0;
    /**
     * Page the next request asks for; showLots copies it into currentPage when the reply arrives.
     */
    private int requestedPage = 0;

    /**
     * Snapshot taken when the search dialog opens and put back by command 8, so dismissing the
     * dialog leaves the filters as they were.
     */
    private String savedSearchText = "";
    private int savedCategoryIndex = -1;
    private int savedSubcategoryIndex = -1;
    private int savedQualityIndex = -1;
    private int savedMaterialIndex = -1;
    private int savedRatingIndex = -1;
    private int savedSortIndex = 0;
    private int savedPage = 0;

    /**
     * Lookup tables shared by all instances. Positions chosen from a names array index the
     * matching ids array, so the two must line up. subcategoryIds and subcategoryNames hold one
     * row per category.
     */
    public static int[] categoryIds = null;
    public static int[][] subcategoryIds = null;
    public static int[] materialIds = null;
    public static int[] qualityIds = null;
    public static String[] categoryNames = null;
    public static String[][] subcategoryNames = null;
    public static String[] qualityNames = null;
    public static String[] materialNames = null;
    public static int[] ratingIds = null;
    public static String[] ratingNames = null;

    /**
     * These describe the item being put up for sale. Commands 501 and 4 read them, so they must be
     * set before the sell form opens, and lotInfo.count is the most that may be listed.
     */
    static ListCell lotInfo;
    static ItemTemplate auctionProduct;
    static int lastProductId;

    public AuctionWindow(GameControl canvas) {
        super("\u0410\u0443\u043a\u0446\u0438\u043e\u043d\u0438\u0441\u0442");
        this.title = "\u0410\u0443\u043a\u0446\u0438\u043e\u043d\u0438\u0441\u0442";
        this.kind = "AuctionWindow";
        this.tabIndex = 0;
        this.client = canvas;

        this.titleBar = new MoneyPanel(GameSession.getInstance().getPlayer(), true, true, true);
        // The list starts at y 40 with 8 pixels of margin on each side. Its height leaves room for
        // the footer, the money panel and 5 pixels, and the panel is then placed at the list's
        // bottom edge.
        this.lotList = new LotList(true, 8, 40, getWidth() - 16, getHeight() - 40 - 8 - footerHeight - titleBar.getHeight() - 5, this);

        addChild(lotList);
        titleBar.setX(15);
        titleBar.setY(lotList.getY() + lotList.getHeight());

        // All three number fields share the same input-mode array.
        int[] flags = {2};
        this.startPriceField = new NumberField("1000", 9, canvas);
        startPriceField.setInputModes(flags);
        this.buyNowField = new NumberField("", 9, canvas);
        buyNowField.setInputModes(flags);
        this.quantityField = new NumberField("1", 3, canvas);
        quantityField.setInputModes(flags);

        String[] durations = {"1 \u0434\u0435\u043d\u044c", "2 \u0434\u043d\u0435\u0439", "3 \u0434\u043d\u0435\u0439"};
        this.durationChoice = new ChoiceField("", durations, this);
        // The width is the measured width of the third duration label plus 10.
        durationChoice.setWidth(Fonts.font.stringWidth("3 \u0434\u043d\u0435\u0439") + 10);
        durationChoice.setHeight(Fonts.lineHeight + 4);

        addChild(titleBar);
        String pageLabel = "1/1";
        addChild(pageText = createLabel(pageLabel, footerHeight));
        setFocus(lotList);
        // Handler -6 yields command 2, which opens the lot menu. Handler -7 yields command 1, the
        // back chain in onAction.
        addHandler(-6, new Button("", this, 2));
        addHandler(-7, new Button("", this, 1));

        // The first list request goes out at once. The lookup tables are requested only while
        // categoryIds is null, so later instances reuse them.
        requestLots();
        if (categoryIds == null) {
            canvas.send(Protocol.requestAuctions(), false);
        }
    }

    private void setTab(int index) {
        // Only a real change of tab clears the filters, search text, sort and page, so each tab
        // starts unfiltered at page 0. Picking the current tab keeps them, and callers send the
        // request themselves.
        if (tabIndex != index) {
            tabIndex = index;
            setTitle(TAB_TITLES[tabIndex]);
            // Window.setTitle sets the one title that is both the caption and the name the
            // reply handlers look this window up by ("Аукционист"): the name is kept, so the tab
            // caption does not show.
            title = TAB_TITLES[0];
            categoryIndex = -1;
            subcategoryIndex = -1;
            qualityIndex = -1;
            materialIndex = -1;
            ratingIndex = -1;
            searchText = "";
            sortIndex = 0;
            requestedPage = 0;
        }
    }

    /**
     * Every list reload goes through here: one request built from tab, filters, search text, sort
     * and requestedPage, whose reply is handled by showLots.
     */
    public final void requestLots() {
        // The player's id goes into the owner or bidder slot depending on the tab; -1 leaves a
        // filter off.
        int ownerFilter = -1;
        int bidderFilter = -1;
        if (tabIndex == 1) {
            ownerFilter = GameSession.getInstance().getPlayer().getId();
        } else if (tabIndex == 2) {
            bidderFilter = GameSession.getInstance().getPlayer().getId();
        }

        int catId = -1;
        int subCatId = -1;
        int matId = -1;
        int qualId = -1;
        int ratId = -1;

        // Indexes become server ids only when in range. An index equal to the array length, which
        // is the trailing entry the search dialog appends, fails the check and leaves -1. With 4
        // categories, index 2 sends categoryIds[2] and index 4 sends -1. A subcategory is read
        // only under a valid category, from that category's row.
        if (categoryIds != null) {
            if (categoryIndex >= 0 && categoryIndex < categoryIds.length) {
                catId = categoryIds[categoryIndex];
                if (subcategoryIndex >= 0 && subcategoryIndex < subcategoryIds[categoryIndex].length) {
                    subCatId = subcategoryIds[categoryIndex][subcategoryIndex];
                }
            }
            if (materialIndex >= 0 && materialIndex < materialIds.length) {
                matId = materialIds[materialIndex];
            }
            if (qualityIndex >= 0 && qualityIndex < qualityIds.length) {
                qualId = qualityIds[qualityIndex];
            }
            if (ratingIndex >= 0 && ratingIndex < ratingIds.length) {
                ratId = ratingIds[ratingIndex];
            }
        }

        // Remember the selection before the list is replaced, so showLots can find the same lot in
        // the new rows.
        AuctionLot selected = (AuctionLot) lotList.getSelected();
        selectedLotId = selected != null ? selected.lotId : -1L;

        // currentPage is left alone until showLots commits requestedPage. The list's own sort
        // order is sent alongside the chosen sort value.
        client.send(Protocol.requestAuctionList(catId, subCatId, ratId, matId, qualId, ownerFilter, bidderFilter, searchText, sortIndex, requestedPage, lotList.getSortOrder()), false);
    }

    public final void showLots(AuctionLot[] lots, int appraisal, int pages) {
        // While the search dialog is open, matched by its title, an empty result leaves that
        // dialog and the current list untouched. It shows a timed alert over the list and returns,
        // so the user can change the filters. Any other result closes the dialog and fills the
        // list.
        if (getDialog() != null && getDialog().title.equals("\u0410\u0443\u043a\u0446\u0438\u043e\u043d \u041f\u043e\u0438\u0441\u043a")) {
            if (lots == null || lots.length <= 0) {
                AlertWindow alert = new AlertWindow("\u041d\u0435 \u0438\u0449\u0438\u0442\u0435 \u043f\u0440\u043e\u0434\u0443\u043a\u0446\u0438\u0438!");
                alert.setTimeout(1000);
                openDialog(alert);
                return;
            }
            closeDialog();
        }

        // The page is committed only here, from requestedPage, so a request with no reply leaves
        // the shown page unchanged. A page count of 0 or less is treated as 1.
        this.appraisalPercent = appraisal;
        this.currentPage = requestedPage;
        this.pageCount = (pages <= 0 ? 1 : pages);

        // The label is one-based: currentPage 0 with 3 pages reads 1/3. The flags below then
        // become hasPrevious false and hasNext true.
        String pageLabel = new StringBuffer().append("").append(currentPage + 1).append("/").append(pageCount).toString();
        pageText.setText(pageLabel);

        lotList.hasPrevious = currentPage > 0;
        lotList.hasNext = currentPage + 1 < pageCount;
        lotList.refresh();
        lotList.removeAllRows();

        // Rows keep the reply's order. The lot whose id matches the one remembered by requestLots
        // is selected, falling back to row 0, and with repeated ids the last match wins.
        if (lots != null && lots.length > 0) {
            int selectIdx = 0;
            for (int i = 0; i < lots.length; i++) {
                lotList.addRow(lots[i]);
                if (lots[i].lotId == selectedLotId) {
                    selectIdx = i;
                }
            }
            lotList.setSelectedIndex(selectIdx);
        } else {
            // An empty reply outside a search leaves the list cleared and shows a timed alert.
            AlertWindow alert = new AlertWindow("\u041d\u0435\u0442 \u043f\u0443\u043d\u043a\u0442\u043e\u0432!");
            alert.setTimeout(1000);
            openDialog(alert);
        }
    }

    public final void openSelectedLot() {
        // What the detail panel shows depends on its mode. Mode 0 shows the row with the lot
        // description and the item's value text parsed as an int. Mode 1 shows the item itself.
        lotList.refresh();
        AuctionLot lot;
        if ((lot = (AuctionLot) lotList.getSelected()) != null) {
            ItemTemplate item;
            if ((item = Database.instance.find(lot.itemId)) != null) {
                if (getDetailPanel().getMode() == 0) {
                    int sellPrice = UiDraw.parseIntSafe(item.getValueText());
                    getDetailPanel().showRow(lotList.getRow(lotList.getSelectedIndex()), lot.describe(), sellPrice);
                } else if (getDetailPanel().getMode() == 1) {
                    // Item details are requested only when the panel's static cache has no entry
                    // for this item; the item is shown straight away either way.
                    if (DetailCache.cache.get(item) == null) {
                        client.send(Protocol.requestItemInfo(item.getId()), false);
                    }
                    getDetailPanel().showObject(item);
                }
            } else {
                // When the lot's item is not in the database, the selection jumps to row 0. That
                // row is shown with the description of the lot read above.
                lotList.setSelectedIndex(0);
                getDetailPanel().showRow(lotList.getRow(lotList.getSelectedIndex()), lot.describe(), UiDraw.getColorByIndex(0));
            }
        }
    }

    private String[] buildMenu(AuctionLot lot) {
        // The chosen entry is recognised in onAction only by its text, so these strings must equal
        // the ones compared there. Lot entries appear only with a selected lot, and the buy-now
        // entry only when buyNowPrice is above 0.
        Vector items = new Vector();
        if (lot != null) {
            items.addElement("\u0418\u043d\u0444\u0430");
            items.addElement("\u0421\u0442\u0430\u0432\u043a\u0430");
            if (lot.buyNowPrice > 0) {
                items.addElement("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441");
            }
        }
        // Paging entries appear only when that page exists, judged from the page last shown.
        if (currentPage > 0) {
            items.addElement("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0439");
        }
        if (currentPage + 1 < pageCount) {
            items.addElement("\u0420\u044f\u0434\u043e\u043c");
        }
        // Search is offered on tab 0 only. Tab 0 itself is reached through the back chain, and the
        // entry for the tab already shown is left out.
        if (tabIndex == 0) {
            items.addElement("\u0410\u0443\u043a\u0446\u0438\u043e\u043d \u041f\u043e\u0438\u0441\u043a");
        }
        items.addElement("\u0410\u0443\u043a\u0446\u0438\u043e\u043d");
        // The cancel entry appears when the lot's auctioneer string ends with the player's name.
        if (lot != null && lot.auctioneer.endsWith(GameSession.getInstance().getPlayer().getName())) {
            items.addElement("\u041e\u0442\u043c\u0435\u043d\u0430 \u0430\u0443\u043a\u0446\u0438\u043e\u043d\u0430");
        }
        if (tabIndex != 1) {
            items.addElement("\u041c\u043e\u0439 \u0430\u0443\u043a\u0446\u0438\u043e\u043d");
        }
        if (tabIndex != 2) {
            items.addElement("\u041c\u043e\u0438 \u0441\u0442\u0430\u0432\u043a\u0438");
        }
        items.addElement("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435");

        // A selected lot with no buy-now price, not owned by the player, on the only page of tab 0
        // yields 7 entries.
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    private Window buildSearchWindow() {
        // Snapshot the live filters so command 8 can restore them if the dialog is dismissed.
        savedSearchText = searchText;
        savedCategoryIndex = categoryIndex;
        savedSubcategoryIndex = subcategoryIndex;
        savedQualityIndex = qualityIndex;
        savedMaterialIndex = materialIndex;
        savedRatingIndex = ratingIndex;
        savedSortIndex = sortIndex;
        savedPage = requestedPage;

        // showLots checks for this title to know a search is pending, so the two strings must stay
        // equal.
        Window window = new Window("\u0410\u0443\u043a\u0446\u0438\u043e\u043d \u041f\u043e\u0438\u0441\u043a");
        window.title = "\u0410\u0443\u043a\u0446\u0438\u043e\u043d \u041f\u043e\u0438\u0441\u043a";

        ComponentGroup group = new ComponentGroup(8, 40, getWidth() - 8, getHeight() - 40 - footerHeight - 8);
        group.setLayout(new GridLayout(5, 1));

        // These fields are rebuilt on each opening, and onAction compares its source against them,
        // so only the newest dialog's choices are recognised.
        nameField = new TextInputItem("", 9, 100, client);

        // The subcategory choice starts empty; onAction fills it when the category choice reports
        // a change.
        subcategoryChoice = new ChoiceField(null, null, this);
        // Each filter choice gets one entry appended after its names, at a position equal to the
        // names length, which requestLots turns into no filter.
        categoryChoice = new ChoiceField(null, categoryNames, this);
        categoryChoice.addItem("\u0412\u0441\u0435");
        qualityChoice = new ChoiceField(null, qualityNames, this);
        qualityChoice.addItem("\u0412\u0441\u0435");
        materialChoice = new ChoiceField(null, materialNames, this);
        materialChoice.addItem("\u0412\u0441\u0435");
        // One sort value for each of the ten labels below, indexed by the position picked in
        // sortChoice; position 1 sends 0.
        sortOrderMap = new int[]{2, 0, 1, 3, 4, 5, 6, 7, 10, 11};

        String[] sortLabels = {"\u0422\u0435\u043a\u0443\u0449\u0438\u0435 \u0446\u0435\u043d\u044b \u043f\u043e \u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430\u043d\u0438\u044e", "\u041f\u043e \u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430\u043d\u0438\u044e \u0438\u0435\u0440\u0430\u0440\u0445\u0438\u0438", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u0443\u0431\u044b\u0432\u0430\u043d\u0438\u044e", "\u0422\u0435\u043a\u0443\u0449\u0438\u0435 \u0446\u0435\u043d\u044b \u043f\u043e \u0443\u0431\u044b\u0432\u0430\u043d\u0438\u044e", "\u0412\u0440\u0435\u043c\u044f \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u044f \u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430\u043d\u0438\u044e", "\u0412\u0440\u0435\u043c\u044f \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u044f \u0443\u0431\u044b\u0432\u0430\u043d\u0438\u044e", "\u0446\u0435\u043d\u0430 \u043f\u043e \u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430\u043d\u0438\u044e", "\u0426\u0435\u043d\u0430 \u043f\u043e \u0443\u0431\u044b\u0432\u0430\u043d\u0438\u044e", "\u0426\u0435\u043d\u0430 \u043f\u043e \u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430\u043d\u0438\u044e", "\u0426\u0435\u043d\u0430 \u043f\u043e \u0443\u0431\u044b\u0432\u0430\u043d\u0438\u044e"};
        sortChoice = new ChoiceField(null, sortLabels, this);
        ratingChoice = new ChoiceField(null, ratingNames, this);
        ratingChoice.addItem("\u0412\u0441\u0435");

        Component[][] rows = new Component[7][2];
        rows[0][0] = new Label("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438:");
        rows[0][1] = categoryChoice;
        rows[1][0] = new Label("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438:");
        rows[1][1] = subcategoryChoice;
        rows[2][0] = new Label("\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b:");
        rows[2][1] = materialChoice;
        rows[3][0] = new Label("\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e:");
        rows[3][1] = qualityChoice;
        rows[4][0] = new Label("\u041e\u0446\u0435\u043d\u043a\u0430:");
        rows[4][1] = ratingChoice;
        rows[5][0] = new Label("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435:");
        rows[5][1] = nameField;
        rows[6][0] = new Label("\u0421\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c:");
        rows[6][1] = sortChoice;

        // Each row is a group with the label at its origin and the field after it at the label
        // width plus 5. The field is stretched to the content width minus 2 and made as tall as
        // the label.
        for (int i = 0; i < rows.length; i++) {
            ComponentGroup row = new ComponentGroup();
            rows[i][1].setX(rows[i][0].getWidth() + 5);
            rows[i][1].setWidth(getContentWidth() - rows[i][1].getX() - 2);
            rows[i][1].setHeight(rows[i][0].getHeight());
            row.addChild(rows[i][0]);
            row.addChild(rows[i][1]);
            group.addChild(row);
        }
        window.addChild(group);

        // Handler -6 gives command 6, which applies the search. Handler -7 gives command 8, which
        // restores the snapshot and closes.
        window.addHandler(-6, new Button("", this, 6));
        window.addHandler(-7, new Button("", this, 8));
        window.reset();

        // An index equal to the array length selects the trailing "all" entry
        if (categoryIndex < 0 || categoryIndex > categoryIds.length) {
            categoryIndex = categoryIds.length;
        }
        // Example: with 5 quality names, a qualityIndex of -1 becomes 5, the appended entry.
        if (qualityIndex < 0 || qualityIndex > qualityNames.length) {
            qualityIndex = qualityNames.length;
        }
        if (materialIndex < 0 || materialIndex > materialNames.length) {
            materialIndex = materialNames.length;
        }
        if (ratingIndex < 0 || ratingIndex > ratingIds.length) {
            ratingIndex = ratingIds.length;
        }

        // Only these four choices are preselected from the live state.
        categoryChoice.setSelectedIndex(categoryIndex);
        qualityChoice.setSelectedIndex(qualityIndex);
        materialChoice.setSelectedIndex(materialIndex);
        ratingChoice.setSelectedIndex(ratingIndex);

        return window;
    }

    private Window buildLotWindow(AuctionLot lot) {
        Window window = new Window("\u0410\u0443\u043a\u0446\u0438\u043e\u043d\u044b \u043f\u0443\u043d\u043a\u0442\u043e\u0432");
        // Adds the shared money panel; the content group below ends at its y.
        window.addChild(titleBar);

        ComponentGroup group = new ComponentGroup(8, 40, getWidth() - 8, titleBar.getY() - 40);
        group.setLayout(new GridLayout(5, 1));

        ItemSlot itemSlot = new ItemSlot(lot.itemId, 0, this, 0, client);
        itemSlot.setSelectable(false);

        ItemTemplate item = Database.instance.find(lot.itemId);
        // The bid field starts at the current price. Command 7 refuses that value unless it is
        // raised above the price or already reaches the buy-now price.
        startPriceField.setText(Integer.toString(lot.price));

        Button createBtn = new Button("\u041a\u043e\u043d\u0435\u0447\u043d\u043e, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u0438\u0442\u044c", this, 7);

        Component[][] rows = new Component[4][2];
        rows[0][0] = itemSlot;
        // The name is the item's name, or ??? when unknown, followed by x and the count when more
        // than one; count 3 appends x3.
        rows[0][1] = new Label(new StringBuffer().append(item == null ? "???" : item.getName()).append(lot.count > 1 ? new StringBuffer().append("x").append(lot.count).toString() : "").toString());
        rows[1][0] = new Label(new StringBuffer().append("\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0446\u0435\u043d\u0430:").append(lot.price).toString());
        rows[1][1] = null;
        // The buy-now row appears only when a buy-now price is set; row slots left null are
        // skipped by the loop below.
        if (lot.buyNowPrice > 0) {
            rows[2][0] = new Label(new StringBuffer().append("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441:").append(lot.buyNowPrice).toString());
            rows[2][1] = null;
        }
        rows[3][0] = new Label("\u0421\u0442\u0430\u0432\u043a\u0430:");
        rows[3][1] = startPriceField;

        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] != null) {
                ComponentGroup row = new ComponentGroup();
                row.addChild(rows[i][0]);
                if (rows[i][1] != null) {
                    rows[i][1].setX(rows[i][0].getWidth() + 5);
                    // The field is centred on the label's height: a label 20 tall and a field 16
                    // tall give y 2.
                    rows[i][1].setY((rows[i][0].getHeight() - rows[i][1].getHeight()) / 2);
                    rows[i][1].setWidth(getContentWidth() - rows[i][1].getX() - 2);
                    row.addChild(rows[i][1]);
                }
                group.addChild(row);
            }
        }
        window.addChild(group);
        // Handler -6 places the bid (command 7), and handler -7 closes the dialog (command 3).
        window.addHandler(-6, createBtn);
        window.addHandler(-7, new Button("", this, 3));
        window.reset();
        return window;
    }

    public final void onAction(Component source) {
        // Dispatch order: the search dialog's filter choices, the lot list, buttons by command
        // number, then list menus by the picked entry's text.
        if (source == categoryChoice) {
            categoryIndex = categoryChoice.getSelectedIndex();
            // Refills the subcategories for the chosen category plus the trailing entry and
            // selects the first one. Picking the category's own trailing entry leaves only the
            // trailing subcategory entry, because its index equals the table length.
            subcategoryChoice.clearItems();
            if (categoryIndex < subcategoryIds.length) {
                subcategoryChoice.addItems(subcategoryNames[categoryIndex]);
            }
            subcategoryChoice.addItem("\u0412\u0441\u0435");
            subcategoryChoice.setSelectedIndex(0);
        } else if (source == qualityChoice) {
            // The text colour follows the quality index; the trailing entry uses 0xFFFFFF.
            qualityChoice.textColor = qualityChoice.getSelectedIndex() < qualityNames.length ? UiDraw.getColorByIndex(qualityChoice.getSelectedIndex()) : 16777215;
        } else if (source == materialChoice) {
            return;
        } else if (source == lotList) {
            // Activating the lot list opens the same menu as command 2.
            openDialog(UiDraw.createListMenu(buildMenu((AuctionLot) lotList.getSelected()), 1, this, true));
        } else if (source instanceof Button) {
            Button btn = (Button) source;
            switch (btn.getCommand()) {
                case 2:
                    // Command 2 opens the menu only when no dialog is open.
                    if (childDialog == null) {
                        openDialog(UiDraw.createListMenu(buildMenu((AuctionLot) lotList.getSelected()), 1, this, true));
                    }
                    break;
                case 1:
                case 53:
                    // Back chain, one step per press: close an open dialog, else leave the detail
                    // panel's item view. Otherwise return from tab 1 or 2 to tab 0 and reload, or
                    // else close the window.
                    if (childDialog != null) {
                        closeDialog();
                    } else if (getDetailPanel().getMode() == 1) {
                        getDetailPanel().setMode(0);
                        openSelectedLot();
                    } else if (tabIndex != 0) {
                        requestedPage = 0;
                        setTab(0);
                        requestLots();
                    } else {
                        closeWindow();
                    }
                    break;
                case 3:
                    closeDialog();
                    break;
                case 4:
                    // Submits the sell form. The duration is the choice position plus one, so 1 to
                    // 3 days.
                    int startPrice = UiDraw.parseIntSafe(startPriceField.getText());
                    int buyNow = UiDraw.parseIntSafe(buyNowField.getText());
                    int duration = durationChoice.getSelectedIndex() + 1;
                    int qty = UiDraw.parseIntSafe(quantityField.getText());
                    if (duration <= 0) {
                        AlertWindow alert = new AlertWindow("\u0412\u0440\u0435\u043c\u044f \u0432\u0430\u0448\u0435\u0433\u043e \u0430\u0443\u043a\u0446\u0438\u043e\u043d\u0430 \u0431\u044b\u0442\u044c>=1!");
                        alert.setTimeout(2000);
                        childDialog.openDialog(alert);
                    } else if (startPrice > buyNow && buyNow > 0) {
                        AlertWindow alert = new AlertWindow("\u041f\u0440\u0438 \u0432\u0432\u043e\u0434\u0435 \u0446\u0435\u043d\u044b, \u0447\u0442\u043e\u0431\u044b \u044d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u043d\u0430[\u0446\u0435\u043d\u0430]\u043a\u0443\u043f\u0438\u0442\u044c, \u0438 \u0446\u0435\u043d\u0430 \u043d\u0435 \u043c\u0435\u043d\u044c\u0448\u0435, \u0447\u0435\u043c \u0441\u0442\u0430\u0440\u0442\u043e\u0432\u0430\u044f \u0446\u0435\u043d\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!");
                        alert.setTimeout(2000);
                        childDialog.openDialog(alert);
                    } else if (qty > 0 && qty <= lotInfo.count) {
                        client.send(Protocol.createAuction(lastProductId, (int) auctionProduct.getId(), qty, 0, startPrice, buyNow, duration), false);
                        closeDialog();
                    } else {
                        AlertWindow alert = new AlertWindow("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u043e\u0432 \u0432 \u043e\u0448\u0438\u0431\u043a\u0443, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u0432\u0435\u0441\u0442\u0438!");
                        alert.setTimeout(2000);
                        childDialog.openDialog(alert);
                    }
                    break;
                case 6:
                    // Copies the dialog's choices into the live filters, with sortIndex holding
                    // the mapped sort value rather than the position. The search dialog stays open
                    // until showLots receives a non-empty result.
                    categoryIndex = categoryChoice.getSelectedIndex();
                    subcategoryIndex = subcategoryChoice.getSelectedIndex();
                    qualityIndex = qualityChoice.getSelectedIndex();
                    materialIndex = materialChoice.getSelectedIndex();
                    sortIndex = sortOrderMap[sortChoice.getSelectedIndex()];
                    ratingIndex = ratingChoice.getSelectedIndex();
                    searchText = nameField.getText();
                    requestedPage = 0;
                    requestLots();
                    break;
                case 7:
                    AuctionLot current = (AuctionLot) lotList.getSelected();
                    int bid = UiDraw.parseIntSafe(startPriceField.getText());
                    // The bid is refused when it does not exceed the current price, unless a
                    // buy-now price exists and the bid reaches it. With price 100 and buy-now 150,
                    // a bid of 100 is refused and 101 or 150 is accepted.
                    if (bid <= current.price && (current.buyNowPrice <= 0 || bid < current.buyNowPrice)) {
                        AlertWindow alert = new AlertWindow("\u0410\u0443\u043a\u0446\u0438\u043e\u043d \u043d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f, \u0441\u0442\u0430\u0432\u043a\u0438 \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u0432\u044b\u0448\u0435, \u0447\u0435\u043c \u0442\u0435\u043a\u0443\u0449\u0430\u044f \u0446\u0435\u043d\u0430!");
                        alert.setTimeout(2000);
                        childDialog.openDialog(alert);
                    } else {
                        // The dialog closes before the bid goes out, and the list is not reloaded
                        // here.
                        closeDialog();
                        client.send(Protocol.placeBid(current.lotId, bid), false);
                    }
                    break;
                case 8:
                    // Puts back the snapshot from buildSearchWindow without sending a request, so
                    // the list still shows the last results.
                    searchText = savedSearchText;
                    categoryIndex = savedCategoryIndex;
                    subcategoryIndex = savedSubcategoryIndex;
                    qualityIndex = savedQualityIndex;
                    materialIndex = savedMaterialIndex;
                    ratingIndex = savedRatingIndex;
                    sortIndex = savedSortIndex;
                    requestedPage = savedPage;
                    closeDialog();
                    break;
                case 501:
                    // Builds the sell form for auctionProduct and does nothing while it is null.
                    // The current dialog is closed first and the form opens in its place.
                    if (auctionProduct != null) {
                        closeDialog();
                        Window auctionWindow = new Window("\u0410\u0443\u043a\u0446\u0438\u043e\u043d");
                        auctionWindow.addChild(titleBar);
                        ComponentGroup auctionGroup = new ComponentGroup(8, 40, getContentWidth(), titleBar.getY() - 40);
                        auctionGroup.setLayout(new GridLayout(6, 2));

                        ItemSlot productSlot = new ItemSlot(auctionProduct.getId(), 0, this, 0, client);
                        productSlot.setSelectable(false);

                        // The fields are reset each time: start price 1000, buy-now empty, and
                        // quantity set to the full count in lotInfo.
                        startPriceField.setText("1000");
                        buyNowField.setText("");
                        quantityField.setText(Integer.toString(lotInfo.count));

                        Component[][] auctionRows = new Component[6][2];
                        auctionRows[0][0] = productSlot;
                        auctionRows[0][1] = new Label(auctionProduct.getName());
                        // The quantity row appears only for more than one item; otherwise the
                        // hidden quantity field still holds lotInfo.count, which command 4 checks.
                        if (lotInfo.count > 1) {
                            auctionRows[1][0] = new Label(new StringBuffer().append("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e[1,").append(lotInfo.count).append("]").toString());
                            auctionRows[1][1] = quantityField;
                        }
                        auctionRows[2][0] = new Label("\u0421\u0442\u0430\u0440\u0442\u043e\u0432\u0430\u044f \u0446\u0435\u043d\u0430:");
                        auctionRows[2][1] = startPriceField;
                        auctionRows[3][0] = new Label("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441:");
                        auctionRows[3][1] = buyNowField;
                        auctionRows[4][0] = new Label("\u0412\u0440\u0435\u043c\u044f(\u0434\u043d\u0438):");
                        auctionRows[4][1] = durationChoice;
                        // Shows the appraisal percent from the latest showLots reply.
                        auctionRows[5][0] = new Label(new StringBuffer().append("\u041e\u0446\u0435\u043d\u0438\u0442\u044c:").append(appraisalPercent).append("%").toString());
                        auctionRows[5][1] = null;

                        // Two passes: the first finds the widest label. The second stacks rows 2
                        // pixels apart and puts every field at that width plus 5, so labels 60 and
                        // 80 wide put all fields at x 85. Null rows take no space.
                        int maxLabelWidth = 0;
                        int yOffset = 0;
                        for (int i = 0; i < auctionRows.length; i++) {
                            if (auctionRows[i][0] != null && maxLabelWidth < auctionRows[i][0].getWidth()) {
                                maxLabelWidth = auctionRows[i][0].getWidth();
                            }
                        }

                        for (int i = 0; i < auctionRows.length; i++) {
                            if (auctionRows[i][0] != null) {
                                auctionRows[i][0].setY(yOffset);
                                auctionGroup.addChild(auctionRows[i][0]);
                                if (auctionRows[i][1] != null) {
                                    auctionRows[i][1].setX(maxLabelWidth + 5);
                                    auctionRows[i][1].setY(yOffset + (auctionRows[i][0].getHeight() - auctionRows[i][1].getHeight()) / 2);
                                    auctionRows[i][1].setWidth(getContentWidth() - auctionRows[i][1].getX() - 5);
                                    auctionGroup.addChild(auctionRows[i][1]);
                                }
                                yOffset += auctionRows[i][0].getHeight() + 2;
                            }
                        }
                        auctionGroup.setWidth(getContentWidth());
                        auctionWindow.addChild(auctionGroup);
                        auctionWindow.setPadding(3);
                        // Handler -6 submits (command 4), and handler -7 cancels (command 3).
                        auctionWindow.addHandler(-6, new Button("", this, 4));
                        auctionWindow.addHandler(-7, new Button("", this, 3));
                        auctionWindow.reset();
                        openDialog(auctionWindow);
                    }
                    break;
            }
        } else if (source instanceof ChoiceList) {
            // The menu is closed first, then the text of the chosen entry decides the action.
            ChoiceList menu = (ChoiceList) source;
            closeDialog();
            String selected = menu.getItemText(menu.getSelectedIndex());

            // This entry opens the inventory with this window as its navigator. It returns before
            // the selected lot is read, since it needs no lot.
            if (selected.equals("\u0410\u0443\u043a\u0446\u0438\u043e\u043d")) {
                KnapsackWindow knapsack = new KnapsackWindow(GameSession.getInstance().getPlayer(), "\u0410\u0443\u043a\u0446\u0438\u043e\u043d", 3, client);
                knapsack.navigator = this;
                openDialog(knapsack);
                return;
            }

            AuctionLot lot = (AuctionLot) lotList.getSelected();
            if (selected.equals("\u0421\u0442\u0430\u0432\u043a\u0430")) {
                // The bid dialog opens only when the lot's item is in the database.
                if (lot != null && Database.instance.find(lot.itemId) != null) {
                    openDialog(buildLotWindow(lot));
                }
            } else if (selected.equals("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441")) {
                // Sends a bid equal to the buy-now price; buildMenu offers this only with a
                // selected lot whose buy-now price is above 0.
                client.send(Protocol.placeBid(lot.lotId, lot.buyNowPrice), false);
            } else if (selected.equals("\u0418\u043d\u0444\u0430")) {
                // Toggles the detail panel between modes 0 and 1 and redraws it.
                if (getDetailPanel().getMode() == 1) {
                    getDetailPanel().setMode(0);
                } else {
                    getDetailPanel().setMode(1);
                }
                openSelectedLot();
            } else if (selected.equals("\u0410\u0443\u043a\u0446\u0438\u043e\u043d \u041f\u043e\u0438\u0441\u043a")) {
                if (categoryIds != null) {
                    openDialog(buildSearchWindow());
                }
            } else if (selected.equals("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0439")) {
                // Paging counts from currentPage, the last page actually shown. Previous is
                // clamped at 0, and next relies on buildMenu offering it only when a later page
                // exists.
                requestedPage = currentPage - 1;
                if (requestedPage < 0) {
                    requestedPage = 0;
                }
                requestLots();
            } else if (selected.equals("\u0420\u044f\u0434\u043e\u043c")) {
                requestedPage = currentPage + 1;
                requestLots();
            } else if (selected.equals("\u041c\u043e\u0439 \u0430\u0443\u043a\u0446\u0438\u043e\u043d")) {
                // Tab switches restart at page 0; setTab clears the filters only when the tab
                // really changes.
                requestedPage = 0;
                setTab(1);
                requestLots();
            } else if (selected.equals("\u041c\u043e\u0438 \u0441\u0442\u0430\u0432\u043a\u0438")) {
                requestedPage = 0;
                setTab(2);
                requestLots();
            } else if (selected.equals("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")) {
                // Resends with requestedPage as it stands, which after a reply equals the shown
                // page.
                requestLots();
            } else if (selected.equals("\u041e\u0442\u043c\u0435\u043d\u0430 \u0430\u0443\u043a\u0446\u0438\u043e\u043d\u0430")) {
                // buildMenu offers cancelling only when the lot's auctioneer ends with the
                // player's name.
                client.send(Protocol.cancelAuction(lot.lotId), false);
            }
        }
    }

    protected final void onKeyIgnored(long key) {
        // With no dialog open, the left and right game actions page backward or forward within
        // range. Every other key, and paging past either end, goes to Window.
        if (childDialog == null) {
            int action = keyToAction((int) key);
            if (currentPage > 0 && action == Canvas.LEFT) {
                requestedPage = currentPage - 1;
                requestLots();
                return;
            }
            if (action == Canvas.RIGHT && currentPage + 1 < pageCount) {
                requestedPage = currentPage + 1;
                requestLots();
                return;
            }
        }
        super.onKeyIgnored(key);
    }

    /**
     * The detail panel of the selected lot; its mode says which view "Инфа" shows.
     */
    private DetailCache getDetailPanel() {
        return detailPanel;
    }
}
