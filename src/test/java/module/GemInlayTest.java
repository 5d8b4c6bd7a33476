package module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.Inventory;
import unnamed.Protocol;
import unnamed.SlotWindow;

/** J46: the backpack's "Мозаика" on a piece of equipment asks the server (buildFeed) and opens "Каменная мозаика" with its sockets. */
public final class GemInlayTest {

    @Test
    public void inlayWindowFromBackpack() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Inventory bag = GameSession.getInstance().getPlayer().getInventory();
        Client.until(() -> bag.getCount() == 4 && unnamed.Database.instance.find(bag.getItems()[0].id) != null, "the bag");
        long sword = bag.getItems()[0].id;
        KnapsackTest.keys(-6, -2, -5); // the backpack
        KnapsackTest.keys(-5, -2, -2, -2, -5); // the sword: "Мозаика"
        Client.until(() -> KnapsackTest.top() instanceof SlotWindow, "the inlay window");
        assertEquals("Каменная мозаика", KnapsackTest.top().title);
        assertEquals(sword, Client.sent(srv, Protocol.REQ_GEM_INLAY).get(0).readLong());
        java.lang.reflect.Field f = SlotWindow.class.getDeclaredField("currentId");
        f.setAccessible(true);
        SlotWindow win = (SlotWindow) KnapsackTest.top();
        Client.until(() -> f.getLong(win) == sword, "the sockets from the server (handleGemInlay)");
    }
}
