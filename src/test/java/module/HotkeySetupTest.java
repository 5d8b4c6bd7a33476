package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.GameSession;
import unnamed.Message;
import unnamed.RecordStorage;
import unnamed.SlotEntry;
import unnamed.Protocol;
import unnamed.SlotBank;
import unnamed.SlotItem;

/**
 * J43: Главное меню > "Настройки системы" > "На кнопки"; on cell 1 "Настройка функции" > "Быстрый Пика" and on cell
 * 2 "Переключение целей" > "Враждебные цели" are kept (the other cells too), "Отключенное" empties cell 1 again;
 * on cell 3 "Набор реквизита" opens the backpack and "Создать" on the life potion binds it (saved in the store "slots");
 * after closing, key 2 runs its action (a hostile target is picked) and key 3 uses the potion (REQ_EQUIP op 2); the
 * arrow toggle puts the arrows on the second row, which keys 1-8 then run (key 4 walks left).
 * A restart is stood in for by a fresh bank and item database plus "Войти снова": the world entry restores the cells,
 * an action bound last (cell 1 again) too.
 */
public final class HotkeySetupTest {

    @Test
    public void assignActionsAndUseThem() throws Exception {
        stub.GameServer server = Client.enterWorld();
        SlotItem[] slots = SlotBank.instance.getSlots();
        openHotkeys();
        keys(-5, -2, -2, -5, -2, -2, -2, -2, -2, -5);
        Client.until(() -> slots[0] instanceof ActionItem && ((ActionItem) slots[0]).getActionId() == 12, "quick pick-up in cell 1");
        keys(-4, -5, -2, -2, -2, -5, -2, -2, -2, -5);
        Client.until(() -> slots[1] instanceof ActionItem && ((ActionItem) slots[1]).getActionId() == 14, "hostile targets in cell 2");
        assertEquals(12, ((ActionItem) slots[0]).getActionId());
        keys(-3, -5, -2, -2, -2, -2, -5);
        Client.until(() -> slots[0] == SlotItem.EMPTY, "cell 1 emptied");
        assertEquals(14, ((ActionItem) slots[1]).getActionId());

        keys(-4, -4, -5, -2, -5, -4, -4, -5, -5);
        Client.until(() -> slots[2] instanceof SlotEntry && "Зелье жизни".equals(slots[2].toString()), "the potion in cell 3");
        SlotEntry potion = (SlotEntry) slots[2];
        assertNotNull(RecordStorage.read("slots"));
        Client.key(-7);
        Client.until(() -> CombatTest.top() == null, "the window closed");
        CombatTest.awaitWolves();
        Client.key(50);
        Client.until(() -> Client.sent(server, Protocol.REQ_TARGET).size() == 1, "a target picked by key 2");
        assertTrue(Client.sent(server, Protocol.REQ_QUICK_PICKUP).isEmpty());
        Client.key(51);
        Client.until(() -> Client.sent(server, Protocol.REQ_EQUIP).size() == 1, "the potion used by key 3");
        Message use = Client.sent(server, Protocol.REQ_EQUIP).get(0);
        assertEquals(2, use.readByte());
        assertEquals(potion.getId(), use.readLong());

        // "Откройте цифровой кнопку со стрелкой" puts the arrows on the second row, which keys 1-8 then run: key 4
        // walks left. Cell 1 gets "Быстрый Пика" again first, an action bound after the potion's save.
        openHotkeys();
        keys(-5, -2, -2, -5, -2, -2, -2, -2, -2, -5);
        Client.until(() -> slots[0] instanceof ActionItem, "quick pick-up in cell 1 again");
        unnamed.Window w = CombatTest.top();
        for (int i = 0; i < w.getChildCount(); i++) {
            if (w.getChild(i) instanceof unnamed.CheckBox) {
                w.setFocus(w.getChild(i));
            }
        }
        Client.key(-5);
        Client.until(() -> slots[11] instanceof ActionItem && SlotBank.instance.getPage() == 1, "the arrows on");
        Client.key(-7);
        Client.until(() -> CombatTest.top() == null, "the window closed");
        int x = GameSession.getInstance().getPlayer().getX();
        NpcTasksTest.walk(52, () -> GameSession.getInstance().getPlayer().getX() < x);

        // The program started again keeps only its record stores: a fresh bank and item database, then the
        // world entry ("Настройки системы" > "Войти снова") brings the saved cells back.
        SlotBank.instance = new SlotBank();
        unnamed.Database.instance.clear();
        CharacterListTest.gameMenu("Настройки системы", "Войти снова");
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule && "Войти".equals(AccountFlowTest.screen().title), "the login form");
        AccountFlowTest.press("Войти");
        Client.until(() -> "Пожалуйста, выберите сервер".equals(AccountFlowTest.screen().title), "the server list");
        Client.key(-1);
        Client.key(-5);
        Client.until(() -> "Список персонажей ".equals(AccountFlowTest.screen().title), "the character list");
        AccountFlowTest.screen().setFocus(CharacterListTest.list());
        Client.key(-5);
        Client.until(() -> SlotBank.instance.getSlots()[2] instanceof SlotEntry, "the saved cells back");
        assertEquals(12, ((ActionItem) SlotBank.instance.getSlots()[0]).getActionId());
        assertEquals(14, ((ActionItem) SlotBank.instance.getSlots()[1]).getActionId());
        assertEquals(potion.getId(), ((SlotEntry) SlotBank.instance.getSlots()[2]).getId());
    }

    private static void keys(int... codes) throws InterruptedException {
        for (int k : codes) {
            Client.key(k);
        }
    }

    /** Главное меню > "Настройки системы" > "На кнопки". */
    private static void openHotkeys() throws Exception {
        Client.key(-6);
        for (int i = 0; i < 9; i++) {
            Client.key(-2);
        }
        Client.key(-5);
        Client.key(-5);
        Client.until(() -> CombatTest.top() != null && "На кнопки".equals(CombatTest.top().title), "the hotkey window");
    }
}
