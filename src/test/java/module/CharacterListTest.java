/*
 * Walks a logged-in account out of play and back through the character list, tested as five steps
 * that must run in name order, each starting on the screen the step before left behind. The steps
 * share one stub server, started by the first step, and count the requests it received to check
 * what the client sent. The helpers drive the UI only through key codes and read private fields by
 * reflection where the screens give no accessor. One helper opens a second socket so the account's
 * character count changes on the server while the client's list stays as it was.
 */
package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CharacterList;
import unnamed.ChoiceList;
import unnamed.Hero;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.Window;

/**
 * One run from the world: leave play to the character list (J58), the list's menu and its way back to the server list
 * (J12), delete a character after the confirmation (J14), enter the world with FIRE on a filled slot (J12), log in
 * again and quit (J58).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class CharacterListTest {

    /**
     * Set only in the first step; the later steps and createElsewhere use it, so they fail if run
     * alone.
     */
    private static stub.GameServer server;

    @Test
    public void a_j58_characterListFromGame() throws Exception {
        server = Client.enterWorld();
        gameMenu("Настройки системы", "Список персов");
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule
                && AccountFlowTest.screen() != null && "Список персонажей ".equals(AccountFlowTest.screen().title), "the character list");
        // Leaving play for the list sends exactly one logout request; the last step expects the
        // count to reach two.
        assertEquals(1, Client.sent(server, Protocol.REQ_LOGOUT_WORLD).size());
        // The list always has five slots, and empty slots hold null, so only one of the five is
        // filled here.
        assertEquals(1, list().getItemCount());
        assertEquals(5, list().items.size());
    }

    @Test
    public void b_j12_menuHidesCreationWhenFullAndRightKeyGoesToServers() throws Exception {
        AccountFlowTest.key(-6);
        assertEquals(List.of("Войти", "Создание перса", "Удалить перса"), items(menu()));
        AccountFlowTest.key(-7);
        assertNull(AccountFlowTest.screen().getTopDialog());
        // The four new characters exist only on the server for now; the open list still shows one
        // until it is loaded again from the server list.
        createElsewhere("Второй", "Третий", "Четвертый", "Пятый");
        AccountFlowTest.key(-7);
        Client.until(() -> "Пожалуйста, выберите сервер".equals(AccountFlowTest.screen().title), "the server list");
        // This expects two server-list requests on this stub in all, so the right key asked the
        // server again.
        assertEquals(2, Client.sent(server, Protocol.REQ_SERVER_LIST).size());
        AccountFlowTest.key(-1);
        AccountFlowTest.key(-5);
        Client.until(() -> "Список персонажей ".equals(AccountFlowTest.screen().title) && list().getItemCount() == 5,
                "the full list");
        for (Object h : list().items) { // each row draws its race and job's portrait
            assertTrue(h == null || ((Hero) h).getPortrait() != null);
        }
        AccountFlowTest.key(-6);
        // With all five slots filled, "Создание перса" is left out of the menu.
        assertEquals(List.of("Войти", "Удалить перса"), items(menu()));
    }

    @Test
    public void c_j14_deleteAfterConfirmation() throws Exception {
        // The name is read before deleting so the rebuilt list can be checked for its absence.
        String name = list().getCurrentItem().getName();
        choose(menu(), "Удалить перса");
        assertEquals("Точно,хотите удалить перса?", AccountFlowTest.alert());
        AccountFlowTest.press("Нет");
        assertNull(AccountFlowTest.screen().getTopDialog());
        // Answering "Нет" closes the question and sends no delete request.
        assertEquals(0, Client.sent(server, Protocol.REQ_DELETE_CHARACTER).size());
        AccountFlowTest.key(-6);
        choose(menu(), "Удалить перса");
        AccountFlowTest.press("Быть");
        // The count falls from 5 to 4 only after the server's reply rebuilds the list.
        Client.until(() -> list().getItemCount() == 4, "the list rebuilt without the character");
        for (Object h : list().items) {
            assertFalse(h != null && name.equals(((Hero) h).getName()));
        }
        assertEquals(1, Client.sent(server, Protocol.REQ_DELETE_CHARACTER).size());
    }

    @Test
    public void d_j12_fireOnFilledSlotEntersWorld() throws Exception {
        Client.until(() -> AccountFlowTest.screen().getTopDialog() == null, "the loading notice gone");
        AccountFlowTest.screen().setFocus(list());
        // Slot 1 is picked so the entry differs from the character used so far; its role id is
        // read before FIRE.
        list().selectItem(1);
        int id = list().getCurrentItem().getRoleId();
        AccountFlowTest.key(-5);
        Client.until(Client::inWorld, "the world");
        List<Message> enters = Client.sent(server, Protocol.REQ_ENTER_WORLD);
        // The first int of the newest enter-world request is the chosen slot's role id.
        assertEquals(id, enters.get(enters.size() - 1).readInt());
        Client.until(() -> ShopTest.money() == 500, "its gold, as much as the first character's");
    }

    @Test
    public void e_j58_logInAgainThenQuit() throws Exception {
        gameMenu("Настройки системы", "Войти снова");
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule
                && "Войти".equals(AccountFlowTest.screen().title), "the login form");
        // One logout came from the first step and one from this "Войти снова".
        assertEquals(2, Client.sent(server, Protocol.REQ_LOGOUT_WORLD).size());
        AccountFlowTest.press("Войти");
        Client.until(() -> "Пожалуйста, выберите сервер".equals(AccountFlowTest.screen().title), "the server list");
        AccountFlowTest.key(-1);
        AccountFlowTest.key(-5);
        Client.until(() -> "Список персонажей ".equals(AccountFlowTest.screen().title), "the list");
        AccountFlowTest.screen().setFocus(list());
        AccountFlowTest.key(-5);
        Client.until(Client::inWorld, "the world again");
        gameMenu("Настройки системы", "Выход игры");
        Client.until(() -> Client.sent(server, Protocol.REQ_LEAVE_GAME).size() == 1, "the leave request");
        // The field is private, so reflection is the only way to read the state.
        Field state = GameControl.class.getDeclaredField("state");
        state.setAccessible(true);
        assertEquals(3, state.getInt(GameControl.instance)); // the exit prompt
    }

    // ── helpers ──

    static CharacterList list() throws Exception {
        // The character list sits in a private field of the login module and is read by
        // reflection.
        return (CharacterList) AccountFlowTest.get(AccountFlowTest.module(), "playerList");
    }

    /** The list menu on top of the login screen. */
    static ChoiceList menu() throws Exception {
        // The menu opens asynchronously, so this waits until the top dialog's focus is a
        // ChoiceList.
        Client.until(() -> AccountFlowTest.screen().getTopDialog() != null
                && AccountFlowTest.screen().getTopDialog().getFocus() instanceof ChoiceList, "the list menu");
        return (ChoiceList) AccountFlowTest.screen().getTopDialog().getFocus();
    }

    static List<String> items(ChoiceList g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getItemCount(); i++) {
            out.add(g.getItemText(i));
        }
        return out;
    }

    static void choose(ChoiceList g, String label) throws Exception {
        // Key -2 is pressed at most ten times while looking for the label; FIRE then selects
        // whatever is chosen, even if the label was never reached.
        for (int i = 0; i < 10 && !g.getItemText(g.getSelectedIndex()).equals(label); i++) {
            AccountFlowTest.key(-2);
        }
        AccountFlowTest.key(-5);
    }

    /** Opens the game's main menu (left soft key) and walks the labels. */
    static void gameMenu(String... labels) throws Exception {
        // The play screen is cleared first so that every walk through the menu starts from the
        // same state.
        PlayingModule.instance.clearScreen();
        Client.key(-6);
        Field f = PlayingModule.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        for (String l : labels) {
            Client.until(() -> {
                Window w = (Window) f.get(PlayingModule.instance);
                // A dialog on top of the window takes the keys, so its list is checked instead;
                // the null checks matter only while waiting.
                w = w == null || w.getTopDialog() == null ? w : w.getTopDialog();
                return w != null && w.getFocus() instanceof ChoiceList && items((ChoiceList) w.getFocus()).contains(l);
            }, "a list with " + l);
            Window w = (Window) f.get(PlayingModule.instance);
            w = w.getTopDialog() == null ? w : w.getTopDialog();
            choose((ChoiceList) w.getFocus(), l);
        }
    }

    /** Creates characters on the account's first server over a link of its own, as another device would. */
    static void createElsewhere(String... names) throws Exception {
        try (Socket so = new Socket("127.0.0.1", server.getPort())) {
            DataOutputStream out = new DataOutputStream(so.getOutputStream());
            DataInputStream in = new DataInputStream(so.getInputStream());
            List<Message> ms = new ArrayList<>();
            // The player query with login and ticket goes first, then one creation request per
            // name, all in one flush.
            ms.add(new Message(Protocol.REQ_QUERY_PLAYERS).writeString(LoginModule.login).writeString(LoginModule.loginTicket));
            for (String n : names) {
                ms.add(new Message(Protocol.REQ_CREATE_CHARACTER).writeString(n).writeByte(0).writeByte(1).writeByte(1));
            }
            for (Message m : ms) {
                Peer.frame(out, m);
            }
            out.flush();
            // Each reply is read as a short, a type int, a length int and a body. Only creation
            // results are counted, and each must report 0, so other replies are skipped. The loop
            // blocks until every name has a result.
            for (int done = 0; done < names.length; ) {
                in.readShort();
                int type = in.readInt();
                Message r = new Message(type, in.readNBytes(in.readInt()));
                if (type == Protocol.RES_CREATE_RESULT) {
                    assertEquals(0, r.readByte());
                    done++;
                }
            }
        }
    }
}
