package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionMenu;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.ListNode;
import unnamed.Protocol;
import unnamed.Sprite;
import unnamed.WarehouseWindow;

/**
 * J26: talking to the depot keeper (the request the NPC path sends) makes the server open "Хранение игрока"; "В"
 * moves a bag item into the depot, "Удалять" takes it back, each list following the server's state.
 */
public final class WarehouseTest {

    /** The id of the map unit with this name (NPCs come with the map's units). */
    static int npc(String name) throws Exception {
        int[] id = { 0 };
        Client.until(() -> {
            for (unnamed.EntityList l : new unnamed.EntityList[] { GameSession.getInstance().getEnemies(),
                    GameSession.getInstance().getPickups(), GameSession.getInstance().getObstacles() }) {
                for (ListNode n = l.list().first(); n != null; n = l.list().next(n)) {
                    if (name.equals(((Sprite) n.value()).getName())) {
                        id[0] = ((Sprite) n.value()).getId();
                        return true;
                    }
                }
            }
            return false;
        }, name);
        return id[0];
    }

    @Test
    public void depotPutAndTake() throws Exception {
        Client.enterWorld();
        Hero me = GameSession.getInstance().getPlayer();
        Client.until(() -> me.getInventory().getCount() == 4, "the bag");
        GameControl.instance.send(Protocol.createInteraction(npc("Кладовщик")), true);
        Client.until(() -> KnapsackTest.top() instanceof WarehouseWindow, "the depot");
        WarehouseWindow depot = (WarehouseWindow) KnapsackTest.top();
        assertEquals("Хранение игрока", depot.title);
        assertEquals(40, me.getSlots().getItems().length);
        long sword = me.getInventory().getItems()[0].id;

        for (int i = 0; i < 6 && !(depot.getFocus() instanceof ActionMenu
                && ((ActionMenu) depot.getFocus()).getItems()[0] == me.getInventory().getItems()[0]); i++) {
            KnapsackTest.keys(-2); // down past the depot rows to the bag
        }
        KnapsackTest.keys(-5, -5); // the sword: "В"
        Client.until(() -> me.getSlots().getItems()[0].id == sword && me.getInventory().getItems()[0].id == -1, "put");
        assertEquals(depot, KnapsackTest.top());

        ActionMenu bagMenu = (ActionMenu) depot.getFocus();
        while (depot.getFocus() == bagMenu) {
            KnapsackTest.keys(-1); // up to the depot
        }
        while (((ActionMenu) depot.getFocus()).getCursor() > 0) {
            KnapsackTest.keys(-1);
        }
        KnapsackTest.keys(-5, -5); // "Удалять"
        Client.until(() -> me.getSlots().getCount() == 0 && me.getInventory().getItems()[0].id == sword, "taken");
    }
}
