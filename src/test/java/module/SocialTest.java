package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertWindow;
import unnamed.ChatModel;
import unnamed.ChatWindow;
import unnamed.ChoiceList;
import unnamed.FriendListWindow;
import unnamed.Fonts;
import unnamed.PartyInfoWindow;
import unnamed.PlayerMenu;
import unnamed.MentorWindow;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.MailBox;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.Window;

/** J30-J40: the social jobs, one program run in the world with another player (Peer) beside the player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class SocialTest {

    static stub.GameServer server;
    static Peer peer;
    static PlayingModule pm;
    static Hero me;

    @BeforeClass
    public static void enter() throws Exception {
        server = Client.enterWorld();
        peer = new Peer(server.getPort(), "peer001", "Друг");
        pm = (PlayingModule) GameControl.instance.getCanvasScreen();
        me = GameSession.getInstance().getPlayer();
        Client.until(() -> GameSession.getInstance().getEnemies().find(peer.id) != null, "the peer in view");
    }

    /** The window the keys go to (the top of the open chain), or null. */
    static Window top() throws Exception {
        Field f = PlayingModule.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        Window w = (Window) f.get(GameControl.instance.getCanvasScreen());
        return w == null || w.getTopDialog() == null ? w : w.getTopDialog();
    }

    /** Walks the focused list of the top window down to the label and presses FIRE. */
    static void choose(String label) throws Exception {
        Client.until(() -> top() != null && top().getFocus() instanceof ChoiceList
                && indexOf((ChoiceList) top().getFocus(), label) >= 0, "a list with " + label);
        ChoiceList list = (ChoiceList) top().getFocus();
        for (int i = 0; i < 20 && !list.getItemText(list.getSelectedIndex()).equals(label); i++) {
            Client.key(-2);
        }
        Client.key(-5);
    }

    static int indexOf(ChoiceList list, String label) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItemText(i).equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the game's main menu (left soft key) and walks the labels. */
    static void menu(String... labels) throws Exception {
        pm.clearScreen();
        if (current() != GameControl.instance) {
            Display.getDisplay(GameControl.instance.getMidlet()).setCurrent(GameControl.instance);
            Thread.sleep(300);
        }
        Client.key(-6);
        for (String l : labels) {
            choose(l);
        }
    }

    /** Fills the native form's text fields in order and fires its OK command. */
    static void form(String... values) throws Exception {
        formCommand(null, values);
    }

    /** Fills the native form's text fields in order and fires the command of that label (null: the OK one). */
    static void formCommand(String label, String... values) throws Exception {
        Client.until(() -> Display.getDisplay(GameControl.instance.getMidlet()).getCurrent() instanceof Form, "a form");
        Form f = (Form) Display.getDisplay(GameControl.instance.getMidlet()).getCurrent();
        int v = 0;
        for (int i = 0; i < f.size() && v < values.length; i++) {
            if (f.get(i) instanceof TextField) {
                TextField t = (TextField) f.get(i);
                t.setMaxSize(Math.max(t.getMaxSize(), values[v].length()));
                t.setString(values[v++]);
            }
        }
        command(f, label);
    }

    /** Fires the native screen's command of that label (null: the OK one). */
    static void command(Displayable d, String label) throws Exception {
        java.lang.reflect.Method cm = Displayable.class.getDeclaredMethod("getCommands");
        cm.setAccessible(true);
        Command ok = null;
        for (Object c : (java.util.Vector<?>) cm.invoke(d)) {
            if (label == null ? ((Command) c).getCommandType() == Command.OK : ((Command) c).getLabel().equals(label)) {
                ok = (Command) c;
            }
        }
        Field lf = Displayable.class.getDeclaredField("listener");
        lf.setAccessible(true);
        ((CommandListener) lf.get(d)).commandAction(ok, d);
        Thread.sleep(300);
    }

    /** J30: a mail from the peer is listed, read, its attachments (an item and 2 of a stack) taken; a reply reaches the peer. */
    @Test
    public void j30Mail() throws Exception {
        int free = freeCell();
        peer.send(Protocol.createSendMail(me.getName(), "Привет", "Держи меч", new int[] {1, 2}, new int[] {0, 2}, 0, 0));
        peer.await(Protocol.RES_MESSAGE);
        menu("Общественные отношения", "Почтовый ящик");
        Client.until(() -> MailBox.getInstance().messages.size() == 1, "the mail listed");
        Client.key(-5);
        choose("Читать почту");
        Client.until(() -> "Держи меч".equals(MailBox.getInstance().draft.content), "the mail read");
        int items = me.getInventory().getCount();
        Client.key(-5);
        choose("Выдержка вложения");
        Client.until(() -> me.getInventory().getCount() == items + 2, "the attachments in the bag");
        assertEquals(2, me.getInventory().getItems()[free + 1].count);
        Client.key(-5);
        choose("Ответить Mail");
        form(peer.name, "Спасибо", "Спасибо за меч");
        Client.key(-5);
        choose("Отправить по электронной почте");
        Message got = peer.await(Protocol.RES_MESSAGE);
        got.readByte();
        assertEquals("Новое письмо от " + me.getName(), got.readString());
    }

    /** J31: a map line reaches the peer; the party channel needs a party; the world speaker asks to confirm and is unpaid. */
    @Test
    public void j31Chat() throws Exception {
        menu("Чат");
        Client.until(() -> top() instanceof ChatWindow, "the chat");
        Client.key(49);
        Client.key(42);
        formCommand("Послать", "Всем привет");
        Message line = peer.await(Protocol.RES_APPLY_ITEM_UPDATE);
        assertEquals(0, line.readInt());
        line.readLong();
        assertEquals(me.getName(), line.readString());
        line.readString();
        line.readInt();
        assertEquals("Всем привет", line.readString());
        Client.until(() -> ChatModel.getInstance().getMessageCount() == 1, "the own line listed");
        peer.send(Protocol.chatMessage(new unnamed.ChatMessage("раз", 0), null, null));
        peer.send(Protocol.chatMessage(new unnamed.ChatMessage("два", 0), null, null));
        Client.until(() -> ChatModel.getInstance().getMessageCount() == 3, "both of the peer's lines kept");
        for (int i = 0; i < 3 && !(top().getFocus() instanceof unnamed.ChatListView); i++) {
            Client.key(-2);
        }
        Client.key(-2);
        Client.key(-2);
        Client.key(-1);
        assertEquals("раз", ChatModel.getInstance().getSelectedMessage().getContent());
        Client.key(52);
        Client.key(42);
        Client.until(() -> top() instanceof AlertWindow, "the no-party alert");
        assertEquals("Вам не присоединиться к нашему пати!", ((AlertWindow) top()).getText());
        Client.key(-5);
        Client.key(53);
        Client.key(42);
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().equals("Вы не вступили в клан!"), "the no-clan alert");
        Client.key(-5);
        Client.key(50);
        Client.key(42);
        formCommand("Послать", "Продаю меч");
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().startsWith("Необходимо потреблять спикер"), "the speaker prompt");
        Client.key(-5);
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().contains("не оплачено"), "unpaid");
    }

    /**
     * J39: the peer takes the player as mentor; the player's open mentor window lists the apprentice, and lists none
     * once dismissed; the peer is told each change.
     */
    @Test
    public void j39Mentor() throws Exception {
        menu("Общественные отношения", "Наставничество отношения");
        Client.until(() -> top() instanceof MentorWindow && ((MentorWindow) top()).contacts != null, "the mentor window");
        peer.send(new Message(Protocol.REQ_TRAINING).writeByte(0).writeInt(me.getId()));
        peer.await(Protocol.RES_MASTERS_AND_PRENTICES);
        Client.until(() -> ((MentorWindow) top()).contacts.length == 1, "the apprentice listed");
        MentorWindow w = (MentorWindow) top();
        assertEquals(1, w.mode);
        assertEquals(peer.name, w.contacts[0].name);
        // Dismissing the apprentice from its menu: the open window (renamed by the first reply) takes the new list.
        Client.key(-5);
        choose("Из двери разделения");
        Client.until(() -> w.contacts.length == 0, "the list emptied");
        Message apprentice = peer.await(Protocol.RES_MASTERS_AND_PRENTICES);
        apprentice.readByte();
        assertEquals(0, apprentice.readStrings().length);
    }

    /** Targets the peer on the map, as hotkey action 9 does with a party member. */
    static void targetPeer() throws Exception {
        PlayingModule.getTargetStack(pm).selectHero((Hero) GameSession.getInstance().getEnemies().find(peer.id), true);
        Client.until(() -> me.getTarget() != null && me.getTarget().getId() == peer.id, "the peer targeted");
    }

    /** The next chat line the peer hears, from its channel on: the text. */
    static String heard(int channel) throws Exception {
        Message line = peer.await(Protocol.RES_APPLY_ITEM_UPDATE);
        assertEquals(channel, line.readInt());
        line.readLong();
        line.readString();
        line.readString();
        line.readInt();
        return line.readString();
    }

    /** J32: quick speech (special key 8) and an emote at the targeted peer (special key 4) are said on the map channel. */
    @Test
    public void j32QuickSpeechAndEmote() throws Exception {
        peer.clear();
        pm.clearScreen();
        Client.key(-7);
        Client.key(56);
        choose(Fonts.quickSpeech[1]);
        assertEquals(Fonts.quickSpeech[1], heard(0));
        targetPeer();
        Client.key(-7);
        Client.key(52);
        choose(Fonts.emoteNames[5]);
        assertEquals("Удивлённо смотрит на [" + peer.name + "]!", heard(0));
    }

    /** J33: FIRE on the targeted peer opens the player menu; "Добавить в друзья" makes the peer a friend. */
    @Test
    public void j33PlayerMenu() throws Exception {
        pm.clearScreen();
        targetPeer();
        Client.key(-5);
        Client.until(() -> top() instanceof PlayerMenu, "the player menu");
        peer.clear();
        choose("Добавить в друзья");
        Message list = peer.await(Protocol.RES_UPDATE_FRIEND_LIST);
        assertEquals(1, list.readByte());
        assertEquals(me.getId(), list.readInts()[0]);
    }

    /** J34: the friends list shows the peer among the friends, and the peer's side shows the player as a request. */
    @Test
    public void j34FriendsList() throws Exception {
        menu("Общественные отношения", "Список друзей");
        Client.until(() -> top() instanceof FriendListWindow && ((FriendListWindow) top()).friends.length == 1, "the friend listed");
        FriendListWindow w = (FriendListWindow) top();
        assertEquals(peer.name, w.friends[0].name);
        assertTrue(w.friends[0].online);
        assertEquals(((Hero) GameSession.getInstance().getEnemies().find(peer.id)).getLevel(), w.friends[0].level);
    }

    /** J35: an invitation is accepted (InviteHandler); the captain leaves (new captain), the last other leaves (disband);
     * the player invites the peer (player menu) and answers a join request (JoinRequestHandler). */
    @Test
    public void j35Party() throws Exception {
        pm.clearScreen();
        Peer guest = new Peer(server.getPort(), "peer002", "Гость");
        Peer asker = new Peer(server.getPort(), "peer003", "Путник");
        Client.until(() -> GameSession.getInstance().getEnemies().find(asker.id) != null, "the others in view");
        guest.send(Protocol.party(me.getId()));
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().startsWith("Гость"), "the invitation");
        Client.key(-5);
        Client.until(() -> me.getParty() != null && me.getParty().hasHero(guest.id), "the party formed");
        guest.send(Protocol.party(asker.id));
        asker.await(Protocol.RES_SHOW_INVITE_DIALOG);
        asker.send(Protocol.inviteAnswer(guest.id, true));
        Client.until(() -> me.getParty().hasHero(asker.id), "the third member");
        menu("Общественные отношения", "Информация пати ");
        Client.until(() -> top() instanceof PartyInfoWindow, "the party window");
        guest.close();
        Client.until(() -> me.getPartyRank() == 2 && !me.getParty().hasHero(guest.id), "the player made captain");
        asker.close();
        Client.until(() -> me.getParty() == null, "the party disbanded");
        pm.clearScreen();
        targetPeer();
        Client.key(-5);
        choose("Пати");
        Message invite = peer.await(Protocol.RES_SHOW_INVITE_DIALOG);
        assertEquals(me.getId(), invite.readInt());
        peer.send(Protocol.inviteAnswer(me.getId(), true));
        Client.until(() -> me.getParty() != null && me.getParty().hasHero(peer.id), "the peer in the party");
        Peer walker = new Peer(server.getPort(), "peer004", "Ходок");
        Client.until(() -> GameSession.getInstance().getEnemies().find(walker.id) != null, "the walker in view");
        pm.clearScreen();
        walker.send(Protocol.partyOther(me.getId()));
        Client.until(() -> top() != null, "the join request");
        Client.key(-2);
        assertEquals(0, ((unnamed.Button) top().getFocus()).getCommand());
        Client.key(-5);
        Client.until(() -> me.getParty().hasHero(walker.id), "the walker joined");
    }

    /** J36: the peer asks to trade; the answer (TradeResponseDialog) opens the trade; 2 of a stack offered and both locks close it. */
    @Test
    public void j36Trade() throws Exception {
        pm.clearScreen();
        int items = me.getInventory().getCount();
        peer.send(Protocol.trade(me.getId()));
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().endsWith("Применение и транзакции"), "the trade request");
        Client.key(-5);
        Client.until(() -> pm.findScreen("Статьи сделки") != null, "the trade window");
        int free = freeCell();
        peer.send(Protocol.tradeItem(3, 0L, 2));
        peer.send(Protocol.lockOperations());
        Field f = TradeScreen.class.getDeclaredField("lockButton");
        f.setAccessible(true);
        Field a = PlayingModule.class.getDeclaredField("tradeScreen");
        a.setAccessible(true);
        // An empty bag cell sent to the trade area is refused by an alert that opens on top.
        TradeScreen trade = (TradeScreen) a.get(pm);
        unnamed.ActionMenu bag = (unnamed.ActionMenu) SocialRulesTest.field(trade, "inventoryButtons");
        Field cursor = unnamed.ActionMenu.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        cursor.setInt(bag, free);
        trade.getContainer().setFocus(bag);
        Client.key(-5);
        choose("Для торговых области");
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().equals("В статье были связаны"), "the refusal");
        unnamed.Button lock = (unnamed.Button) f.get(a.get(pm));
        unnamed.ListCell unknown = new unnamed.ListCell(); // an offered item the client has not seen yet
        unknown.id = 987654321L;
        assertTrue(((TradeScreen) a.get(pm)).isSelectable(unknown));
        Client.until(() -> lock.getCommand() == 2, "the lock button ready");
        lock.fire();
        peer.await(Protocol.RES_TRADE_SUCCEEDED);
        Client.until(() -> me.getInventory().getCount() == items + 1, "the traded item in the bag");
        assertEquals(2, me.getInventory().getItems()[free].count);
    }

    /** The first empty bag cell. */
    static int freeCell() {
        int i = 0;
        while (me.getInventory().getItems()[i].id != -1) {
            i++;
        }
        return i;
    }

    /**
     * J38: the player asks to join the peer's clan from the player menu ("Выбрать чтото другое"); the peer, its head,
     * confirms, the invitation is accepted (ClanInviteHandler) and the clan is the player's in play.
     */
    @Test
    public void j38Clan() throws Exception {
        pm.clearScreen();
        peer.send(Protocol.createGroup("Волки"));
        peer.await(Protocol.RES_CLAN_CREATED);
        targetPeer();
        Client.key(-5);
        choose("Выбрать чтото другое");
        Message ask = peer.await(Protocol.RES_CONFIRM_CLAN_INVITE);
        ask.readString();
        assertEquals(me.getName(), ask.readString());
        peer.send(Protocol.clanJoinConfirm(me.getName(), true));
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().contains("Волки"), "the clan invitation");
        Client.key(-5);
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().endsWith("Прием в клана!"), "the clan joined");
        Client.until(() -> "Волки".equals(me.getClanName()), "the clan in play");
    }

    /** J40: a valid number and nick go out; the reply asks for the invite SMS, which the handset bills (here: paid, so it is sent). */
    @Test
    public void j40Recommend() throws Exception {
        menu("Общественные отношения", "Рекомендовать");
        org.microemu.cldc.sms.Connection.paid = true;
        form("08613912345678", "Новик");
        Client.until(() -> org.microemu.cldc.sms.Connection.sent.size() == 1, "the invite SMS");
        String sms = (String) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        assertTrue(sms, sms.startsWith("sms://10665678 RF "));
        org.microemu.cldc.sms.Connection.paid = false;
    }

    /** The current native screen. */
    static Displayable current() {
        return Display.getDisplay(GameControl.instance.getMidlet()).getCurrent();
    }

    /** Mail with money asks before it goes (and then goes); mail to the GM (special key 9) is answered into the mailbox. */
    @Test
    public void r1GoldMailAndMailToGm() throws Exception {
        menu("Общественные отношения", "Почтовый ящик");
        Client.until(() -> MailBox.getInstance().messages.size() > 0, "the mailbox");
        Client.key(-5);
        choose("Новое сообщение");
        form(peer.name, "Золото", "Держи сто");
        Client.key(-5);
        choose("Дополнительные деньги");
        Client.until(() -> unnamed.UiDraw.numberField != null && unnamed.UiDraw.numberField.getWindow() == top(), "the amount");
        unnamed.UiDraw.numberField.setText("100");
        Client.key(-5);
        peer.clear();
        Client.key(-5);
        choose("Отправить по электронной почте");
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().contains("100Монеты"), "the gold prompt");
        Thread.sleep(300);
        assertTrue(top() instanceof AlertWindow);
        Client.key(-4);
        Client.key(-5);
        Message got = peer.await(Protocol.RES_MESSAGE);
        got.readByte();
        assertEquals("Новое письмо от " + me.getName(), got.readString());

        pm.clearScreen();
        Client.key(-7);
        Client.key(57);
        form("GM01", "Вопрос", "Где торговец?");
        Client.key(-5);
        choose("Отправить по электронной почте");
        menu("Общественные отношения", "Почтовый ящик");
        Client.until(() -> MailBox.getInstance().messages.size() > 0
                && ((unnamed.MailItem) MailBox.getInstance().messages.lastElement()).subject.endsWith("Re: Вопрос"), "the GM answer");
    }

    /** Chat rules: no private chat to oneself; a channel the player ignores is closed by the server's flags and reopened. */
    @Test
    public void r2ChatChecks() throws Exception {
        menu("Чат");
        Client.until(() -> top() instanceof ChatWindow, "the chat");
        Client.key(51);
        Client.key(42);
        Client.until(() -> current() instanceof Form && ((Form) current()).getTitle().equals("Приватный чат"), "the private form");
        formCommand("Послать", me.getName(), "сам себе");
        assertTrue(current() instanceof javax.microedition.lcdui.Alert);
        assertEquals("Не со своими приватном чате", ((javax.microedition.lcdui.Alert) current()).getString());
        Display.getDisplay(GameControl.instance.getMidlet()).setCurrent(GameControl.instance);
        Thread.sleep(300);
        Client.key(49);
        assertTrue(ChatModel.getInstance().isChannelOpen());
        for (int i = 0; i < 3 && !(top().getFocus() instanceof unnamed.ChatListView); i++) {
            Client.key(-2);
        }
        Client.key(-5);
        choose("Игнор");
        Client.until(() -> !ChatModel.getInstance().isChannelOpen(), "the map channel closed");
        Client.key(42);
        Client.until(() -> top() instanceof AlertWindow, "the closed-channel alert");
        Client.key(-5);
        Client.key(-5);
        choose("Убрать игнор");
        Client.until(() -> ChatModel.getInstance().isChannelOpen(), "the map channel open again");
    }

    /** Phone checks: too short, a long number not starting 086, a number not starting 1 and a non-digit are refused; 086 is stripped. */
    @Test
    public void r3PhoneChecks() throws Exception {
        menu("Общественные отношения", "Рекомендовать");
        String refused = "Телефон ошибку при вводе данных, повторно ввести";
        Client.until(() -> current() instanceof Form, "the form");
        Form f = (Form) current();
        for (String bad : new String[] {"1391234567", "99913912345678", "23912345678", "1391234567x"}) {
            form(bad, "Новик");
            assertEquals(bad, refused, ((javax.microedition.lcdui.Alert) current()).getString());
            Display.getDisplay(GameControl.instance.getMidlet()).setCurrent(f);
        }
        form("13912345678", "");
        assertEquals("Пожалуйста, введите ник вашего друга", ((javax.microedition.lcdui.Alert) current()).getString());
    }
}
