package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.GameServer;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.Window;

/**
 * Issue 12, one run against the stand-in: the server menu codes of the keypad menu and the windows they open (help
 * paged list, charge, rankings, activities). Each method starts from the bare map and closes what it opened.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class ServicesTest {

    static GameServer srv;
    static PlayingModule pm;

    @BeforeClass
    public static void enter() throws Exception {
        srv = Client.enterWorld();
        pm = (PlayingModule) GameControl.instance.getCanvasScreen();
    }

    @AfterClass
    public static void stop() {
        srv.stop();
    }

    /**
     * J55: "# Помощь" sends code -112 and the server's help list fills the paged list, five to a page; a menu's code
     * (-111) keeps its answer open.
     */
    @Test
    public void j55HelpCodeFillsPagedList() throws Exception {
        Client.key(-7);
        Client.key(35);
        assertEquals(-112, last(Protocol.REQ_STATUS_FEATURE).readInt());
        Client.until(() -> root() instanceof unnamed.PagedListWindow && ((unnamed.PagedListWindow) root()).entries != null, "help list");
        unnamed.PagedListWindow w = (unnamed.PagedListWindow) root();
        assertEquals(2, w.pageCount);
        Client.until(() -> root().getDialog() == null, "the loading alert gone");
        // The page's five entries all lie within the list area.
        unnamed.ComponentGroup rows = (unnamed.ComponentGroup) w.getChild(0);
        unnamed.Component last = rows.getChild(rows.getChildCount() - 1);
        assertEquals(9, rows.getChildCount());
        assertTrue(last.getY() + last.getHeight() <= rows.getHeight());
        Client.key(-4);
        assertEquals(1, w.getCurrentPage());
        closeAll();
        // -111 from "Информация персонажа": the answer, opened over the menu's 3-s alert, outlives the alert.
        KnapsackTest.keys(-6, -2, -2, -5, -2, -2, -2, -5);
        Client.until(() -> alert("Честь: 0 побед над монстрами"), "the honour answer");
        Thread.sleep(3500);
        assertTrue(alert("Честь: 0 побед над монстрами"));
        closeAll();
    }

    /**
     * J53: "* Пополнение" (code -100) opens the channels; ordering through the card channel brings the card/SMS
     * options window; a card order and an SMS order each send recharge and are answered unpaid, no SMS leaves.
     */
    @Test
    public void j53ChargeOrderIsUnpaid() throws Exception {
        Client.key(-7);
        Client.key(42);
        Client.until(() -> top() instanceof unnamed.ChargeWindow, "the charge window");
        Window channels = top();
        assertEquals(LoginModule.login, MainMenuTest.get(channels, "accountName")); // "Аккаунт:"
        Client.key(-2);
        Client.key(-4);
        Client.key(-2);
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> top() instanceof unnamed.ChargeWindow && top() != channels, "the card/SMS options");
        assertRecharge(0, 1, 10, "");
        Client.key(-2);
        Client.key(-4);
        for (int i = 0; i < 3; i++)
            Client.key(-2);
        Client.key(-5);
        Client.until(() -> alert("Введите номер и пароль карты"), "the card refused without number");
        assertEquals(1, Client.sent(srv, Protocol.REQ_RECHARGE).size());
        Client.until(() -> top() instanceof unnamed.ChargeWindow, "the refusal gone");
        Client.key(-1);
        Client.key(-2);
        Client.key(-2);
        Client.key(-5);
        SocialTest.form("1234");
        Client.key(-2);
        Client.key(-5);
        SocialTest.form("5678");
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> alert("Пополнение не оплачено"), "the card order unpaid");
        assertRecharge(1, 7, 30, "1234");
        Client.until(() -> top() instanceof unnamed.ChargeWindow, "the alert gone");
        for (int i = 0; i < 4; i++)
            Client.key(-1);
        Client.key(-4);
        Client.key(-2);
        Client.key(-4);
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> alert("SMS-услуга не оплачена"), "the SMS order unpaid");
        assertRecharge(2, 9, 3, "");
        assertTrue(org.microemu.cldc.sms.Connection.sent.isEmpty());
        closeAll();
    }

    static boolean alert(String text) throws Exception {
        return top() instanceof unnamed.AlertWindow && ((unnamed.AlertWindow) top()).getText().equals(text);
    }

    static void assertRecharge(int kind, int option, int amount, String card) throws Exception {
        Message m = last(Protocol.REQ_RECHARGE);
        assertEquals(kind, m.readByte());
        assertEquals(option, m.readInt());
        assertEquals(amount, m.readInt());
        assertEquals(card, m.readString());
    }

    /**
     * J50: "6 Рейтинг" asks for the top list; a title with sub-values opens its sublist, a pick sends selectChoice and
     * the table opens, every ranked player in view with the level; a row's player menu (team entries open) asks about
     * that player.
     */
    @Test
    public void j50TopListThenTable() throws Exception {
        Peer rival = new Peer(srv.getPort(), "rank0001", "Соперник");
        Client.key(-7);
        Client.key(54);
        Client.until(() -> top() != null && "Топ".equals(top().title), "the top list");
        Client.key(-5);
        Client.until(() -> "Уровень".equals(top().title), "the sublist");
        Client.key(-5);
        Client.until(() -> top() instanceof unnamed.BillboardWindow, "the table");
        Message m = last(Protocol.REQ_RANK_SELECT);
        assertEquals("Уровень", m.readString());
        assertEquals("Место", m.readString());
        unnamed.ColumnTable t = (unnamed.ColumnTable) top().getChild(0);
        assertEquals(2, t.getRowCount());
        assertEquals(3 * t.getRowHeight(), t.getHeight());
        int row = ((String[]) t.getRowItem(0))[1].equals(rival.name) ? 0 : 1;
        String[] mine = (String[]) t.getRowItem(1 - row);
        assertEquals(String.valueOf(unnamed.GameSession.getInstance().getPlayer().getLevel()), mine[2]);
        while (t.getSelectedIndex() != row) {
            Client.key(-2);
        }
        Client.key(-5);
        Client.until(() -> top() instanceof unnamed.PlayerMenu, "the player menu");
        assertTrue(((unnamed.PlayerMenu) top()).getMenu().getAvailableFlags()[1]);
        SocialTest.choose("Просмотр инфы");
        Client.until(() -> pm.findScreen("Информация персонажа") != null, "the rival's info");
        assertEquals(rival.id, last(Protocol.REQ_VIEW_INFO).readInt());
        closeAll();
    }

    /** J54: "1 деятельности" opens the activities window, filled by the server's events and the first event's icon. */
    @Test
    public void j54ActivitiesFilled() throws Exception {
        Client.key(-7);
        Client.key(49);
        Client.until(() -> pm.findScreen("События") != null, "the activities");
        unnamed.EventWindow w = (unnamed.EventWindow) pm.findScreen("События");
        Client.until(() -> w.rows[0].length == 2 && w.rows[1].length == 1, "the events");
        Client.until(() -> unnamed.DetailCache.cache.get(w.rows[0][0]) != null, "the first event's icon");
        Client.key(-5);
        Client.until(() -> top() instanceof unnamed.AlertWindow
                && ((unnamed.AlertWindow) top()).getText().equals("Охота на волков\nУбито монстров: 0"), "the event's text");
        closeAll();
    }

    // ── helpers ──

    static Window root() throws Exception {
        Field f = PlayingModule.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        return (Window) f.get(pm);
    }

    static Window top() throws Exception {
        Window w = root();
        while (w != null && w.getDialog() != null)
            w = w.getDialog();
        return w;
    }

    /** The last request of this type, to read. */
    static Message last(int type) throws Exception {
        Thread.sleep(200);
        List<Message> all = Client.sent(srv, type);
        assertTrue("sent " + Integer.toHexString(type), !all.isEmpty());
        return all.get(all.size() - 1);
    }

    /** Closes every window (timed alerts close themselves). */
    static void closeAll() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (root() != null && System.currentTimeMillis() < end) {
            if (top() instanceof unnamed.AlertWindow && top().getFocus() != null)
                Client.key(-5);
            else if (top() instanceof unnamed.AlertWindow)
                Thread.sleep(200);
            else
                Client.key(-7);
        }
        assertEquals(null, root());
    }
}
