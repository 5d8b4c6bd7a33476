package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ActionMenu;
import unnamed.AlertWindow;
import unnamed.AuctionWindow;
import unnamed.Button;
import unnamed.Database;
import unnamed.DrillWindow;
import unnamed.GameSession;
import unnamed.ItemSlot;
import unnamed.KnapsackWindow;
import unnamed.LotList;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.SlotWindow;
import unnamed.StrengthenScreen;
import unnamed.SvitkaExchangeWindow;
import unnamed.Window;

/**
 * J28, J29, J45, J47, J49 in one run: the windows an NPC opens. The auctioneer and the exchange clerk, and the
 * smith's choices "Укрепление", "Бурение" and "Ремонт", are answered with RES_OPEN_WINDOW, whose handler builds
 * the window; the peer is the other player of the auction and the exchange.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class NpcWindowsTest {

    static stub.GameServer srv;
    static Peer peer;

    @BeforeClass
    public static void enter() throws Exception {
        srv = Client.enterWorld();
        peer = new Peer(srv.getPort(), "seller28", "Продавец");
        SmithTest.me = GameSession.getInstance().getPlayer();
        Client.until(() -> SmithTest.me.getInventory().getCount() == 4
                && Database.instance.find(SmithTest.me.getInventory().getItems()[0].id) != null, "the bag");
    }

    static Window top() throws Exception {
        return SocialTest.top();
    }

    /** Talks to the NPC (what FIRE on it sends), or picks the smith's choice, and waits for the window. */
    static <T> T open(String npc, int choice, Class<T> type) throws Exception {
        PlayingModule.instance.clearScreen();
        if (choice < 0) {
            GameControl.instance.send(Protocol.buildStatus(WarehouseTest.npc(npc)), true);
        } else {
            SmithTest.talk(WarehouseTest.npc(npc), choice);
        }
        Client.until(() -> type.isInstance(top()), npc + " opens " + type.getSimpleName());
        return type.cast(top());
    }

    static void alert(String text) throws Exception {
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().startsWith(text), text);
    }

    /** Waits until the window shows no dialog (alerts time out). */
    static void idle(Window w) throws Exception {
        Client.until(() -> w.getDialog() == null, "no dialog over " + w.title);
    }

    /** Moves the focus onto the window's button with this command and presses it. */
    static void press(Window w, int command) throws Exception {
        SmithTest.focus(-1, () -> w.getFocus() instanceof Button && ((Button) w.getFocus()).getCommand() == command);
        Client.key(-5);
    }

    /** Moves the focus down to the window's item grid, then its cursor right to the cell. */
    static void cell(Window w, int index) throws Exception {
        SmithTest.focus(-2, () -> w.getFocus() instanceof ActionMenu);
        ActionMenu bag = (ActionMenu) w.getFocus();
        SmithTest.focus(bag.getCursor() < index ? -4 : -3, () -> bag.getCursor() == index);
    }

    /** Moves the focus down to the window's next text field and types the value into it. */
    static void edit(Window w, String value) throws Exception {
        SmithTest.focus(-2, () -> w.getFocus() instanceof unnamed.TextInputItem);
        Client.key(-5);
        SocialTest.form(value);
    }

    /** Picks the first action of the cell's menu; the menu stays open, and is closed. */
    static void pick(Window w, int index) throws Exception {
        cell(w, index);
        KnapsackTest.keys(-5, -5);
        Client.until(() -> w.getDialog() != null, "the cell's menu");
        Client.key(-7);
    }

    /** J28: the peer's lots are listed; a bid at the price is refused, above it held; buy now; a sale and its cancel. */
    @Test
    public void j28Auction() throws Exception {
        peer.send(Protocol.createAuction(0, 0, 1, 0, 100, 300, 1)); // the peer's weapon
        peer.await(Protocol.RES_AUCTION_HINT);
        peer.send(Protocol.createAuction(1, 0, 1, 0, 20, 30, 1)); // its jacket
        peer.await(Protocol.RES_AUCTION_HINT);
        int gold = ShopTest.money();
        AuctionWindow auction = open("Аукционист", -1, AuctionWindow.class);
        LotList lots = (LotList) MainMenuTest.get(auction, "lotList");
        Client.until(() -> lots.getRowCount() == 2, "the peer's two lots");

        Client.key(-6);
        SocialTest.choose("Аукцион Поиск"); // quality "Любое" (id 0), material "Все": the quality filter goes out as such
        Client.until(() -> "Аукцион Поиск".equals(top().title), "the search form");
        SmithTest.focus(-2, () -> top().getFocus() == MainMenuTest.get(auction, "qualityChoice"));
        KnapsackTest.keys(-4, -6);
        Client.until(() -> auction.getDialog() == null, "the search done");
        Message search = Client.sent(srv, Protocol.REQ_AUCTION_LIST).get(Client.sent(srv, Protocol.REQ_AUCTION_LIST).size() - 1);
        search.readInt(); // category, subcategory, rating
        search.readInt();
        search.readInt();
        assertEquals(-1, search.readInt()); // material
        assertEquals(0, search.readInt()); // quality

        idle(auction);
        Client.key(-6);
        SocialTest.choose("Ставка");
        Window bid = top();
        assertEquals("Аукционы пунктов", bid.title);
        Client.key(-6); // the current price 100 as the bid
        alert("Аукцион не удается");
        assertTrue(Client.sent(srv, Protocol.REQ_AUCTION_BID).isEmpty());
        idle(bid);
        edit(bid, "101");
        Client.key(-6);
        Client.until(() -> ShopTest.money() == gold - 101, "the bid held");

        idle(auction);
        Client.key(-2); // the jacket
        Client.key(-6);
        SocialTest.choose("Купить сейчас");
        Client.until(() -> ShopTest.money() == gold - 131, "bought now");
        peer.send(Protocol.buildMailPage(0, 10));
        Message mail = peer.await(Protocol.RES_MAIL_LIST);
        mail.readLongs();
        mail.readBytes();
        mail.readBytes();
        mail.readStrings();
        assertTrue(Arrays.asList(mail.readStrings()).contains("Лот продан"));

        idle(auction);
        Client.key(-6);
        SocialTest.choose("Аукцион"); // sell: the backpack in mode 3
        Client.until(() -> top() instanceof KnapsackWindow, "the backpack");
        cell(top(), 2);
        KnapsackTest.keys(-5, -5); // the potions: "Аукцион" opens the lot form
        Client.until(() -> "Аукцион".equals(top().title) && !(top() instanceof KnapsackWindow), "the lot form");
        Window form = top();
        edit(form, "5"); // Down from the icon: the quantity, then the start price by keys
        Client.key(-2);
        edit(form, "400");
        Client.key(-6);
        Client.until(() -> SmithTest.cell("Зелье жизни") == -1 && ShopTest.money() == gold - 151, "the potions up (fee 20)");

        idle(auction);
        Client.key(-6);
        SocialTest.choose("Мой аукцион");
        Client.until(() -> lots.getRowCount() == 1, "the own lot");
        idle(auction);
        Client.key(-6);
        SocialTest.choose("Отмена аукциона");
        Client.until(() -> lots.getRowCount() == 0, "the lot cancelled");
        assertEquals(1, Client.sent(srv, Protocol.REQ_AUCTION_CANCEL).size());
        idle(auction);
        Client.key(-6);
        SocialTest.choose("Мои ставки");
        Client.until(() -> lots.getRowCount() == 1, "the lot bid on");
    }

    /** J29: the peer's sell order meets the player's buy order; the rest of it is cancelled; the scrolls are taken out. */
    @Test
    public void j29Exchange() throws Exception {
        stub.GameServer.paid = true; // a test alone pays: the peer's card order buys 10 scrolls
        peer.send(Protocol.recharge((byte) 1, 7, 1000, "1", "1"));
        peer.await(Protocol.RES_PURCHASE_RESULT);
        peer.send(Protocol.placeOrder((byte) 1, 10, 2)); // sells two at 10
        peer.await(Protocol.RES_UPDATE_EXCHANGE_ACCOUNTS);
        int gold = ShopTest.money();
        SvitkaExchangeWindow exchange = open("Меняла", -1, SvitkaExchangeWindow.class);
        LotList table = (LotList) MainMenuTest.get(exchange, "orderTable");
        Client.until(() -> table.getRowCount() == 1, "the peer's offer");

        Client.key(-6);
        SocialTest.choose("Купить свиток"); // at the offer's price 10
        unnamed.Component price = (unnamed.Component) MainMenuTest.get(exchange, "priceField");
        assertTrue("the price row in view", price.getY() + price.getHeight() < top().getContentHeight());
        edit(top(), "3");
        Client.key(-6);
        Client.until(() -> (long) MainMenuTest.get(exchange, "svitkaAccount") == 2
                && (long) MainMenuTest.get(exchange, "frozenGold") == 10 && ShopTest.money() == gold - 30, "two bought, one open");
        peer.send(Protocol.requestMarket());
        assertEquals(20, peer.await(Protocol.RES_EXCHANGE_MARKET).readLong()); // the peer's gold account

        idle(exchange);
        Client.key(-4); // tab "Счет": its lines centred, so the upper ones reach the left third
        unnamed.Component lines = (unnamed.Component) MainMenuTest.get(exchange, "accountPanel");
        Client.until(() -> lines.getParent() != null, "the account lines");
        int[] px = new int[lines.getWidth() / 3 * lines.getHeight() / 2];
        Client.screenshot().getRGB(px, 0, lines.getWidth() / 3, lines.getX(), lines.getY(), lines.getWidth() / 3, lines.getHeight() / 2);
        assertTrue("the account lines centred", Arrays.stream(px).anyMatch(p -> (p & 0xffffff) == 0xffffff));
        Client.key(-6);
        SocialTest.choose("Снять деньги");
        edit(top(), "2"); // the scrolls
        Client.key(-6);
        Client.until(() -> (long) MainMenuTest.get(exchange, "svitkaAccount") == 0, "the scrolls taken out");
        Client.until(() -> SmithTest.me.getSvitkaRole() == 2 && SmithTest.me.getGoldRole() == ShopTest.money(), "the own balances");
        idle(exchange);

        Object tabs = MainMenuTest.get(exchange, "tabChoice");
        SmithTest.focus(-1, () -> exchange.getFocus() == tabs);
        Client.key(-4); // tab "Запись": the open order
        Client.until(() -> table.getRowCount() == 1 && MainMenuTest.get(exchange, "orders") != null, "the own order");
        idle(exchange);
        SmithTest.focus(-2, () -> exchange.getFocus() == table);
        Client.key(-1); // Up at the first row goes back to the tabs
        assertTrue(exchange.getFocus() == tabs);
        Client.key(-2);
        Client.key(-6);
        SocialTest.choose("Отменить заказ");
        Client.until(() -> ShopTest.money() == gold - 20, "the order's gold back");
        // No order left: the focus is cleared, and the empty list holds none, so Left reaches the tabs and switches to "Счет".
        Client.until(() -> table.getRowCount() == 0 && exchange.getFocus() == null, "the empty list without focus");
        idle(exchange);
        KnapsackTest.keys(-3, -3);
        Client.until(() -> ((unnamed.ChoiceList) tabs).getSelectedIndex() == 1, "the tabs switch again");
    }

    /** J45: the smith's "Укрепление": without stones "Материал дефицит"; with a stone picked as the booster the weapon gets +1. */
    @Test
    public void j45Strengthen() throws Exception {
        long weapon = SmithTest.me.getInventory().getItems()[0].id;
        StrengthenScreen screen = open("Кузнец", 3, StrengthenScreen.class);
        pick(screen, 0); // "Укреплять"
        Client.until(() -> screen.requiredCount == 1 && screen.ownedCount == 0
                && (int) MainMenuTest.get(screen, "selectionMode") == 1, "what it needs");
        unnamed.ListCell unknown = new unnamed.ListCell(); // the target choice greys a bag item without details, as the inlay
        unknown.id = 987654321L;
        assertTrue(!screen.isSelectable(unknown));
        press(screen, 0); // "Официально расширения"
        alert("Материал дефицит");
        assertTrue(Client.sent(srv, Protocol.REQ_UPGRADE).isEmpty());
        Client.key(-5); // the alert closed
        idle(screen);
        GameControl.instance.send(Protocol.buyItem("Магазин", 7, 2), false); // two strengthening stones
        Client.until(() -> SmithTest.cell("Камень укрепления") >= 0, "the stones");
        int gold = ShopTest.money(), stones = SmithTest.cell("Камень укрепления");
        pick(screen, 0); // "Укреплять" again
        Client.until(() -> screen.ownedCount == 2, "the stones counted");
        pick(screen, stones); // "Выбирать": the booster
        press(screen, 0);
        alert("Укрепление удалось: +1");
        Client.until(() -> Database.instance.find(weapon).getName().endsWith(" +1") && ShopTest.money() == gold - 100
                && SmithTest.cell("Камень укрепления") == -1, "the weapon +1, two stones and 100 gold spent");
        Client.key(-5); // the alert closed
        idle(screen);
        cell(screen, 0);
        KnapsackTest.keys(-5, -2, -5); // the cell's "Инфа": the item's description, then Back closes its menu
        alert(Database.instance.find(weapon).getName());
        KnapsackTest.keys(-5, -7);
        idle(screen);
    }

    /** J47: the smith's "Бурение": the weapon's drilling needs, then one socket drilled; the gem inlay shows it empty. */
    @Test
    public void j47Drill() throws Exception {
        GameControl.instance.send(Protocol.buyItem("Магазин", 8, 1), false); // a drill
        Client.until(() -> SmithTest.cell("Сверло") >= 0, "the drill");
        int gold = ShopTest.money();
        DrillWindow drill = open("Кузнец", 4, DrillWindow.class);
        pick(drill, 0); // "Бурить"
        Client.until(() -> drill.ownedCount == 1 && drill.requiredCount == 1 && drill.drillIds.length == 0, "what it needs");
        press(drill, 0); // "Официально бурить"
        alert("Гнездо просверлено");
        Client.until(() -> drill.drillIds.length == 1 && drill.drillIds[0] == -1 && ShopTest.money() == gold - 100
                && SmithTest.cell("Сверло") == -1, "one empty socket");

        PlayingModule.instance.clearScreen();
        KnapsackTest.keys(-6, -2, -5); // the backpack
        KnapsackTest.keys(-5, -2, -2, -2, -5); // the weapon: "Мозаика"
        Client.until(() -> top() instanceof SlotWindow && MainMenuTest.get(top(), "slotItems") != null, "the inlay's sockets");
        ItemSlot[] sockets = (ItemSlot[]) MainMenuTest.get(top(), "slotItems");
        assertEquals(1, sockets.length);
        assertEquals(-1, sockets[0].itemId);
    }

    /** J49: the smith's "Ремонт" opens the backpack in mode 4 with repair prices; "Ремонт" repairs for gold, refused without. */
    @Test
    public void j49Repair() throws Exception {
        long weapon = SmithTest.me.getInventory().getItems()[0].id;
        KnapsackWindow bag = open("Кузнец", 5, KnapsackWindow.class);
        assertEquals("Ремонт", bag.title);
        assertEquals("Цена ремонта10Юань", bag.getItemText(SmithTest.me.getInventory().getItems()[0]));
        int gold = ShopTest.money();
        cell(bag, 0);
        KnapsackTest.keys(-5, -5); // "Ремонт"
        Client.until(() -> ShopTest.money() == gold - 10, "repaired for 10");
        Client.until(() -> top() == null, "the backpack closed with its menu");
        assertEquals(weapon, Client.sent(srv, Protocol.REQ_REPAIR).get(0).readLong());

        GameControl.instance.send(Protocol.buyItem("Магазин", 9, (gold - 15) / 5), false); // ore, leaving less than 10
        Client.until(() -> ShopTest.money() < 10, "the gold spent");
        int left = ShopTest.money();
        cell(open("Кузнец", 5, KnapsackWindow.class), 0);
        KnapsackTest.keys(-5, -5);
        Client.until(() -> Client.sent(srv, Protocol.REQ_REPAIR).size() == 2, "asked again");
        Client.until(() -> String.valueOf(WorldServicesTest.tip()).startsWith("Не хватает золота"), "refused");
        assertEquals(left, ShopTest.money());
    }
}
