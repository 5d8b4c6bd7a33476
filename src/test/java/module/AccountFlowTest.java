package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.GameServer;
import unnamed.AlertWindow;
import unnamed.Button;
import unnamed.Component;
import unnamed.Hero;
import unnamed.ComponentGroup;
import unnamed.Protocol;
import unnamed.RecordStorage;
import unnamed.TextInputItem;
import unnamed.Window;

/**
 * One program run against the stand-in server, the way a player walks it: connect and patch (J03), register (J06),
 * change password (J09), phone binding (J10), log in (J07), server list with the closed server's 0xF003 (J11),
 * create a character and enter the world with it (J13, J12), with the probes echoed and the heartbeat sent on the way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class AccountFlowTest {

    private static GameServer server;
    private static String login, password;

    @Test
    public void a_j03_connectPatchLoadThenForm() throws Exception {
        server = new GameServer(0);
        Thread t = new Thread(server, "stub");
        t.setDaemon(true);
        t.start();
        Client.start(server.getPort());
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        key(-5); // item 0: registration, the first time through GameLoader
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule, "the account screen");
        assertEquals("Зарегистрированные пользователи", screen().title);
        assertTrue(sent(Protocol.REQ_GATEWAY));
        // The patch was stored in the resource records and read from there.
        for (int id : new int[] {0, 1, 2, 3, 4, 5, 9}) {
            byte[] r = RecordStorage.instance.getRecord(id);
            assertTrue("record " + id, r != null && r.length > 0);
        }
        assertNotNull(unnamed.ItemFactory.instance.getTable(0));
        // The (int,long) probe the gateway sent was echoed.
        Client.until(() -> sent(Protocol.REQ_PROBE_TIMED_ECHO), "the timed probe echo");
    }

    @Test
    public void b_j06_registerChecksEachRuleThenLogsIn() throws Exception {
        String[] alerts = new String[4];
        String[][] tries = { {"abc", "123456", "123456"}, {"abcdef", "123", "123"}, {"abcdef", "123456", "654321"},
                {"abcdefghijk", "123456", "123456"} };
        for (int i = 0; i < tries.length; i++) {
            type("nameField", tries[i][0]);
            type("regPasswordField", tries[i][1]);
            type("regRepeatField", tries[i][2]);
            key(-6);
            alerts[i] = alert();
            assertNotNull(alerts[i]);
            press("Определять");
        }
        assertEquals(4, new java.util.HashSet<>(java.util.Arrays.asList(alerts)).size());
        assertFalse(sent(Protocol.REQ_REGISTER));
        press("Автоматическая генерация счета");
        login = text("nameField");
        password = text("regPasswordField");
        assertTrue(login, login.matches("[0-9a-z]{8}"));
        assertEquals(login, password);
        assertEquals(login, text("regRepeatField"));
        press("Определять");
        key(-6);
        Client.until(() -> "Пожалуйста, выберите сервер".equals(screen().title), "the server list after registering");
        assertTrue(sent(Protocol.REQ_LOGIN));
    }

    @Test
    public void c_j09_changePassword() throws Exception {
        key(-7); // server list -> login form
        Client.until(() -> "Войти".equals(screen().title), "the login form");
        press("Изменение пароля");
        assertEquals("Изменение пароля", screen().title);
        assertEquals(login, text("loginInput"));
        key(-2);
        key(-2); // the new password's field is reached by keys
        assertSame(get(module(), "newPasswordInput"), screen().getFocus());
        type("newPasswordInput", "newpass1");
        type("repeatPasswordInput", "newpass2");
        key(-6);
        assertEquals("Повторите пароль неверный!", alert());
        press("Определять");
        type("repeatPasswordInput", "new");
        key(-6);
        assertEquals("Логин и пароль должны быть 6-10 цифр или букв", alert());
        press("Определять");
        assertFalse(sent(Protocol.REQ_CHANGE_PASSWORD));
        type("repeatPasswordInput", "newpass1");
        key(-6);
        Client.until(() -> "Пароль успешно изменен".equals(alert()), "the password changed");
        assertEquals("Войти", screen().title);
        assertEquals("newpass1", text("passwordField"));
        // Not written to storage: record 1 still holds the registered password.
        assertEquals(password, stored()[1]);
        password = "newpass1";
        Client.until(() -> screen().getTopDialog() == null, "the notice closing by itself");
    }

    @Test
    public void d_j10_bindingQueryAndRecoveryAreUnpaid() throws Exception {
        press("Переплет логин");
        Client.until(() -> find(screen().getTopDialog(), "Быть") != null, "the paid binding question");
        press("Быть"); // the SMS to the service number is tried; it is billing: unpaid, nothing goes through
        Client.until(() -> reported("SMS to sms://10669588 not sent: unpaid"), "the failed send in the client's error report");
        assertTrue(org.microemu.cldc.sms.Connection.sent.isEmpty());
        assertNull(screen().getTopDialog());
        press("Запрос обязательный");
        Client.until(() -> alert() != null && alert().contains("не привязана"), "the binding query answer");
        press("Определять");
        press("Забыли пароль?");
        Client.until(() -> alert() != null && alert().contains("восстановить пароль нельзя"), "the recovery answer");
        assertNull(find(screen().getTopDialog(), "Быть"));
        press("Определять");
    }

    @Test
    public void e_j07_logInSavesPasswordOnlyWhenTicked() throws Exception {
        type("loginField", "abc");
        press("Войти");
        assertEquals("Логин и пароль должны быть из 6-10 цифр и букв", alert());
        press("Определять");
        type("loginField", login);
        type("passwordField", "wrongpw1");
        press("Войти");
        Client.until(() -> "Неверный пароль".equals(alert()), "the wrong password answer");
        press("Определять");
        // Box unticked: the stored account stays as it was.
        type("passwordField", password);
        Component box = (Component) get(module(), "savePasswordBox");
        screen().setFocus(box);
        key(-5);
        assertFalse(((unnamed.CheckBox) box).isChecked());
        press("Войти");
        Client.until(() -> "Пожалуйста, выберите сервер".equals(screen().title), "the server list");
        assertEquals(login, stored()[0]);
        assertFalse(password.equals(stored()[1]));
        // Back on the form the box is ticked again, and this login writes the new password to record 1.
        key(-7);
        Client.until(() -> "Войти".equals(screen().title), "the login form");
        press("Войти");
        Client.until(() -> "Пожалуйста, выберите сервер".equals(screen().title), "the server list");
        assertEquals(password, stored()[1]);
    }

    @Test
    public void f_j11_serverListThenClosedServerDropsLink() throws Exception {
        unnamed.ColumnTable table = (unnamed.ColumnTable) get(module(), "serverList");
        Object[] rows = (Object[]) get(table, "rows");
        assertEquals(3, rows.length);
        String[] statuses = {"Рекомендовать", "Рекомендовать", "Близко"};
        int[] colours = {0x00FF00, 0x00FF00, 0xAAAAAA};
        for (int i = 0; i < 3; i++) {
            String[] row = (String[]) rows[i];
            assertEquals("0", row[1]);
            assertEquals(statuses[i], row[2]);
            assertEquals(colours[i], ((int[]) ((Vector<?>) get(table, "colors")).elementAt(i))[2]);
        }
        assertEquals("Первый Восток", ((String[]) rows[0])[0]);
        // The closed server (status 4) answers the character query with code 0xF003: the links drop.
        for (int i = 0; i < 5 && table.getSelectedIndex() < 2; i++) {
            key(-2);
        }
        key(-5);
        Client.until(() -> "Сервер занят, попробуйте еще раз позже.(0xf003)".equals(alert()), "the 0xF003 alert");
        assertNull(GameControl.instance.getLayer());
        assertNull(GameControl.instance.getGameLayer());
        press("Окей");
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        // Again to the first server: its character list is empty, so the creation form opens.
        MainMenu menu = (MainMenu) GameControl.instance.getCanvasScreen();
        Client.until(() -> (Integer) get(menu, "menuIndex") >= 0, "the menu shown");
        for (int i = 0; i < 7 && (Integer) get(menu, "menuIndex") != 1; i++) {
            key(-1);
        }
        key(-5);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule, "the login form");
        press("Войти");
        Client.until(() -> "Пожалуйста, выберите сервер".equals(screen().title), "the server list");
        key(-1); // the first key gives the list the focus
        key(-5);
        Client.until(() -> "Создание перса".equals(screen().title), "the creation form for the empty slot");
        assertTrue(sent(Protocol.REQ_GAME_LOGIN));
        assertEquals(0, ((Hero[]) get(module(), "players")).length);
        assertEquals(5, ((unnamed.CharacterList) get(module(), "playerList")).items.size());
        // The (int) probe sent with the character list was echoed on the game link.
        Client.until(() -> sent(Protocol.REQ_PROBE_ECHO), "the probe echo");
    }

    @Test
    public void g_j13_createFollowsClassRulesThenEntersWorld() throws Exception {
        unnamed.ChoiceField job = (unnamed.ChoiceField) get(module(), "classChoice");
        unnamed.ChoiceField gender = (unnamed.ChoiceField) get(module(), "genderChoice");
        String[] descriptions = (String[]) get(module(), "careerDescriptions");
        // The gender row lies inside the form's group, so it is drawn.
        unnamed.ComponentGroup genderRow = gender.getParent();
        assertTrue(genderRow.getY() + genderRow.getHeight() <= genderRow.getParent().getHeight());
        screen().setFocus(job);
        for (int i = 0; i < 5; i++) {
            if (job.getSelectedIndex() == 0) {
                assertEquals(0, gender.getSelectedIndex());
                assertFalse(gender.isActive());
            } else if (job.getSelectedIndex() == 2) {
                assertEquals(1, gender.getSelectedIndex());
                assertFalse(gender.isActive());
            }
            assertTrue(descriptions[job.getSelectedIndex()].length() > 0);
            key(-4);
        }
        // An empty nick is refused before anything is sent.
        type("nicknameField", "  ");
        key(-6);
        assertEquals("Пожалуйста, введите имя для перса.", alert());
        press("Определять");
        assertFalse(sent(Protocol.REQ_CREATE_CHARACTER));
        type("nicknameField", "Hero7");
        key(-6);
        // Created, listed again and selected: the client enters the world with it.
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof PlayingModule, "the world");
        assertTrue(sent(Protocol.REQ_ENTER_WORLD));
        Client.until(() -> sent(Protocol.REQ_CLIENT_SETTINGS), "the view size sent after entering");
        // The keep-alive ran on the account screens every 5 s.
        assertTrue(sent(Protocol.REQ_HEARTBEAT));
    }

    // ── helpers ──

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Presses a key after a paint, as on the handset (the canvas drops a key that comes before the first paint after a show). */
    static void key(int code) throws Exception {
        Client.screenshot();
        Client.key(code);
    }

    /** True once the client's automatic error report (mail to GM02) to the stand-in holds the text. */
    static boolean reported(String text) throws Exception {
        for (Object o : server.requests.toArray()) {
            unnamed.Message m = new unnamed.Message(((unnamed.Message) o).type, ((unnamed.Message) o).getPayload());
            if (m.type == Protocol.REQ_MAIL_SEND && "GM02".equals(m.readString()) && m.readString() != null && m.readString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** True once the stand-in has received a request of this type. */
    static boolean sent(int type) {
        for (Object o : server.requests.toArray()) {
            if ((o instanceof Integer ? (Integer) o : ((unnamed.Message) o).type) == type) {
                return true;
            }
        }
        return false;
    }

    /** Login and password as record 1 holds them. */
    static String[] stored() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStorage.load(1)));
        return new String[] {in.readUTF(), in.readUTF()};
    }

    static LoginModule module() {
        return (LoginModule) GameControl.instance.getCanvasScreen();
    }

    static Window screen() throws Exception {
        return (Window) get(module(), "currentScreen");
    }

    /** The text of the alert on top of the current screen, or null. */
    static String alert() throws Exception {
        Window d = screen().getTopDialog();
        return d instanceof AlertWindow ? ((AlertWindow) d).getText() : null;
    }

    static void type(String field, String text) throws Exception {
        ((TextInputItem) get(module(), field)).setText(text);
    }

    static String text(String field) throws Exception {
        return ((TextInputItem) get(module(), field)).getText();
    }

    /** Moves the focus to the button with this label on the top window and presses FIRE. */
    static void press(String label) throws Exception {
        Window w = screen().getTopDialog() != null ? screen().getTopDialog() : screen();
        Button b = find(w, label);
        assertNotNull("button " + label, b);
        w.setFocus(b);
        key(-5);
    }

    private static Button find(Component c, String label) throws Exception {
        if (c == null) {
            return null;
        }
        if (c instanceof Button && label.equals(get(c, "text"))) {
            return (Button) c;
        }
        if (c instanceof ComponentGroup) {
            for (Object o : (Vector<?>) get(c, "children")) {
                Button b = find((Component) o, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
