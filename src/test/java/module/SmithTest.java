package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.ActionMenu;
import unnamed.AlertWindow;
import unnamed.Button;
import unnamed.CraftWindow;
import unnamed.Database;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.ListCell;
import unnamed.Protocol;
import unnamed.RestoreWindow;
import unnamed.SlotBank;
import unnamed.SynthesisWindow;

/**
 * J48/J49 at the smith, who stands on the square where a hero beside him picks him (talking sends what FIRE on the
 * NPC sends; the server answers with its windows):
 * "Синтез" opens "Синтез окно", whose picked materials and "Официальный синтез" make a drill from three stones;
 * "Синтез оборудования" opens "Синтез оборудование", refused without materials, else the sword becomes a steel one;
 * "Восстановление оборудования" opens the restore window, whose restore costs gold and updates the entry in place.
 */
public final class SmithTest {

    static Hero me;
    static stub.GameServer srv;

    /** The bag index of the first item of this name, or -1. */
    static int cell(String name) {
        ListCell[] cells = me.getInventory().getItems();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].id != -1 && Database.instance.find(cells[i].id) != null
                    && Database.instance.find(cells[i].id).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Talks to the smith and fires the choice at this button index. */
    static void talk(int smith, int choice) throws Exception {
        GameControl.instance.send(Protocol.buildStatus(smith), true);
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow && "Кузнец".equals(((AlertWindow) KnapsackTest.top()).getText()), "the smith's choices");
        for (int i = 0; i < 6 && !(KnapsackTest.top().getFocus() instanceof Button
                && ((Button) KnapsackTest.top().getFocus()).getCommand() == choice); i++) {
            Client.key(-4);
        }
        Client.key(-5);
    }

    /** Walks the focus of the window to the component the check picks. */
    static void focus(int key, Client.Check there) throws Exception {
        for (int i = 0; i < 10 && !there.ok(); i++) {
            Client.key(key);
        }
        assertTrue("focus reached", there.ok());
    }

    @Test
    public void craftSynthesizeRestore() throws Exception {
        srv = Client.enterWorld();
        me = GameSession.getInstance().getPlayer();
        Client.until(() -> me.getInventory().getCount() == 4 && cell("Зелье жизни") == 2, "the bag");
        int smith = WarehouseTest.npc("Кузнец");
        // He stands on the square: beside him, "Выбранный NPC" (key 1) picks him.
        Object hero = ResurrectionTest.serverPlayer(srv);
        unnamed.Sprite at = GameSession.getInstance().getPickups().find(smith) != null ? GameSession.getInstance().getPickups().find(smith)
                : GameSession.getInstance().getObstacles().find(smith);
        int x = at.getX() - 16, y = at.getY();
        ResurrectionTest.game(srv, "moveTo", srv, ResurrectionTest.field(hero, "session").get(hero), hero, 1, x, y);
        Client.until(() -> me.getX() == x && me.getY() == y && Client.inWorld(), "the hero beside the smith");
        SlotBank.instance.getSlots()[0] = new ActionItem(11);
        for (int i = 0; i < 6 && (me.getTarget() == null || me.getTarget().getId() != smith); i++) {
            Client.key(49);
            Thread.sleep(300);
        }
        assertEquals("the smith picked", smith, me.getTarget() == null ? 0 : me.getTarget().getId());
        GameControl.instance.send(Protocol.buyItem("Магазин", 7, 5), false); // five strengthening stones
        Client.until(() -> cell("Камень укрепления") == 4 && me.getInventory().getItems()[4].count == 5, "the stones");
        if (cell("Меч новичка") < 0) {
            GameControl.instance.send(Protocol.buyItem("Магазин", 2, 1), false); // a mage starts with a staff: a sword to rework
            Client.until(() -> cell("Меч новичка") >= 0, "the sword");
        }

        // J48 craft: "Синтез" opens the craft window for materials.
        talk(smith, 0);
        Client.until(() -> KnapsackTest.top() instanceof CraftWindow, "the craft window");
        CraftWindow craft = (CraftWindow) KnapsackTest.top();
        assertEquals("Синтез окно", craft.title);
        focus(-2, () -> craft.getFocus() instanceof ActionMenu);
        ActionMenu bag = (ActionMenu) craft.getFocus();
        focus(-4, () -> bag.getCursor() == 2);
        KnapsackTest.keys(-5, -5); // the potion: "Выбирать" is refused, the item is no material
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow && ((AlertWindow) KnapsackTest.top()).getText().equals("Тип ошибки"), "refused");
        KnapsackTest.keys(-5, -7); // the alert, then the item's menu closed
        Client.until(() -> KnapsackTest.top() == craft, "back");
        assertTrue(Client.sent(srv, Protocol.REQ_CRAFT_MATERIAL).isEmpty());
        focus(-4, () -> bag.getCursor() == 4);
        KnapsackTest.keys(-5, -5); // a stone: the server answers with the product, slots, cost
        Client.until(() -> craft.maxSlots == 3 && craft.requiredAmount == 30, "the recipe");
        KnapsackTest.keys(-5, -5, -7); // the item's menu stays open: two more stones, then closed
        int gold = ShopTest.money();
        focus(-1, () -> craft.getFocus() instanceof Button);
        Client.key(-5); // "Официальный синтез"
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow
                && ((AlertWindow) KnapsackTest.top()).getText().equals("Поздравляем Вас с успешным синтеза"), "the craft's result");
        Client.until(() -> cell("Сверло") >= 0 && me.getInventory().getItems()[4].count == 2 && ShopTest.money() == gold - 30, "a drill from three stones");
        PlayingModule.instance.clearScreen();

        // J48 equipment synthesis: without ore the button is refused on the client.
        talk(smith, 1);
        Client.until(() -> KnapsackTest.top() instanceof SynthesisWindow, "the synthesis window");
        assertEquals("Синтез оборудование", KnapsackTest.top().title);
        Client.key(-6);
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow && ((AlertWindow) KnapsackTest.top()).getText().equals("Материал дефицит"), "no materials");
        assertTrue(Client.sent(srv, Protocol.REQ_SYNTHESIZE_EQUIPMENT).isEmpty());
        PlayingModule.instance.clearScreen();
        GameControl.instance.send(Protocol.buyItem("Магазин", 9, 5), false); // five ore
        Client.until(() -> cell("Железная руда") >= 0, "the ore");
        talk(smith, 1);
        Client.until(() -> KnapsackTest.top() instanceof SynthesisWindow, "the synthesis window again");
        Client.key(-6);
        Client.until(() -> KnapsackTest.top() instanceof AlertWindow
                && ((AlertWindow) KnapsackTest.top()).getText().equals("Поздравляем Вас с успешным синтеза"), "the synthesis result");
        assertTrue(PlayingModule.instance.findScreen("Синтез оборудование") == null);
        Client.until(() -> cell("Стальной меч") >= 0 && cell("Меч новичка") == -1 && cell("Железная руда") == -1, "the steel sword");
        PlayingModule.instance.clearScreen();

        // J49 restore: the entry of the first piece of equipment; restoring costs 50 gold and updates it in place.
        talk(smith, 2);
        Client.until(() -> KnapsackTest.top() instanceof RestoreWindow, "the restore window");
        RestoreWindow restore = (RestoreWindow) KnapsackTest.top();
        assertEquals("Восстановление оборудования", restore.title);
        int before = ShopTest.money();
        Client.key(-6); // "Восстановить"
        Client.until(() -> ShopTest.money() == before - 50, "the restore paid");
        assertEquals(restore, KnapsackTest.top());
        assertEquals(me.getInventory().getItems()[0].id, Client.sent(srv, Protocol.REQ_RESTORE).get(0).readLong());
    }
}
