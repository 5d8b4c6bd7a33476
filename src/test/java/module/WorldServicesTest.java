/*
 * Drives one client in the world through the teleport and map menus, the server's movement check
 * and the background services (heartbeat, clock sync, probe echoes, notices, message types 0–3,
 * pause and resume). enter() logs in once, and the three tests share its server, session and hero.
 * NAME_ASCENDING runs j52, j56 and j60 in that order, so the later steps start on the forest map
 * that j52 moved to.
 */
package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertWindow;
import unnamed.ChatMessage;
import unnamed.ChoiceList;
import unnamed.Fonts;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Layer;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.MapModel;
import unnamed.StatusBar;
import unnamed.TaskRegistry;
import unnamed.Teleport;
import unnamed.Teleports;
import unnamed.WorldMapWindow;

/**
 * One run in the world: J52 teleports, the list menus and the world map, J56 movement check, J60 heartbeat, clock,
 * probes, notices and a resume.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class WorldServicesTest {

    static stub.GameServer s;
    static GameSession session;
    static Hero h;

    @BeforeClass
    public static void enter() throws Exception {
        s = Client.enterWorld();
        session = GameSession.getInstance();
        h = session.getPlayer();
    }

    /**
     * Clears the screen first so key -6 acts on the bare game screen, then picks each label in
     * turn: menu("A", "B") chooses B inside A.
     */
    static void menu(String... labels) throws Exception {
        PlayingModule.instance.clearScreen();
        Client.key(-6);
        for (String l : labels) {
            SocialTest.choose(l);
        }
    }

    /** J52: the nearby teleports list the server's exits; choosing one walks there and the next map is entered. */
    @Test
    public void j52TeleportsAndWorldMap() throws Exception {
        menu("Ближайщие телепорты");
        assertTrue(SocialTest.top() instanceof Teleports);
        Teleport t = (Teleport) TaskRegistry.getInstance().teleports[0];
        assertEquals("Лес", t.getName());
        // The stub server changes the map once a reported position is within one tile of the
        // exit's centre; the client then loads and enters the new map.
        Client.key(-5);
        Client.until(() -> "Лес".equals(session.getMapModel().getMapName()) && Client.inWorld(), "the next map entered");
        // The hero stands at the arrival point the enter reply gives, and the list names the forest's exit.
        MapModel forest = session.getMapModel();
        // These are pixels, not tiles: with 16 px tiles this is (48, 320).
        Client.until(() -> h.getX() == 3 * forest.getTileWidth() && h.getY() == 20 * forest.getTileHeight(), "the arrival point");
        Client.until(() -> "Деревня".equals(((Teleport) TaskRegistry.getInstance().teleports[0]).getName()), "the forest's exits");
        menu("Карта Информации");
        // The list holds the caption row and every entry, so the last one ("Карта Мира") is drawn.
        ChoiceList list = (ChoiceList) SocialTest.top().getFocus();
        // One row per entry plus the caption, each Fonts.lineHeight + 6 high: 4 entries with 12 px
        // lines need at least 5 × 18 = 90 px.
        assertTrue(list.getHeight() >= (list.getItemCount() + 1) * (Fonts.lineHeight + 6));
        SocialTest.choose("Карта Мира");
        Client.until(() -> SocialTest.top() instanceof WorldMapWindow, "the world map");
        menu("Карта Информации", "Региональная карта");
        // The title is the map name followed by the label, and the hero has been in Лес since the
        // teleport above.
        Client.until(() -> "ЛесРегиональная карта".equals(SocialTest.top().title), "the region map");
        PlayingModule.instance.clearScreen();
    }

    /** J56: the movement check puts the hero where the server says (the middle of the map). */
    @Test
    public void j56MovementCheck() throws Exception {
        menu("Настройки системы", "Движение проверить");
        MapModel map = session.getMapModel();
        // The stub puts the hero at half the columns and rows by integer division, times the tile
        // size: 31 columns of 16 px give x = 15 × 16 = 240.
        Client.until(() -> h.getX() == map.getColumns() / 2 * map.getTileWidth()
                && h.getY() == map.getRows() / 2 * map.getTileHeight(), "the hero moved by the server");
        // This is counted over the whole run, so no earlier step may send this request.
        assertEquals(1, Client.sent(s, Protocol.REQ_MOVEMENT_CHECK).size());
    }

    /**
     * J60: heartbeats go out, the time sync sets the clock, probes are echoed, notices and messages 0-3 show; a
     * resume after pauseApp keeps the running game.
     */
    @Test
    public void j60HeartbeatClockProbesNotices() throws Exception {
        GameControl game = GameControl.instance;
        org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess(org.microemu.MIDletBridge.getCurrentMIDlet());
        access.pauseApp();
        access.startApp();
        // The resume must keep the same GameControl and the world session rather than start a new
        // game.
        assertTrue(GameControl.instance == game && Client.inWorld());
        Client.until(() -> Client.display().getCurrent() == game, "the game shown");
        int beats = Client.sent(s, Protocol.REQ_HEARTBEAT).size();
        Client.until(() -> Client.sent(s, Protocol.REQ_HEARTBEAT).size() > beats, "a heartbeat");
        s.push(new Message(Protocol.RES_TIME_SYNC).writeLong(System.currentTimeMillis() + 100000).writeLong(50));
        // Server time was pushed 100000 ms ahead with 50 after it; the check allows 1000 ms either
        // side of 100050 for handling delay.
        Client.until(() -> Math.abs(Layer.offset() - 100050) < 1000, "the clock moved on");
        s.push(new Message(Protocol.RES_PROBE).writeInt(4242));
        s.push(new Message(Protocol.RES_PROBE_TIMED).writeInt(77).writeLong(123456L));
        // Each probe's int must come back in its own echo type; read() gives -1 instead of
        // throwing on a short message.
        Client.until(() -> Client.sent(s, Protocol.REQ_PROBE_TIMED_ECHO).stream().anyMatch(m -> read(m) == 77)
                && Client.sent(s, Protocol.REQ_PROBE_ECHO).stream().anyMatch(m -> read(m) == 4242), "the echoes");
        Message timed = Client.sent(s, Protocol.REQ_PROBE_TIMED_ECHO).stream().filter(m -> read(m) == 77).findFirst().get();
        assertEquals(123456L, timed.readLong());

        // Notices, errors and type 1 messages all land in StatusBar's tip, so each wait checks the
        // newest one in turn.
        s.push(new Message(Protocol.RES_SHOW_NOTICE).writeString("Уведомление"));
        Client.until(() -> "Уведомление".equals(tip()), "the notice");
        s.push(new Message(Protocol.RES_SHOW_ERROR).writeString("Ошибка"));
        Client.until(() -> "Ошибка".equals(tip()), "the error");
        s.push(new Message(Protocol.RES_MESSAGE).writeByte(1).writeString("Подсказка"));
        Client.until(() -> "Подсказка".equals(tip()), "message type 1");
        // Emptied so that the count of 2 holds only the two pushed below, which are polled back in
        // push order.
        session.notifications.clear();
        s.push(new Message(Protocol.RES_ADD_NOTICE).writeString("Событие").writeLong(3000).writeByte(1));
        s.push(new Message(Protocol.RES_MESSAGE).writeByte(2).writeString("Сессия"));
        Client.until(() -> session.notifications.size() == 2, "the notice and message type 2");
        assertEquals("Событие", ((ChatMessage) session.notifications.poll()).text);
        assertEquals("Сессия", ((ChatMessage) session.notifications.poll()).text);
        s.push(new Message(Protocol.RES_MESSAGE).writeByte(3).writeString("Строка чата"));
        Client.until(() -> h.getMessageBox().items.size() > 0
                && "Строка чата".equals(((ChatMessage) h.getMessageBox().items.lastElement()).text), "message type 3");
        s.push(new Message(Protocol.RES_MESSAGE).writeByte(0).writeString("Важно"));
        Client.until(() -> SocialTest.top() instanceof AlertWindow && "Важно".equals(((AlertWindow) SocialTest.top()).getText()),
                "message type 0");
    }

    private static int read(Message m) {
        try {
            return m.readInt();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /**
     * Reads StatusBar's private static tip by reflection; get(null) works because the field is
     * static.
     */
    static String tip() throws Exception {
        Field f = StatusBar.class.getDeclaredField("tip");
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
