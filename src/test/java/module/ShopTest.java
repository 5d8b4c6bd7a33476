package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.Inventory;
import unnamed.Protocol;
import unnamed.ShopWindow;
import unnamed.Window;

/**
 * J25: the main menu's "магазин" > "Основные жизни" asks the server (code -102) and its shop replaces the loading
 * alert; buying a stackable potion asks for a quantity, the bag follows the server; selling empties the cell.
 */
public final class ShopTest {

    static Window top() {
        return KnapsackTest.top();
    }

    static Inventory bag() {
        return GameSession.getInstance().getPlayer().getInventory();
    }

    static int money() {
        return GameSession.getInstance().getPlayer().getMoney();
    }

    @Test
    public void shopFromMenuBuyStackAndSell() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Client.until(() -> bag().getCount() == 4, "the bag");
        KnapsackTest.keys(-6, -5, -2, -2, -5); // "магазин" > "Основные жизни"
        Client.until(() -> top() instanceof ShopWindow, "the shop");
        ShopWindow shop = (ShopWindow) top();
        assertEquals(-102, Client.sent(srv, Protocol.REQ_STATUS_FEATURE).get(0).readInt());

        KnapsackTest.keys(-1);
        assertTrue(((unnamed.ActionMenu) shop.getFocus()).getItems()[0] instanceof unnamed.ShopItem);
        KnapsackTest.keys(-5, -5); // the potion (a stack): "Купить" asks for the quantity
        Client.until(() -> top() != shop && unnamed.UiDraw.numberField != null, "the quantity prompt");
        KnapsackTest.keys(-5); // "Определить" 1
        Client.until(() -> bag().getItems()[2].count == 6, "a potion bought");
        assertEquals(shop, top());
        Client.until(() -> money() > 0 && money() < 500, "the price paid");
        final int paid = money();
        // 99 more are too dear: refused by the server with a tip, drawn on its strip over the open shop.
        KnapsackTest.keys(-5, -5);
        Client.until(() -> top() != shop && unnamed.UiDraw.numberField != null, "the quantity prompt again");
        unnamed.UiDraw.numberField.setText("99");
        KnapsackTest.keys(-5);
        Client.until(() -> "Не хватает золота".equals(WorldServicesTest.tip()), "refused");
        assertTrue("the tip over the shop", top() == shop && WalkTest.strip(Client.screenshot(), 0));

        KnapsackTest.keys(-2); // down into the bag
        assertTrue(((unnamed.ActionMenu) shop.getFocus()).getItems()[0] == bag().getItems()[0]);
        KnapsackTest.keys(-5, -5); // the sword: "Продавать"
        Client.until(() -> bag().getItems()[0].id == -1, "the sword sold");
        Client.until(() -> money() > paid, "the sword's price received");
    }
}
