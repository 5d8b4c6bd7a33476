package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.ChoiceList;
import unnamed.GameSession;
import unnamed.Inventory;
import unnamed.ItemSlot;
import unnamed.Protocol;
import unnamed.ShopWindow;
import unnamed.SlotWindow;

/**
 * J46: the backpack's "Мозаика" on a piece of equipment asks the server (buildFeed) and opens "Каменная мозаика" with its
 * sockets; a gem bought in the shop goes into an empty socket, a second one replaces it after the confirm, and the
 * socket's "Удалять" gives the gem back.
 */
public final class GemInlayTest {

    /** Presses Down until the top window's focus is of the class, then the keys. */
    static void focus(Class<?> c, int... keys) throws Exception {
        for (int i = 0; i < 10 && !c.isInstance(KnapsackTest.top().getFocus()); i++) {
            Client.key(-2);
        }
        KnapsackTest.keys(keys);
    }

    /** Walks the open list menu to the label and presses FIRE. */
    static void choose(String label) throws Exception {
        Client.until(() -> KnapsackTest.top().getFocus() instanceof ChoiceList, "a list with " + label);
        ChoiceList list = (ChoiceList) KnapsackTest.top().getFocus();
        for (int i = 0; i < 10 && !list.getItemText(list.getSelectedIndex()).equals(label); i++) {
            Client.key(-2);
        }
        Client.key(-5);
    }

    @Test
    public void inlayReplaceAndRemove() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Inventory bag = GameSession.getInstance().getPlayer().getInventory();
        Client.until(() -> bag.getCount() == 4 && unnamed.Database.instance.find(bag.getItems()[0].id) != null, "the bag");
        long sword = bag.getItems()[0].id;
        // Two empty sockets in the stand-in's sword, as its drill leaves them.
        Object p = ResurrectionTest.serverPlayer(srv);
        Object it = ((Object[]) ResurrectionTest.field(p, "bag").get(p))[0];
        ResurrectionTest.field(it, "gems").set(it, new int[] {-1, -1});

        KnapsackTest.keys(-6, -5, -2, -2, -5); // "магазин" > "Основные жизни"
        Client.until(() -> KnapsackTest.top() instanceof ShopWindow, "the shop");
        KnapsackTest.keys(-1, -2, -4, -4, -5, -5); // the gem (second row, third cell): "Купить" asks for the quantity
        Client.until(() -> unnamed.UiDraw.numberField != null && unnamed.UiDraw.numberField.getWindow() == KnapsackTest.top(), "the quantity");
        unnamed.UiDraw.numberField.setText("2");
        Client.key(-5);
        Client.until(() -> bag.getItems()[4].count == 2, "two gems bought");

        PlayingModule.instance.clearScreen();
        KnapsackTest.keys(-6, -2, -5); // the backpack
        KnapsackTest.keys(-5, -2, -2, -2, -5); // the sword: "Мозаика"
        Client.until(() -> KnapsackTest.top() instanceof SlotWindow, "the inlay window");
        SlotWindow win = (SlotWindow) KnapsackTest.top();
        assertEquals("Каменная мозаика", win.title);
        assertEquals(sword, Client.sent(srv, Protocol.REQ_GEM_INLAY).get(0).readLong());
        java.lang.reflect.Field f = SlotWindow.class.getDeclaredField("slotItems");
        f.setAccessible(true);
        Client.until(() -> f.get(win) != null, "the sockets from the server (handleGemInlay)");
        ItemSlot[] sockets = (ItemSlot[]) f.get(win);
        assertEquals(-1, sockets[0].itemId);
        // "Нет паз" is hidden and both sockets lie inside their list.
        assertFalse(((unnamed.Label) MainMenuTest.get(win, "emptyLabel")).isActive());
        assertTrue(sockets[1].getY() + sockets[1].getHeight() <= ((unnamed.Component) MainMenuTest.get(win, "slotList")).getHeight());

        focus(unnamed.ActionMenu.class, -4, -4, -4, -4, -5); // the gem
        choose("Мозаика в паз1");
        Client.until(() -> sockets[0].itemId != -1 && bag.getItems()[4].count == 1, "the gem inlaid at once");
        Client.key(-7);
        Client.key(-5);
        choose("Мозаика в паз1");
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow, "the replace confirm");
        Client.key(-5); // "Окей"
        Client.until(() -> bag.getItems()[4].id == -1 && sockets[0].itemId != -1, "the gem replaced");
        assertEquals(win, KnapsackTest.top());
        for (int i = 0; i < 10 && KnapsackTest.top().getFocus() != sockets[0]; i++) {
            Client.key(-1);
        }
        Client.key(-5);
        choose("Удалять");
        Client.until(() -> sockets[0].itemId == -1 && bag.getItems()[4].count == 1, "the gem taken out");
        // A bag item whose details have not come yet (the returned gem, for a moment) is drawn greyed, not thrown on.
        unnamed.ListCell unknown = new unnamed.ListCell();
        unknown.id = 987654321L;
        assertFalse(win.isSelectable(unknown));
    }
}
