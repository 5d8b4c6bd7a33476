package module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ActionMenu;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Protocol;
import unnamed.WarehouseWindow;

/**
 * J27: the clan warehouse ("Клан склад" sends clanWarehouse; no menu lists the label) opens "Клан Склад" over three
 * storages; "В" puts a bag item into the shown storage (storage 0) and the storage follows the server.
 */
public final class ClanWarehouseTest {

    @Test
    public void clanDepotPut() throws Exception {
        Client.enterWorld();
        Hero me = GameSession.getInstance().getPlayer();
        Client.until(() -> me.getInventory().getCount() == 4, "the bag");
        GameControl.instance.send(Protocol.createGroup("Дубы"), false); // J38's step: a clan of one's own
        GameControl.instance.send(Protocol.clanWarehouse(), false); // what "Клан склад" sends
        Client.until(() -> KnapsackTest.top() instanceof WarehouseWindow, "the clan depot");
        WarehouseWindow depot = (WarehouseWindow) KnapsackTest.top();
        assertEquals("Клан Склад", depot.title);
        long sword = me.getInventory().getItems()[0].id;

        for (int i = 0; i < 8 && !(depot.getFocus() instanceof ActionMenu
                && ((ActionMenu) depot.getFocus()).getItems()[0] == me.getInventory().getItems()[0]); i++) {
            KnapsackTest.keys(-2); // down to the bag
        }
        KnapsackTest.keys(-5, -5); // the sword: "В" into storage 0
        Client.until(() -> me.getClanStorages()[0].getItems()[0].id == sword && me.getInventory().getItems()[0].id == -1, "put");
        assertEquals(sword, depot.itemMenu.getItems()[0].id);

    }
}
