package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import unnamed.AlertWindow;

/**
 * J04, update forced: the stand-in serves 1.34 and lets no older version play, so the gateway answers status 1 and
 * the loader offers only "Начало обновления"; it stores the update URL, the program ends, and PlatformLauncher asks
 * the platform to open the URL after 5 s and destroys the MIDlet 5 s later.
 */
public final class UpdateForcedTest {

    @Test
    public void forcedUpdateOpensUrlThenEnds() throws Exception {
        stub.GameServer server = new stub.GameServer(0, "1.34", new String[] {"1.32"});
        Thread t = new Thread(server, "stub");
        t.setDaemon(true);
        t.start();
        AlertWindow forced = UpdateOfferedTest.toUpdateDialog(server.getPort());
        assertEquals(List.of("Начало обновления"), UpdateOfferedTest.labels(forced));
        long pressed = System.currentTimeMillis();
        UpdateOfferedTest.press(forced, "Начало обновления");
        String url = "http://127.0.0.1:" + server.getPort() + "/update";
        assertEquals(url, GameControl.instance.pendingUrl);
        Thread.sleep(4000);
        assertNull(Client.platformRequest);
        assertFalse(Client.destroyed());
        Client.until(() -> Client.platformRequest != null, "the platform request");
        assertEquals(url, Client.platformRequest);
        Client.until(Client::destroyed, "the MIDlet destroyed");
        assertTrue(System.currentTimeMillis() - pressed >= 9500);
    }
}
