package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.Hero;
import unnamed.IoUtils;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.RecordStorage;

/**
 * J19: the quick start enters the world: the start-up requests, the world map and the game map downloaded, stored
 * under their names and parsed, the missing images asked for, the player placed; a map change to the same map reuses
 * the stored copy, and a map the stand-in does not have falls back to the previous map.
 */
public final class WorldEntryTest {

    @Test
    public void entersDownloadsStoresThenReusesAndFallsBack() throws Exception {
        stub.GameServer s = Client.enterWorld();
        Hero h = GameSession.getInstance().getPlayer();
        String map = h.getMapName();
        assertTrue(inOrder(s, Protocol.REQ_ENTER_WORLD, Protocol.REQ_ENTER_MAP, Protocol.REQ_SET_STATE, Protocol.REQ_MAP,
                Protocol.REQ_STATUS, Protocol.REQ_ITEMS, Protocol.REQ_TASKS, Protocol.REQ_FRIENDS, Protocol.REQ_TEAM,
                Protocol.REQ_SHOW_MAP, Protocol.REQ_SHOW_MAP, Protocol.REQ_ENTER_MAP_REQ, Protocol.REQ_ENTER_MAP_DONE));
        assertEquals(h.getMapId(), Client.sent(s, Protocol.REQ_ENTER_MAP).get(0).readInt());
        List<Message> maps = Client.sent(s, Protocol.REQ_SHOW_MAP);
        assertEquals("WorldMap", maps.get(0).readString());
        assertEquals(map, maps.get(1).readString());
        HashSet<Byte> kinds = new HashSet<>();
        for (Message m : Client.sent(s, Protocol.REQ_IMAGES)) {
            kinds.add(m.readByte());
            assertTrue(m.readShorts().length > 0);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList((byte) 7, (byte) 8, (byte) 107, (byte) 108)), kinds);
        Message enter = Client.sent(s, Protocol.REQ_ENTER_MAP_REQ).get(0);
        assertEquals(h.getId(), enter.readInt());
        assertEquals(map, enter.readString());
        // Both maps are stored under their names with their version, and the game map is the parsed scene.
        GameSession session = GameSession.getInstance();
        assertTrue(IoUtils.bytesToLong(RecordStorage.read("WorldMap"), 0, 4) >= session.worldMapVersion);
        assertEquals(session.mapVersion, (int) IoUtils.bytesToLong(RecordStorage.read(map), 0, 4));
        assertEquals(map, session.getMapModel().getMapName());
        assertTrue(session.getMapModel().isWalkable(h.getX(), h.getY()));
        assertTrue(session.getEnemies().find(h.getId()) == h);

        // A map change to the same map: the stored copy is used, nothing is downloaded again.
        int images = Client.sent(s, Protocol.REQ_IMAGES).size();
        s.push(new Message(Protocol.RES_ENTER_MAP).writeString(map).writeInt(session.mapVersion).writeShorts(session.tileFlags));
        Client.until(() -> Client.sent(s, Protocol.REQ_ENTER_MAP_DONE).size() == 2 && Client.inWorld(), "second entry");
        assertEquals(2, Client.sent(s, Protocol.REQ_SHOW_MAP).size());
        assertEquals(images, Client.sent(s, Protocol.REQ_IMAGES).size());

        // A map the stand-in lacks: its failure is shown and the previous map is entered again.
        s.push(new Message(Protocol.RES_ENTER_MAP).writeString("Нигде").writeInt(1).writeShorts(session.tileFlags));
        Client.until(() -> Client.sent(s, Protocol.REQ_ENTER_MAP_DONE).size() == 3 && Client.inWorld(), "fallback entry");
        assertEquals("Нигде", Client.sent(s, Protocol.REQ_SHOW_MAP).get(2).readString());
        assertTrue(unnamed.ChatModel.text.contains("Нигде"));
        assertEquals(map, session.getMapModel().getMapName());
    }

    /** True when the requests of these types came in this order (others may come between). */
    static boolean inOrder(stub.GameServer s, int... types) {
        int i = 0;
        for (Object o : s.requests.toArray()) {
            if (i < types.length && ((Message) o).type == types[i]) {
                i++;
            }
        }
        return i == types.length;
    }
}
