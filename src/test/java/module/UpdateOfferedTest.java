package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.Button;
import unnamed.Component;
import unnamed.ComponentGroup;
import unnamed.Protocol;

/**
 * J04, update offered: the stand-in serves 1.34 but still lets 1.33 play, so the gateway answers status 2 and the
 * loader offers "Прямая Игры" / "Начало обновления"; playing on loads the patch the fresh store got with the offer and
 * goes on to the account screen.
 */
public final class UpdateOfferedTest {

    @Test
    public void statusTwoOffersPlayOrUpdateAndPlaysOn() throws Exception {
        stub.GameServer server = new stub.GameServer(0, "1.34", new String[] {"1.33"});
        Thread t = new Thread(server, "stub");
        t.setDaemon(true);
        t.start();
        AlertWindow offer = toUpdateDialog(server.getPort());
        assertEquals(List.of("Прямая Игры", "Начало обновления"), labels(offer));
        // FIRE held on "Прямая Игры": the loader's key repeat releases the held key, which presses the button.
        for (Object o : (Vector<?>) AccountFlowTest.get(offer, "children")) {
            if (o instanceof Button && "Прямая Игры".equals(AccountFlowTest.get(o, "text"))) {
                offer.setFocus((Button) o);
            }
        }
        Client.display().keyPressed(-5);
        Client.display().keyRepeated(-5);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule, "the account screen");
        Client.display().keyReleased(-5);
        assertNull(GameControl.instance.pendingUrl);
        assertEquals("1.34", GameLoader.latestVersion);
        assertEquals(0, Client.sent(server, Protocol.REQ_LOGIN).size());
        assertNotNull("the patch is stored", unnamed.RecordStorage.instance.getRecord(0));
    }

    /** Boots the client against the port, takes main menu item 0 and waits for the loader's update dialog. */
    static AlertWindow toUpdateDialog(int port) throws Exception {
        Client.start(port);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof SplashScreen, "the splash");
        Client.key(-7);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        Client.screenshot();
        Client.key(-5);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof GameLoader
                && AccountFlowTest.get(GameControl.instance.getCanvasScreen(), "currentScreen") instanceof AlertWindow,
                "the update dialog");
        return (AlertWindow) AccountFlowTest.get(GameControl.instance.getCanvasScreen(), "currentScreen");
    }

    static List<String> labels(Component c) throws Exception {
        List<String> out = new ArrayList<>();
        if (c instanceof Button) {
            out.add((String) AccountFlowTest.get(c, "text"));
        } else if (c instanceof ComponentGroup) {
            for (Object o : (Vector<?>) AccountFlowTest.get(c, "children")) {
                out.addAll(labels((Component) o));
            }
        }
        return out;
    }

    /** Focuses the dialog's button with the label and presses FIRE. */
    static void press(AlertWindow w, String label) throws Exception {
        for (Object o : (Vector<?>) AccountFlowTest.get(w, "children")) {
            if (o instanceof Button && label.equals(AccountFlowTest.get(o, "text"))) {
                w.setFocus((Button) o);
            }
        }
        Client.screenshot();
        Client.key(-5);
    }
}
