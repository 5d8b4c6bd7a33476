package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Vector;

import org.junit.Test;

import unnamed.AlertWindow;

/**
 * J05: the gateway link fails, so the loader asks the fixed failover address for a new gateway. That fetch is
 * intercepted in this JVM (no network traffic to that host): it fails at once, and the failure is reported with its
 * message on the main menu.
 */
public final class GatewayFailoverTest {

    @Test
    public void networkErrorFetchesFailoverAndReportsItsFailure() throws Exception {
        Vector<String> fetched = new Vector<>();
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                fetched.add(u.toString());
                throw new IOException("no route (test)");
            }
        });
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort(); // nothing listens there once closed
        }
        Client.start(port);
        Client.until(() -> GameControl.instance.getBattleListener() instanceof MainMenu, "the main menu");
        MainMenu menu = (MainMenu) GameControl.instance.getBattleListener();
        Client.screenshot();
        Client.key(-5);
        Client.until(() -> !fetched.isEmpty(), "the failover fetch");
        assertEquals("http://gateway.example/gameinfo.jsp?gateway=shwap", fetched.get(0));
        Client.until(() -> AccountFlowTest.get(menu, "overlay") instanceof AlertWindow, "the error on the main menu");
        String text = ((AlertWindow) AccountFlowTest.get(menu, "overlay")).getText();
        assertTrue(text, text.contains("Неспособность получить адрес шлюза:") && text.contains("no route (test)"));
        assertEquals(1, fetched.size());
    }
}
