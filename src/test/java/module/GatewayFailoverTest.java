package module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.RecordStorage;

/**
 * J05: the gateway link fails, so the loader asks the fixed failover address for a new gateway, through the JVM's HTTP
 * proxy setting as start.sh sets it. With nothing at the proxy the failure shows on the main menu; with the proxy at
 * the stand-in, its answer (its own address) is written to records 6/7 and the client connects there.
 */
public final class GatewayFailoverTest {

    @Test
    public void networkErrorLooksUpANewGatewayAndConnects() throws Exception {
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort(); // nothing listens there once closed
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + dead);
        Client.start(dead);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        MainMenu menu = (MainMenu) GameControl.instance.getCanvasScreen();
        Client.screenshot();
        Client.key(-5);
        Client.until(() -> AccountFlowTest.get(menu, "overlay") instanceof AlertWindow, "the error on the main menu");
        String text = ((AlertWindow) AccountFlowTest.get(menu, "overlay")).getText();
        assertTrue(text, text.contains("Неспособность получить адрес шлюза:"));

        stub.GameServer server = new stub.GameServer(0);
        Thread t = new Thread(server, "stub");
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyPort", "" + server.getPort());
        AccountFlowTest.key(-5);
        Client.until(() -> AccountFlowTest.get(menu, "overlay") == null, "the error closed");
        AccountFlowTest.key(-5);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule, "the account screen");
        byte[][] records = RecordStorage.readRecords(new int[] {6, 7});
        assertEquals("socket://127.0.0.1:" + server.getPort(), new String(records[0]));
        assertArrayEquals(new byte[] {0x5a, 0x4c}, records[1]);
    }
}
