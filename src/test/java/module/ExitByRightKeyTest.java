package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** J18: the right soft key on the exit screen ends the program at once, without asking the platform for a URL. */
public final class ExitByRightKeyTest {

    @Test
    public void rightSoftKeyEndsWithoutUrl() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        Client.key(-1);
        Client.key(-5);
        assertEquals(3, ExitTest.state());
        Client.key(-7);
        Client.until(Client::destroyed, "notifyDestroyed");
        assertNull(GameControl.instance.pendingUrl);
        assertNull(Client.platformRequest);
    }
}
