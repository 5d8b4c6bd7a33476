/*
 * Drives the main menu's repair item end to end. It seeds two record stores, confirms that
 * cancelling the prompt keeps both, then confirms the wipe and checks the done message. Its OK
 * must end the program without a platform request.
 */
package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.RecordStorage;

/** J16: repair asks first ("Отменить" keeps the data), then wipes every local record store, says so, and its "Окей" ends the program. */
public final class RepairTest {

    @Test
    public void confirmWipesLocalDataAndOkEnds() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        MainMenu menu = (MainMenu) GameControl.instance.getCanvasScreen();
        LoginModule.saveSettings(true);
        RecordStorage.write("WorldMap", new byte[] { 1, 2, 3, 4 });
        // One store holds the saved settings and the other holds "WorldMap".
        assertEquals(2, RecordStore.listRecordStores().length);

        for (int i = 0; i < 4; i++) {
            Client.key(-2);
        }
        Client.key(-5);
        AlertWindow ask = (AlertWindow) MainMenuTest.get(menu, "overlay");
        assertTrue(ask.getText().startsWith("Ремонт, все ресурсы"));
        // -4 moves to the alert's other button, so the next FIRE picks "Отменить".
        Client.key(-4);
        Client.key(-5); // "Отменить" keeps everything
        assertNull(MainMenuTest.get(menu, "overlay"));
        // The pause lets any wipe started in the background finish before the stores are counted.
        Thread.sleep(500);
        assertEquals(2, RecordStore.listRecordStores().length);

        // The first FIRE reopens the prompt, and its default button "Окей" takes the second.
        Client.key(-5);
        Client.key(-5); // "Окей"
        Client.until(() -> ((AlertWindow) MainMenuTest.get(menu, "overlay")).getText().startsWith("Ремонт завершен"),
                "the repair done message");
        // MIDP's listRecordStores returns null when the suite owns no stores.
        assertNull(RecordStore.listRecordStores());
        assertFalse(Client.destroyed());

        Client.key(-5); // "Окей" ends the program
        Client.until(Client::destroyed, "notifyDestroyed");
        assertNull(Client.platformRequest);
    }
}
