package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Icons;
import unnamed.SettingsWindow;
import unnamed.Window;

/**
 * J02: the arrows move the main menu selection and wrap, FIRE opens the item (not before the icons are loaded), a
 * drag steps and a tap opens a row, and item 2 is drawn from row 7 of the strip while no login is stored. The blank strips are swapped for ones whose rows have their own colours, so the
 * screenshot tells which rows are drawn and which one is selected.
 */
public final class MainMenuTest {

    private static final int NORMAL = 0x135700, SELECTED = 0x246800;

    @Test
    public void arrowsWrapFireOpensAndItem2FollowsStoredLogin() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        MainMenu menu = (MainMenu) GameControl.instance.getCanvasScreen();
        set(menu, "menuStrip", strip(NORMAL));
        set(menu, "selectedStrip", strip(SELECTED));

        // No login stored: item 0 is selected and item 2 shows row 7.
        assertEquals(0, selectedRow());
        assertTrue(drawn(7));
        assertFalse(drawn(2));

        Client.key(-1);
        assertEquals(6, selectedRow());
        Client.key(-4);
        assertEquals(0, selectedRow());
        Client.key(-3);
        assertEquals(6, selectedRow());
        Client.key(-2);
        Client.key(-2);
        Client.key(-2);
        Client.key(-2);
        assertEquals(3, selectedRow());

        Client.key(-5);
        assertTrue(get(menu, "overlay") instanceof SettingsWindow);
        Client.key(-7);
        assertNull(get(menu, "overlay"));
        assertTrue(GameControl.instance.getCanvasScreen() == menu);

        // FIRE does nothing until the icons are loaded.
        Icons.enabled = false;
        Client.key(-5);
        assertNull(get(menu, "overlay"));
        Icons.enabled = true;

        // Touch: a drag of one row steps down, a tap on a row opens that item (5, the help).
        int top = (Integer) get(menu, "menuTop"), itemHeight = (Integer) get(menu, "itemHeight");
        pointer(0, 120, 20);
        pointer(2, 120, 20 + itemHeight);
        pointer(1, 120, 20 + itemHeight);
        assertEquals(4, selectedRow());
        pointer(0, 120, top + 5 * itemHeight + itemHeight / 2);
        pointer(1, 120, top + 5 * itemHeight + itemHeight / 2);
        assertTrue(((Window) get(menu, "overlay")).title.equals("Game Help"));
        Client.key(-7);

        LoginModule.login = "stored1";
        assertTrue(drawn(2));
        assertFalse(drawn(7));
    }

    /** Pointer event 0 pressed, 1 released, 2 dragged; the emulator delivers it on its event thread. */
    private static void pointer(int kind, int x, int y) throws InterruptedException {
        if (kind == 0) {
            Client.display().pointerPressed(x, y);
        } else if (kind == 1) {
            Client.display().pointerReleased(x, y);
        } else {
            Client.display().pointerDragged(x, y);
        }
        Thread.sleep(100);
    }

    /** A 96x128 strip of 8 rows, row r filled with base+r. */
    private static Image strip(int base) {
        Image img = Image.createImage(96, 128);
        Graphics g = img.getGraphics();
        for (int r = 0; r < 8; r++) {
            g.setColor(base + r);
            g.fillRect(0, r * 16, 96, 16);
        }
        return img;
    }

    private static int[] pixels() {
        int[] px = new int[240 * 320];
        Client.screenshot().getRGB(px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    private static boolean drawn(int row) {
        for (int p : pixels()) {
            if ((p & 0xffffff) == NORMAL + row || (p & 0xffffff) == SELECTED + row) {
                return true;
            }
        }
        return false;
    }

    private static int selectedRow() {
        for (int p : pixels()) {
            if ((p & 0xffff00) == SELECTED) {
                return p & 0xff;
            }
        }
        return -1;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
