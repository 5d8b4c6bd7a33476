package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.AlertWindow;
import unnamed.ChoiceList;
import unnamed.Creature;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.PickUpWindow;
import unnamed.Protocol;
import unnamed.SlotBank;

/**
 * J23: after a kill the loot window "Забрать" opens; FIRE on the gold row takes the gold, and closed, the window
 * comes back with the items by quick pick-up (hotkey action 12); "Обзор" draws an item's details, FIRE on the item
 * (a potion, picked one by one) takes it off the list and the emptied window closes; after a second kill the window
 * is closed, quick pick-up opens it again and "Все забрать" takes everything, asking first for the bound helmet.
 */
public final class LootTest {

    @Test
    public void takeGoldItemAndAll() throws Exception {
        stub.GameServer server = Client.enterWorld();
        Hero player = GameSession.getInstance().getPlayer();
        SlotBank.instance.getSlots()[0] = new ActionItem(14);
        SlotBank.instance.getSlots()[1] = new ActionItem(12);

        kill(player);
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_LOOT_GOLD).size() == 1, "the gold taken");
        // Closed, the loot's items are still found by quick pick-up (hotkey 2) with its gold gone.
        Client.key(-7);
        Client.until(() -> CombatTest.top() == null, "the window closed");
        potion();
        Client.key(50);
        Client.until(() -> CombatTest.top() instanceof PickUpWindow, "the items again");
        Client.key(-2);
        // "Обзор" (-6 opens Забрать/Обзор): the item's details are asked for and drawn over the window's corner.
        PickUpWindow loot = (PickUpWindow) CombatTest.top();
        Client.key(-6);
        Client.until(() -> CombatTest.top().getFocus() instanceof ChoiceList, "the item's menu");
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_ITEM_DETAIL).size() == 1, "the details asked");
        Client.until(() -> pixel(loot.getX() + 6, loot.getY() + 6) == 0x202020, "the details drawn");
        Client.key(-7);
        Client.until(() -> pixel(loot.getX() + 6, loot.getY() + 6) != 0x202020, "the details hidden");
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_LOOT_PICKUP).size() == 1, "the potion taken");
        Client.until(() -> loot.getItems(loot).length == 0, "the potion off the list");
        Client.until(() -> !(CombatTest.top() instanceof PickUpWindow), "the window closed");
        final int taken = Client.sent(server, Protocol.REQ_LOOT_PICKUP).size() + Client.sent(server, Protocol.REQ_LOOT_PICKUP_ALL).size();

        kill(player);
        Client.key(-7);
        Client.until(() -> CombatTest.top() == null, "the window closed");
        Client.key(50);
        Client.until(() -> CombatTest.top() instanceof PickUpWindow, "the loot window again");
        assertEquals(2, Client.sent(server, Protocol.REQ_QUICK_PICKUP).size());
        // The second kill's helmet comes first and is bound: "Все забрать" asks, "BS" takes it with the rest.
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_LOOT_GOLD).size() == 2, "the second gold taken");
        Client.until(() -> CombatTest.top() instanceof AlertWindow
                && ((AlertWindow) CombatTest.top()).getText().startsWith("Пикап<Шлем>"), "the bound item's question");
        Client.key(-5);
        Client.until(() -> CombatTest.top() == null, "the window closed after all");
        Client.until(() -> player.getInventory().findIndex("Шлем") >= 0, "the helmet taken");
        assertTrue(Client.sent(server, Protocol.REQ_LOOT_PICKUP).size() + Client.sent(server, Protocol.REQ_LOOT_PICKUP_ALL).size() > taken);
    }

    /** Makes the stand-in's loot left by the wolf one health potion, which is picked one by one (ItemTemplate type 1). */
    @SuppressWarnings("unchecked")
    private static void potion() throws Exception {
        java.lang.reflect.Field f = Class.forName("stub.Game").getDeclaredField("loot");
        f.setAccessible(true);
        java.lang.reflect.Constructor<?> item = Class.forName("stub.Player$Item").getDeclaredConstructor(long.class, int.class, int.class);
        item.setAccessible(true);
        for (Object v : ((java.util.Hashtable<Object, Object>) f.get(null)).values()) {
            if (v instanceof java.util.Vector) {
                java.util.Vector<Object> items = (java.util.Vector<Object>) v;
                long id = (long) ResurrectionTest.field(items.get(0), "id").get(items.get(0));
                items.setSize(0);
                items.add(item.newInstance(id, 7, 1));
            }
        }
    }

    private static int pixel(int x, int y) {
        int[] px = new int[1];
        Client.screenshot().getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    /** Picks the nearest wolf with hotkey 1 and hits it until the loot window opens. */
    static void kill(Hero player) throws Exception {
        CombatTest.awaitWolves();
        Client.key(49);
        Client.until(() -> player.getTarget() instanceof Creature, "a wolf target");
        Creature wolf = (Creature) player.getTarget();
        // One press per swing and cooldown (1.5 s), so no press falls into the cooldown on a loaded machine.
        for (int i = 0; i < 20 && !wolf.isDead(); i++) {
            Client.key(-5);
            Thread.sleep(1600);
        }
        Client.until(() -> CombatTest.top() instanceof PickUpWindow, "the loot window");
    }
}
