/*
 * Builds and drives a two-sided trade window between the player and an opponent. The constructor
 * stacks name labels, a money field, one offer menu per side, a lock button with a status label,
 * and the player's inventory from top to bottom. Button, money field and item menu actions become
 * protocol packets sent through the canvas. refreshLabels copies the public item, money and flag
 * fields into the widgets, and release closes the window and drops its components.
 */
package module;

import unnamed.ActionListener;
import unnamed.ItemGridListener;
import unnamed.ActionMenu;
import unnamed.AlertWindow;
import unnamed.Assets;
import unnamed.Button;
import unnamed.Component;
import unnamed.Database;
import unnamed.DetailCache;
import unnamed.Fonts;
import unnamed.ListCell;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.ItemTemplate;
import unnamed.ItemStore;
import unnamed.Label;
import unnamed.MaterialItem;
import unnamed.NumberField;
import unnamed.MoneyPanel;
import unnamed.Protocol;
import unnamed.Separator;
import unnamed.UsableItem;
import unnamed.UiDraw;
import unnamed.Window;
import unnamed.TitledWindow;

public final class TradeScreen implements ActionListener, ItemGridListener {

    /**
     * Holds the items offered by this side and is shown in leftButtons; release sets it to null.
     */
    public ItemStore leftItems;
    public long leftMoney;
    /**
     * refreshLabels reads this to set the lock button: true gives the unlock text with command 3,
     * false gives the lock text with command 2.
     */
    public boolean operationsLocked;
    public ItemStore rightItems;    //右物品簇
    public long rightMoney;  //对方总数
    public boolean closed;  //是否关闭
    private GameControl canvas;
    private ActionMenu leftButtons; //左物品菜单
    private ActionMenu rightButtons;    //右物品菜单
    private ActionMenu inventoryButtons;    //己方物品菜单
    private NumberField moneyField; //金额区域
    private Label rightMoneyLabel;    //对方金额标签
    private Button lockButton;  //锁定操作按钮
    private Label lockStatusLabel;  //操作状态标签
    private TitledWindow container;
    /**
     * selectedIndex, selectedItemId and selectedCount are stored when the quantity dialog opens
     * and read when the dialog returns with command 5.
     */
    private int selectedIndex;  //选择的索引
    private long selectedItemId;    //选择物品ID
    private int selectedCount;  //选择的数量
    /**
     * Holds the last money text sent to the server and starts at the field's initial "0", so
     * setPrice goes out only when the amount changes.
     */
    private String lastMoneyText;
    /**
     * While its mode is 1, the command 4 button leaves that mode instead of cancelling the trade.
     */
    private final DetailCache detailPanel = new DetailCache();   //详情状态

    public TradeScreen(final Hero self, final Hero opponent, final GameControl canvas) {
        this.leftItems = new ItemStore();
        this.leftMoney = 0L;
        this.operationsLocked = false;
        this.rightItems = new ItemStore();
        this.rightMoney = 0L;
        this.closed = false;    //对方关闭状态
        this.leftButtons = null;
        this.rightButtons = null;
        this.inventoryButtons = null;
        this.moneyField = null;
        this.rightMoneyLabel = null;
        this.lockButton = null;
        this.lockStatusLabel = null;
        this.container = null;
        this.selectedIndex = 0;
        this.selectedItemId = 0L;
        this.selectedCount = 0;
        this.container = new TitledWindow("Статьи сделки");   //设置窗口名称
        this.canvas = canvas;   //设置画布
        final Label selfNameLabel;
        (selfNameLabel = new Label(self.getName())).setX(8);
        selfNameLabel.setY(40);
        selfNameLabel.setWidth(this.container.getContentWidth() / 2);   //获取内容宽度
        this.container.addChild(selfNameLabel); //添加子项
        final Label opponentNameLabel;
        (opponentNameLabel = new Label(opponent.getName())).setX(this.container.getWidth() / 2);
        opponentNameLabel.setY(40);
        opponentNameLabel.setWidth(this.container.getContentWidth() / 2);
        this.container.addChild(opponentNameLabel);  //添加对手姓名标签
        // Each row starts below the previous one. y, menuY, lockY and inventoryY add up row
        // heights, so the layout stacks from top to bottom.
        int y = 40 + Fonts.rowHeight;
        final Label moneyIcon;
        (moneyIcon = new Label(Assets.heroIcon)).setX(8);
        // Centres the icon vertically in the row: with a row height of 20 and an icon 12 high, it
        // sits 4 pixels below y.
        moneyIcon.setY(y + (Fonts.rowHeight - Assets.heroIcon.getHeight()) / 2);
        this.container.addChild(moneyIcon);
        (this.moneyField = new NumberField("0", 9, this.container.getWidth() / 2 - 20 - moneyIcon.getWidth(), canvas, this)).setInputModes(new int[]{2});
        this.moneyField.setX(8 + moneyIcon.getWidth());
        this.moneyField.setY(y);
        this.lastMoneyText = this.moneyField.getText();
        this.container.addChild(this.moneyField);
        final Label rightMoneyIcon;
        (rightMoneyIcon = new Label(Assets.heroIcon)).setX(this.container.getWidth() / 2);
        rightMoneyIcon.setY(y + (Fonts.rowHeight - Assets.heroIcon.getHeight()) / 2);
        this.container.addChild(rightMoneyIcon);
        (this.rightMoneyLabel = new Label(new StringBuffer().append(this.rightMoney).append("Пустые пустой пустой").toString())).setX(10 + moneyIcon.getWidth() + this.container.getWidth() / 2);
        this.rightMoneyLabel.setY(y);
        this.container.addChild(this.rightMoneyLabel);
        int menuY = y + (this.moneyField.getHeight() + 2);
        this.leftButtons = new ActionMenu(this.leftItems, new String[]{"Для упаковки колонке", "Открыть пунктов", "Отмена сделки"}, this);
        this.leftButtons.setX(20);
        this.leftButtons.setY(menuY);
        this.leftButtons.setWidth(this.container.getContentWidth() / 2 - 12);   //获得可使用宽度
        // A menu at least 184 wide gets one column and a narrower one gets two; for a content
        // width of 228 the menu is 228 / 2 - 12 = 102 wide, so it gets two columns. The right menu
        // reuses this count.
        final int columns = 184 <= this.leftButtons.getWidth() ? 1 : 2;
        this.leftButtons.setColumns(columns);
        this.leftButtons.enabled = false;
        this.container.addChild(this.leftButtons);
        (this.rightButtons = new ActionMenu(this.rightItems, null, this)).setWidth(this.container.getContentWidth() / 2 - 12);
        this.rightButtons.setColumns(columns);
        this.rightButtons.setY(menuY);
        // Right-aligns the opponent's menu with an 8 pixel margin from the window edge.
        this.rightButtons.setX(this.container.getWidth() - 8 - this.rightButtons.getWidth());
        this.rightButtons.enabled = false;
        this.container.addChild(this.rightButtons);
        int lockY = menuY + this.leftButtons.getHeight();
        (this.lockButton = new Button("Заблокировать операции", this, 0)).setX(14);
        this.lockButton.setY(lockY);
        this.container.addChild(this.lockButton);
        (this.lockStatusLabel = new Label("Заблокировать операции")).setX(this.container.getWidth() / 2);
        this.lockStatusLabel.setY(lockY);
        this.container.addChild(this.lockStatusLabel);
        int inventoryY = lockY + this.lockButton.getHeight();
        this.container.addChild(new Separator(inventoryY, this.container.getWidth()));   //添加一个分割线
        inventoryY += 8;
        final MoneyPanel panel;
        (panel = new MoneyPanel(self, true, false, false)).setX(8);
        // Pins the hero panel to the bottom of the canvas. The inventory menu below reads
        // panel.getBottom() to fill the space from inventoryY down, so the panel must be
        // positioned first.
        panel.setY(canvas.getHeight() - 8 - TitledWindow.footerHeight - panel.getHeight());
        this.inventoryButtons = new ActionMenu(self.getInventory(), new String[]{"Для торговых области", "Открыть пунктов", "Отмена сделки"}, this);
        this.inventoryButtons.setX(8);
        this.inventoryButtons.setY(inventoryY);
        this.inventoryButtons.setWidth(this.container.getContentWidth());   //获得可使用宽度
        this.inventoryButtons.setHeight(panel.getBottom() - inventoryY);
        this.container.addChild(this.inventoryButtons);
        this.container.addChild(panel);
        // Sets the first label texts. This replaces the rightMoneyLabel text built above with the
        // bare amount "0" and gives the lock button command 2.
        this.refreshLabels();
        // Key code -7 is bound to a button with command 4, which onAction handles as leaving
        // detail mode or cancelling the trade.
        this.container.addHandler(-7, new Button("", this, 4));    //生成主按钮
    }

    @Override
    public final void onAction(final Component component) {
        if (component instanceof Button) {
            switch (((Button) component).getCommand()) {
                case 2:
                    //锁定操作
                    this.canvas.send(Protocol.lockOperations(), false);
                    return;
                case 3:
                    //解除锁定
                    this.canvas.send(Protocol.unlockOperations(), false);
                    return;
                case 5:
                    //追加投放
                    this.container.closeDialog();
                    // The quantity comes from the shared UiDraw.numberField, and an empty entry
                    // counts as 0. An amount up to selectedCount sends tradeItem with the stored
                    // index and id, so 3 of 5 is sent, while 7 of 5 falls through to the count
                    // alert. Text that fails to parse shows the input error alert.
                    try {
                        if (UiDraw.numberField.getText().equals("")) {
                            UiDraw.numberField.setText("0");
                        }
                        if (Integer.parseInt(UiDraw.numberField.getText()) <= this.selectedCount) {
                            this.canvas.send(Protocol.tradeItem(this.selectedIndex, this.selectedItemId, Integer.parseInt(UiDraw.numberField.getText())), false);
                            return;
                        }
                    } catch (Exception ex) {
                        this.container.openDialog(new AlertWindow("Ошибки при вводе данных", true));
                        return;
                    }
                    this.container.openDialog(new AlertWindow("Количество ошибок при вводе", true));
                    return;
                case 4:
                    ///主命令确认
                    if (this.detailPanel.getMode() == 1) {
                        this.detailPanel.setMode(0);
                        if (this.container.getFocus() instanceof ActionMenu) {
                            ((ActionMenu) this.container.getFocus()).activate();
                        }
                        return;
                    }
                    //主按钮退出
                    this.canvas.send(Protocol.cancelTrade(""), false);
                    return;
                case 51:
                    //取消
                    this.container.closeDialog();
                    return;
            }
        } else if (component instanceof NumberField) {
            //转帐
            try {
                // The amount is checked against the player's money from the session. With
                // lastMoneyText "50", money 100 and input 200, the field resets to "0" and the
                // alert opens. Because "0" differs from "50", setPrice(0) is still sent and
                // remembered.
                if (this.moneyField.getText().equals("")) {
                    this.moneyField.setText("0");
                }
                if (Integer.parseInt(this.moneyField.getText()) > GameSession.getInstance().getPlayer().getMoney()) {
                    this.moneyField.setText("0");
                    this.container.openDialog(new AlertWindow("Введите деньги за предела", true));
                }
                if (!this.moneyField.getText().equals(this.lastMoneyText)) {
                    this.canvas.send(Protocol.setPrice(Integer.parseInt(this.moneyField.getText())), false);
                    this.lastMoneyText = this.moneyField.getText();
                }
            } catch (Exception ex) {
                this.container.openDialog(new AlertWindow("Ошибки при вводе данных", true));
            }
        }
    }

    /**
     * Builds the list text from the template name plus a suffix. Material items that are not
     * equipped or have durability 0 get "Не оборудованы". Usable items get "Не используйте" when
     * the player's points are below their required level. The suffix is appended with no
     * separator.
     */
    public final String getItemText(final ListCell item) {
        final ItemTemplate entry = Database.instance.find(item.id);
        String text = entry.getName();
        if (entry instanceof MaterialItem) {
            if (!((MaterialItem) entry).isEquipped() || ((MaterialItem) entry).getDurability() == 0) {
                text = new StringBuffer().append(text).append("Не оборудованы").toString();
            }
        } else if (entry instanceof UsableItem && GameSession.getInstance().getPlayer().getPoints() < ((UsableItem) entry).getRequiredLevel()) {
            text = new StringBuffer().append(text).append("Не используйте").toString();
        }
        return text;
    }

    /** An item whose details have not come yet is drawn as usable. */
    public final boolean isSelectable(final ListCell item) {
        final ItemTemplate entry = Database.instance.find(item.id);
        return entry == null || !entry.isUnavailable();
    }

    //返回物品详情，缓存中没有时向服务器请求
    public final Object selectItem(final ListCell item) {
        final ItemTemplate entry;
        // An id of -1, or a template missing from the database, yields null. Otherwise the
        // template is returned at once, and a detail request goes out only if DetailCache holds
        // nothing for it yet.
        if ((entry = Database.instance.find(item.id)) != null && item.id != -1L) {
            if (DetailCache.cache.get(entry) == null) {
                this.canvas.send(Protocol.requestItem(entry.getId()), false);
            }
            return entry;
        }
        return null;
    }

    /**
     * Dispatches on the chosen label text; the labels match the strings given to the left offer
     * menu and the inventory menu when they were built.
     */
    @Override
    public final void onItemAction(final ActionMenu list, final int index, final String label) {
        final ListCell[] items = list.getItems();
        if (label.equals("Для упаковки колонке")) {
            this.canvas.send(Protocol.openItemSlot(index), false);
            return;
        }
        if (label.equals("Открыть пунктов") || label.equals("")) {
            if (this.container.getFocus() instanceof ActionMenu) {
                ((ActionMenu) this.container.getFocus()).activate();
            }
            return;
        }
        if (label.equals("Для торговых области")) {
            final ItemTemplate entry;
            if ((entry = Database.instance.find(items[index].id)) == null || entry.isUnavailable()) {
                this.container.openDialog(new AlertWindow("В статье были связаны", true));
                return;
            }
            // A stack of one or fewer is offered whole, without asking for a quantity.
            if (items[index].count <= 1) {
                this.canvas.send(Protocol.tradeItem(index, items[index].id, items[index].count), false);
                return;
            }
            // Larger stacks open quantity dialog command 5 with the range in its prompt, ending in
            // "1-12" for 12 items. The index, id and count are stored so that onAction can check
            // the entered amount.
            this.container.openDialog(UiDraw.createDialog(5, this, new StringBuffer().append("Пожалуйста, введите номер 1-").append(items[index].count).toString(), this.canvas));
            this.selectedIndex = index;
            this.selectedItemId = items[index].id;
            this.selectedCount = items[index].count;
            return;
        } else {
            if (label.equals("Отмена сделки")) {
                this.canvas.send(Protocol.cancelTrade(""), false);
                return;
            }
        }
    }

    /**
     * Call after changing leftMoney, rightMoney, operationsLocked or closed so that the widgets
     * match those fields; this also overwrites the money field with leftMoney.
     */
    public final void refreshLabels() {
        this.moneyField.setText(new StringBuffer().append(this.leftMoney).append("").toString());
        this.rightMoneyLabel.setText(new StringBuffer().append(this.rightMoney).append("").toString());
        if (this.operationsLocked) {
            this.lockButton.setText("Отпирать");
            this.lockButton.setCommand(3);
        } else {
            this.lockButton.setText("Заблокировать операции");
            this.lockButton.setCommand(2);
        }
        if (this.closed) {
            this.lockStatusLabel.setText("Заблокированный");
            return;
        }
        this.lockStatusLabel.setText("Не закрывается");
    }

    public final Window getContainer() {
        return this.container;
    }

    /**
     * After this, getContainer returns null; the null check lets a second call pass without
     * closing anything again.
     */
    public final void release() {
        this.leftItems = null;
        this.rightItems = null;
        if (this.container != null) {
            this.container.closeWindow();
            this.container = null;
        }
        this.leftButtons = null;
        this.rightButtons = null;
        this.inventoryButtons = null;
        this.moneyField = null;
        this.rightMoneyLabel = null;
        this.lockButton = null;
        this.lockStatusLabel = null;
    }
}
