package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.ChatModel;
import unnamed.ChatListView;
import unnamed.ChatWindow;
import unnamed.Creature;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.ListNode;
import unnamed.MapRangeWindow;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.MapModel;
import unnamed.Window;

/**
 * J20: held arrows walk the hero and stop at blocked tiles, a double tap runs on, the position reaches the server;
 * monsters' moves, values and flags from the server show; key 0 opens the region map, whose chosen point the hero
 * walks to, and a blocked point is refused; "Следить" takes the hero to another player, and after him as he walks on,
 * until he leaves the map.
 */
public final class WalkTest {

    @Test
    public void keysWalkAndCollideRunRegionMapWalksUnitsMove() throws Exception {
        stub.GameServer s = Client.enterWorld();
        GameSession session = GameSession.getInstance();
        Hero h = session.getPlayer();
        MapModel map = session.getMapModel();
        int x0 = h.getX(), y0 = h.getY();

        hold(-4, 600);
        assertFalse(h.isMoving());
        assertTrue(h.getX() > x0 + 30);
        assertEquals(y0, h.getY());
        Client.until(() -> reported(s, h), "the stop position sent to the server");

        // Down runs into the first blocked point below and stops short of it.
        int x1 = h.getX(), block = h.getY();
        while (map.isWalkable(x1, block)) {
            block++;
        }
        hold(-2, (block - h.getY()) * 1000 / h.getSpeed() + 700);
        assertTrue(h.getY() < block && h.getY() > block - 20);
        assertTrue(map.isWalkable(h.getX(), h.getY()));

        // A double tap runs on after the key is let go; the other way stops it.
        int x2 = h.getX();
        Client.key(-3);
        Client.key(-3);
        Thread.sleep(300);
        assertTrue(h.isMoving());
        assertTrue(h.getX() < x2 - 40);
        Client.key(-4);
        assertFalse(h.isMoving());
        Client.until(() -> reported(s, h), "the run's end sent");

        // The server's monster moves, values and flags.
        Creature c = (Creature) session.getPickups().list().first().value();
        moved(session);
        Client.until(() -> moved(session), "a monster walks");
        s.push(new Message(Protocol.RES_APPLY_VALUE).writeByte(1).writeInt(c.getId()).writeShort(0).writeShort(7));
        s.push(new Message(Protocol.RES_SET_FLAGS).writeInts(new int[] { c.getId() }).writeBooleans(new boolean[] { false }));
        Client.until(() -> c.getValue(0) == 7 && !c.isInteractive(), "value and flag applied");

        // Key 0 opens the region map; the cursor two cells right and FIRE walk the hero there, the server hears of it.
        Client.key(48);
        assertTrue(top() instanceof MapRangeWindow);
        int tx = (h.getX() / map.getTileWidth() + 2) * map.getTileWidth() + map.getTileWidth() / 2;
        int ty = h.getY() / map.getTileHeight() * map.getTileHeight() + map.getTileHeight() / 2;
        Client.key(-4); // the first arrow gives the map the focus
        Client.key(-4);
        Client.key(-4);
        Client.key(-5);
        Client.until(() -> h.getX() == tx && h.getY() == ty && !h.isMoving(), "walked to the chosen cell");
        Client.until(() -> h.getState() == 0, "standing, not walking, at the end of the path (facing right)");
        Client.until(() -> reported(s, h), "the arrival sent");
        // The bottom row is wall: refused with a notice.
        for (int i = 0; i < 15; i++) {
            Client.key(-2);
        }
        Client.key(-5);
        assertTrue(top().getTopDialog() instanceof AlertWindow);
        assertTrue(((AlertWindow) top().getTopDialog()).getText().startsWith("Вы не можете добраться"));

        // "Следить" in the player menu of another player: the hero goes to that player, and on after him.
        PlayingModule.instance.clearScreen();
        Peer peer = new Peer(s.getPort(), "walker01", "Ходок");
        Client.until(() -> session.getEnemies().find(peer.id) != null, "the other player in view");
        Hero other = (Hero) session.getEnemies().find(peer.id);
        int px = h.getX() + 48, py = h.getY();
        peer.send(Protocol.buildHeroAction((byte) 2, (byte) 0, peer.id, (short) px, (short) py));
        Client.until(() -> other.getX() == px && other.getY() == py, "the other player's walk shown");
        // Reached from his chat line, with no target selected.
        SocialTest.pm = PlayingModule.instance;
        SocialTest.menu("Чат");
        Client.until(() -> SocialTest.top() instanceof ChatWindow, "the chat");
        peer.send(Protocol.chatMessage(new unnamed.ChatMessage("иду", 0), null, null));
        Client.until(() -> ChatModel.getInstance().getMessageCount() > 0, "his line");
        SmithTest.focus(-2, () -> SocialTest.top().getFocus() instanceof ChatListView);
        Client.key(-5);
        SocialTest.choose("Player взаимодействия");
        SocialTest.choose("Следить");
        Client.until(() -> h.getX() == px && h.getY() == py && !h.isMoving(), "followed");
        Thread.sleep(1500); // standing there: the follow goes on
        int qx = px + 48;
        peer.send(Protocol.buildHeroAction((byte) 2, (byte) 0, peer.id, (short) qx, (short) py));
        Client.until(() -> h.getX() == qx && h.getY() == py, "followed on");
        // The other player's walk shown here is not reported as a walk (the stand-in would move the player there).
        int peerMoves = 0;
        for (Message m : Client.sent(s, Protocol.REQ_HERO_ACTION)) {
            m.readByte();
            m.readByte();
            peerMoves += m.readInt() == peer.id ? 1 : 0;
        }
        assertEquals(2, peerMoves); // the peer's own two

        // He leaves the map: the follow ends with a dark line on a light strip, dropped after its lifetime.
        peer.send(new Message(Protocol.REQ_LEAVE_GAME));
        Client.until(() -> strip(Client.screenshot(), 0xffffff), "the notice shown");
        Thread.sleep(2500);
        assertFalse("the notice gone", strip(Client.screenshot(), 0xffffff));
        assertTrue(session.messageLog.isEmpty());
    }

    /** Some row of the screen is of this colour from x 70 to 170. */
    static boolean strip(Image shot, int rgb) {
        int[] row = new int[100];
        for (int y = 0; y < 320; y++) {
            shot.getRGB(row, 0, 100, 70, y, 100, 1);
            if (Arrays.stream(row).allMatch(c -> (c & 0xffffff) == rgb)) {
                return true;
            }
        }
        return false;
    }

    private static void hold(int key, int ms) throws InterruptedException {
        Client.display().keyPressed(key);
        Thread.sleep(ms);
        Client.display().keyReleased(key);
        Thread.sleep(200);
    }

    /** The last position the server was sent is where the hero stands. */
    private static boolean reported(stub.GameServer s, Hero h) throws Exception {
        List<Message> moves = Client.sent(s, Protocol.REQ_HERO_ACTION);
        if (moves.isEmpty()) {
            return false;
        }
        Message m = moves.get(moves.size() - 1);
        m.readByte();
        m.readByte();
        return m.readInt() == h.getId() && m.readShort() == h.getX() && m.readShort() == h.getY();
    }

    /** True once some monster stands elsewhere than when first looked at. */
    private static boolean moved(GameSession session) {
        StringBuilder b = new StringBuilder();
        for (ListNode n = session.getPickups().list().first(); n != null; n = session.getPickups().list().next(n)) {
            Creature c = (Creature) n.value();
            b.append(c.getId()).append(':').append(c.getX()).append(',').append(c.getY()).append(';');
        }
        if (snapshot == null) {
            snapshot = b.toString();
        }
        return !snapshot.equals(b.toString());
    }

    private static String snapshot;

    static Window top() throws Exception {
        java.lang.reflect.Field f = PlayingModule.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        return (Window) f.get(PlayingModule.instance);
    }
}
