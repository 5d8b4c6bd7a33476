package module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.RecordStorage;
import unnamed.SettingsWindow;
import unnamed.SoundPlayer;

/**
 * J15: settings from the main menu, a value changed on each tab, -6 saves record 1 (which the next start reads with
 * loadSettings), -7 leaves values and record as they were.
 */
public final class SettingsTest {

    @Test
    public void bothTabsSaveToRecord1AndCancelKeepsIt() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        MainMenu menu = (MainMenu) GameControl.instance.getCanvasScreen();
        GameSession s = GameSession.getInstance();
        assertNull(RecordStorage.load(1));

        Client.key(-2);
        Client.key(-2);
        Client.key(-2);
        s.showNames = false; // "Линия будет строки" shows "Близко" and is saved so
        open(menu);
        Client.key(-2); // music
        Client.key(-4);
        assertFalse(SoundPlayer.enabled); // applied at once
        Client.key(-2); // text mode
        Client.key(-4);
        Client.key(-1);
        Client.key(-1); // up to the tab bar
        Client.key(-4); // second tab
        Client.key(-2); // skill effects
        Client.key(-2); // map animation
        Client.key(-2); // network traffic: speed 4 -> 1
        Client.key(-4);
        Client.key(-6);
        assertNull(MainMenuTest.get(menu, "overlay"));
        assertFalse(s.soundEnabled);
        assertEquals(1, s.speed);
        byte[] saved = RecordStorage.load(1);

        // The next start reads record 1 back.
        s.soundEnabled = true;
        s.speed = 4;
        s.showNames = true;
        LoginModule.loadSettings();
        assertFalse(s.soundEnabled);
        assertEquals(1, s.speed);
        assertFalse(s.showNames);

        // -7 cancels: nothing changes, nothing is written.
        open(menu);
        Client.key(-2);
        Client.key(-2);
        Client.key(-4);
        Client.key(-7);
        assertNull(MainMenuTest.get(menu, "overlay"));
        assertFalse(s.soundEnabled);
        assertArrayEquals(saved, RecordStorage.load(1));
    }

    /** FIRE on the selected item 3 opens the settings window. */
    private static SettingsWindow open(MainMenu menu) throws Exception {
        Client.key(-5);
        Object o = MainMenuTest.get(menu, "overlay");
        assertTrue(o instanceof SettingsWindow);
        return (SettingsWindow) o;
    }
}
