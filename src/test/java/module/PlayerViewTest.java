package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.PlayerInfoWindow;
import unnamed.Protocol;

/**
 * J44, another player: "Просмотр инфы" (PlayerMenu's viewInfo) makes the server's handleSelectedUnit open that player's
 * info; J20/J21: when that player logs off, it leaves the map.
 */
public final class PlayerViewTest {

    @Test
    public void otherPlayersInfo() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Peer peer = new Peer(srv.getPort(), "viewee1", "Соседка");
        Client.until(() -> GameSession.getInstance().getPlayer().getInventory().getCount() == 4, "the bag");
        GameControl.instance.send(Protocol.viewInfo(peer.id), false); // what PlayerMenu's "Просмотр инфы" sends
        Client.until(() -> KnapsackTest.top() instanceof PlayerInfoWindow, "the other's info");
        PlayerInfoWindow info = (PlayerInfoWindow) KnapsackTest.top();
        assertEquals(peer.id, info.getCharacter().getId());
        assertEquals("Соседка", info.getCharacter().getName());
        assertTrue("its stats", info.getCharacter().getTraumaLow() > 0); // the page's values, as its own page has them
        // J20/J21: the neighbour who logs off is gone from the map (no longer a target).
        Client.until(() -> GameSession.getInstance().getEnemies().contains(peer.id), "the neighbour on the map");
        peer.close();
        Client.until(() -> !GameSession.getInstance().getEnemies().contains(peer.id), "the neighbour gone");
    }
}
