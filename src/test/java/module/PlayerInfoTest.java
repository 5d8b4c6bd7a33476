package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.PlayerInfoWindow;
import unnamed.Protocol;

/** J44: "Информация персонажа" > "Статус персонажа" asks for status and info and opens the own character's window. */
public final class PlayerInfoTest {

    @Test
    public void ownCharacterInfoFromMainMenu() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Client.until(() -> GameSession.getInstance().getPlayer().getInventory().getCount() == 4, "the bag");
        KnapsackTest.keys(-6, -2, -2, -5, -5); // "Информация персонажа" > "Статус персонажа"
        Client.until(() -> KnapsackTest.top() instanceof PlayerInfoWindow, "the info window");
        assertEquals("Информация персонажа", KnapsackTest.top().title);
        assertEquals(1, Client.sent(srv, Protocol.REQ_CHARACTER_STATUS).size());
        assertEquals(1, Client.sent(srv, Protocol.REQ_CHARACTER_INFO).size());
        assertTrue(((PlayerInfoWindow) KnapsackTest.top()).getCharacter() == GameSession.getInstance().getPlayer());
    }
}
