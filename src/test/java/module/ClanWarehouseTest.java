package module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ActionMenu;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Protocol;
import unnamed.WarehouseWindow;

/**
 * J27: a clan member's "Общественные отношения" lists "Клан склад" (clanWarehouse), which opens "Клан Склад" over
 * three storages; "В" puts a bag item into the shown storage, left/right switch the storage shown, and each storage
 * follows the server.
 */
public final class ClanWarehouseTest {

    /** Walks the focus of the depot down to the bag list. */
    static void toBag(WarehouseWindow depot, Hero me) throws Exception {
        for (int i = 0; i < 8 && !(depot.getFocus() instanceof ActionMenu
                && ((ActionMenu) depot.getFocus()).getItems()[0] == me.getInventory().getItems()[0]); i++) {
            KnapsackTest.keys(-2);
        }
    }

    @Test
    public void clanDepotPutAndSwitch() throws Exception {
        Client.enterWorld();
        Hero me0 = GameSession.getInstance().getPlayer();
        Client.until(() -> me0.getInventory().getCount() == 4, "the bag");
        GameControl.instance.send(Protocol.createGroup("Дубы"), false); // J38's step: a clan of one's own
        Client.until(() -> KnapsackTest.top() instanceof unnamed.AlertWindow, "the clan made");
        CharacterListTest.gameMenu("Настройки системы", "Список персов"); // the clan name comes with the hero record
        Client.until(() -> AccountFlowTest.screen() != null && "Список персонажей ".equals(AccountFlowTest.screen().title), "the list");
        AccountFlowTest.screen().setFocus(CharacterListTest.list());
        Client.key(-5);
        Client.until(Client::inWorld, "the world again");
        Hero me = GameSession.getInstance().getPlayer();
        Client.until(() -> me.getInventory().getCount() == 4, "the bag again");

        CharacterListTest.gameMenu("Общественные отношения", "Клан склад");
        Client.until(() -> KnapsackTest.top() instanceof WarehouseWindow, "the clan depot");
        WarehouseWindow depot = (WarehouseWindow) KnapsackTest.top();
        assertEquals("Клан Склад", depot.title);
        long sword = me.getInventory().getItems()[0].id;
        toBag(depot, me);
        KnapsackTest.keys(-5, -5); // the sword: "В" into storage 0
        Client.until(() -> me.getClanStorages()[0].getItems()[0].id == sword && me.getInventory().getItems()[0].id == -1, "put");
        assertEquals(sword, depot.itemMenu.getItems()[0].id);

        for (int i = 0; i < 8 && !(depot.getFocus() instanceof unnamed.ChoiceList); i++) {
            KnapsackTest.keys(-1); // up to the storage tabs
        }
        KnapsackTest.keys(-4); // right: "Склад II"
        assertEquals(1, depot.selectedSlot);
        long second = me.getInventory().getItems()[1].id;
        toBag(depot, me);
        KnapsackTest.keys(-4, -5, -5); // the next bag item: "В" into storage 1
        Client.until(() -> me.getClanStorages()[1].getItems()[0].id == second, "put into storage 1");
        assertEquals(second, depot.itemMenu.getItems()[0].id);
        assertEquals(sword, me.getClanStorages()[0].getItems()[0].id);
    }
}
