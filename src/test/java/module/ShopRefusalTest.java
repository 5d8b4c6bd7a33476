package module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.Protocol;
import unnamed.ShopWindow;

/** J25 refusal: the mall (-101) shows its scroll prices; with no scrolls "Купить" is refused on the client and nothing is sent. */
public final class ShopRefusalTest {

    @Test
    public void unaffordableItemIsRefused() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Client.until(() -> GameSession.getInstance().getPlayer().getInventory().getCount() == 4, "the bag");
        KnapsackTest.keys(-6, -5, -2, -5); // "магазин" > "Лучшие купить"
        Client.until(() -> KnapsackTest.top() instanceof ShopWindow, "the mall");
        ShopWindow mall = (ShopWindow) KnapsackTest.top();
        KnapsackTest.keys(-1);
        assertEquals("Зелье жизниЦена покупки1Свиток", mall.getItemText(((unnamed.ActionMenu) mall.getFocus()).getItems()[0]).split("\n")[0]);
        KnapsackTest.keys(-5, -5); // the first item: "Купить"
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow, "the refusal");
        assertEquals("Не соответствует условиям покупки", ((AlertWindow) KnapsackTest.top()).getText());
        assertEquals(0, Client.sent(srv, Protocol.REQ_SHOP_BUY).size());
    }
}
