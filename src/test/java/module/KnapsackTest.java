package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import unnamed.ActionMenu;
import unnamed.AlertWindow;
import unnamed.Database;
import unnamed.DetailCache;
import unnamed.ItemTemplate;
import unnamed.UsableItem;
import unnamed.GameSession;
import unnamed.Inventory;
import unnamed.ItemSlot;
import unnamed.KnapsackWindow;
import unnamed.MaterialItem;
import unnamed.SlotBank;
import unnamed.SlotEntry;
import unnamed.Window;

/**
 * J24: the backpack from the game's main menu shows the bag the server keeps; equip, use, "На кнопки", drop with
 * confirm, sort and unequip each change the server's state and the client's cells follow.
 */
public final class KnapsackTest {

    static Window top() {
        Window w = PlayingModule.getCurrentScreen(PlayingModule.instance);
        while (w != null && w.getDialog() != null) {
            w = w.getDialog();
        }
        return w;
    }

    static Inventory bag() {
        return GameSession.getInstance().getPlayer().getInventory();
    }

    static void keys(int... codes) throws InterruptedException {
        for (int c : codes) {
            Client.key(c);
        }
    }

    @Test
    public void backpackEquipUseHotkeyDropSortUnequip() throws Exception {
        Client.enterWorld();
        Client.until(() -> bag().getCount() == 4 && Database.instance.find(bag().getItems()[0].id) != null, "bag and details");
        keys(-6, -2, -5);
        Client.until(() -> top() instanceof KnapsackWindow, "the backpack");
        KnapsackWindow win = (KnapsackWindow) top();
        assertEquals("Рюкзак(4/30)", win.title);
        // All 30 cells (22 px, 2 apart) on the screen in the grid's box, and no HUD bar over the window's title.
        ActionMenu grid = (ActionMenu) win.getFocus();
        int cols = (grid.getWidth() + 2) / 24;
        assertTrue("the grid on the screen", grid.getX() >= 0 && grid.getX() + grid.getWidth() <= 240
                && (30 + cols - 1) / cols * 24 <= grid.getHeight() + 2 && grid.getY() + grid.getHeight() <= win.getHeight());
        int[] bar = new int[80];
        Client.screenshot().getRGB(bar, 0, 80, 2, Font.getDefaultFont().getHeight() + 3, 80, 1);
        assertFalse("no hp bar over the window", java.util.Arrays.stream(bar).anyMatch(c -> (c & 0xffffff) == 0xcc2222));
        long sword = bag().getItems()[0].id;
        assertTrue(Database.instance.find(sword) instanceof MaterialItem);

        keys(-5, -5); // the sword: "Одеть"
        Client.until(() -> bag().getItems()[0].id == -1 && bag().getItem((byte) 0, (byte) 0) != null, "the sword worn");
        assertEquals(sword, bag().getItem((byte) 0, (byte) 0).getId());

        keys(-4, -4, -5, -5); // potion x5: "Использовать"
        Client.until(() -> bag().getItems()[2].count == 4, "a potion used");
        ItemTemplate potion = Database.instance.find(bag().getItems()[2].id);
        assertTrue(potion instanceof UsableItem && DetailCache.cache.containsKey(potion));

        keys(-2, -2, -5); // the menu stays open after a use of a stack: "Инфа"
        Client.until(() -> top() instanceof AlertWindow, "the info");
        assertTrue(((AlertWindow) top()).getText().startsWith("Зелье жизни"));
        keys(-5, -7);
        Client.until(() -> top() == win, "the info and the menu closed");

        keys(-5, -2, -5, -5); // "На кнопки" -> "Кнопка 1"
        Client.until(() -> SlotBank.instance.getSlots()[0] instanceof SlotEntry, "the potion on key 1");

        keys(-4, -5, -2, -2, -2, -5); // mana x3: "Выкинуть"
        Client.until(() -> top() != win, "the confirm");
        keys(-4, -5); // "Окей"
        Client.until(() -> bag().getItems()[3].id == -1, "mana dropped");

        keys(-5, -2, -2, -5); // empty cell: "Упорядковать"
        Client.until(() -> bag().getItems()[0].id != -1 && bag().getCount() == 2, "sorted");

        keys(-1, -1, -1, -1, -3, -3); // up from the bag to the worn slots' top row, left to the first
        assertEquals(0, ((ItemSlot) win.getFocus()).index);
        int worn = GameSession.getInstance().getPlayer().getMaxHp();
        keys(-5, -5); // "Снять"
        Client.until(() -> bag().getItem((byte) 0, (byte) 0) == null && bag().getCount() == 3, "the sword off");
        Client.until(() -> GameSession.getInstance().getPlayer().getMaxHp() < worn, "the bars without the sword");
    }
}
