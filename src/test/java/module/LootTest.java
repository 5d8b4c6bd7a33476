package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.Creature;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.PickUpWindow;
import unnamed.Protocol;
import unnamed.SlotBank;

/**
 * J23: after a kill the loot window "Забрать" opens; FIRE on the gold row takes the gold, FIRE on an item takes it and
 * the emptied window closes; after a second kill the window is closed, quick pick-up (hotkey action 12) opens it
 * again and "Все забрать" takes everything.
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
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_LOOT_PICKUP).size() + Client.sent(server, Protocol.REQ_LOOT_PICKUP_ALL).size() == 1, "the item taken");
        // A stronger wolf may drop a second item: take it too.
        for (int i = 0; i < 3 && CombatTest.top() instanceof PickUpWindow; i++) {
            Thread.sleep(500);
            if (CombatTest.top() instanceof PickUpWindow) {
                Client.key(-5);
            }
        }
        Client.until(() -> !(CombatTest.top() instanceof PickUpWindow), "the window closed");
        final int taken = Client.sent(server, Protocol.REQ_LOOT_PICKUP).size() + Client.sent(server, Protocol.REQ_LOOT_PICKUP_ALL).size();

        kill(player);
        Client.key(-7);
        Client.until(() -> CombatTest.top() == null, "the window closed");
        Client.key(50);
        Client.until(() -> CombatTest.top() instanceof PickUpWindow, "the loot window again");
        assertEquals(1, Client.sent(server, Protocol.REQ_QUICK_PICKUP).size());
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_LOOT_GOLD).size() == 2, "the second gold taken");
        Client.until(() -> CombatTest.top() == null, "the window closed after all");
        assertEquals(taken + 1, Client.sent(server, Protocol.REQ_LOOT_PICKUP).size() + Client.sent(server, Protocol.REQ_LOOT_PICKUP_ALL).size());
    }

    /** Picks the nearest wolf with hotkey 1 and hits it until the loot window opens. */
    static void kill(Hero player) throws Exception {
        CombatTest.awaitWolves();
        Client.key(49);
        Client.until(() -> player.getTarget() instanceof Creature, "a wolf target");
        Creature wolf = (Creature) player.getTarget();
        for (int i = 0; i < 15 && !wolf.isDead(); i++) {
            Client.key(-5);
            Thread.sleep(1300);
        }
        Client.until(() -> CombatTest.top() instanceof PickUpWindow, "the loot window");
    }
}
