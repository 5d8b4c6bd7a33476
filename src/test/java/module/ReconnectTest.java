package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.Layer;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.Window;

/**
 * J59: a link silent for 60 s is given up: "Плохая сеть…", a new link logs in again and the server's reconnect
 * notice shows while the map is entered again; a kick shows the server's text, which the link dropped right after
 * it does not replace, and its OK goes back to the login screen.
 */
public final class ReconnectTest {

    @Test
    public void deadLinkReconnectsKickAndLostLinkShow() throws Exception {
        stub.GameServer s = Client.enterWorld();
        int id = GameSession.getInstance().getPlayer().getId();
        Layer old = GameControl.instance.getGameLayer();
        s.mute();
        Thread.sleep(500); // frames already on the way arrive first
        java.lang.reflect.Field f = Layer.class.getDeclaredField("lastReceived");
        f.setAccessible(true);
        f.setLong(old, System.currentTimeMillis() - 61000);
        waitAlert("Плохая сеть");
        Client.until(() -> !Client.sent(s, Protocol.REQ_RELOGIN).isEmpty(), "a login on a new link");
        assertTrue(GameControl.instance.getGameLayer() != old);
        Message login = Client.sent(s, Protocol.REQ_RELOGIN).get(0);
        assertEquals(LoginModule.login, login.readString());
        assertEquals(LoginModule.password, login.readString());
        assertEquals(id, login.readInt());
        waitAlert("Связь восстановлена");
        Client.until(() -> Client.sent(s, Protocol.REQ_ENTER_MAP_DONE).size() == 2 && Client.inWorld(), "entered again");
        assertTrue(WalkTest.top() == null);

        // A kick shows the server's text; the link dropped right after it does not replace it; its OK leaves the game.
        s.push(new Message(Protocol.RES_DISCONNECT).writeByte(1).writeString("Вход с другого устройства"));
        s.stop();
        Client.until(() -> alert() != null && alert().getText().equals("Вход с другого устройства"), "the kick");
        Thread.sleep(1000);
        assertEquals("Вход с другого устройства", alert().getText());
        Client.key(-5);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule, "the login screen");
    }

    /** Polls fast for an alert whose text starts so (it may stand only until the next reply is handled). */
    private static void waitAlert(String start) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (alert() == null || !alert().getText().startsWith(start)) {
            assertTrue(start, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private static AlertWindow alert() throws Exception {
        Window w = WalkTest.top();
        w = w == null || w.getTopDialog() == null ? w : w.getTopDialog();
        return w instanceof AlertWindow ? (AlertWindow) w : null;
    }
}
