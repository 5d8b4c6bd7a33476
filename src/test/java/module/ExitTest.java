package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * J18: "exit" shows the exit screen; its left soft key asks the platform for the jump URL (MicroEmulator refuses)
 * and then ends the program.
 */
public final class ExitTest {

    @Test
    public void leftSoftKeyAsksForJumpUrlThenEnds() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        Client.key(-1); // item 0 wraps to item 6
        Client.key(-5);
        assertEquals(3, ExitTest.state());
        assertNull(GameControl.instance.getCanvasScreen());

        Client.key(-6);
        Client.until(() -> Client.platformRequest != null, "the platform request");
        assertEquals("http://ql.studio.example/jump.jsp?ch=" + GameControl.channel, Client.platformRequest);
        assertFalse(Client.destroyed());
        Client.until(Client::destroyed, "notifyDestroyed");
    }

    /** The canvas state: 3 is the exit screen, 2 ends the run loop. */
    static int state() throws Exception {
        return ((Byte) MainMenuTest.get(GameControl.instance, "state")).intValue();
    }
}
