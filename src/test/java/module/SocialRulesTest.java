/*
 * Drives the social jobs past their plain paths against the stub server, with a second client
 * (Peer) logged in beside the player: chat lines carrying item and task links, page-wide mail
 * actions with cash on delivery, and trade money and locks. The tests run in name order (c1, m1,
 * t1) on one program run and share the static server, peer, hero and peerItem set up once in
 * enter. They use SocialTest's key and form helpers, so SocialTest.pm must point at this run's
 * module before any of them run. Peer replies are parsed field by field, in the order the server
 * writes them.
 */
package module;

import static module.SocialTest.choose;
import static module.SocialTest.form;
import static module.SocialTest.formCommand;
import static module.SocialTest.menu;
import static module.SocialTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertWindow;
import unnamed.ChatModel;
import unnamed.ChatWindow;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.KnapsackWindow;
import unnamed.MailBox;
import unnamed.MailItem;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.TaskContentWindow;
import unnamed.TaskListWindow;

/** J30, J31, J36 beyond the plain paths: page-wide mail actions and cash on delivery, chat links, trade money/locks/cancel. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class SocialRulesTest {

    /**
     * Set once in enter and shared by all three tests, so each test starts from the state the
     * earlier ones leave.
     */
    static stub.GameServer server;
    static Peer peer;
    static Hero me;
    static long peerItem;

    /**
     * Runs before any test, because c1 needs peerItem and every test needs the peer in view.
     */
    @BeforeClass
    public static void enter() throws Exception {
        server = Client.enterWorld();
        peer = new Peer(server.getPort(), "peer101", "Сосед");
        // SocialTest's menu and choose helpers read SocialTest.pm, and SocialTest's own setup does
        // not run for this class.
        SocialTest.pm = PlayingModule.instance;
        me = GameSession.getInstance().getPlayer();
        peer.send(Protocol.buildSort((byte) 1));
        // The peer's sort reply lists its slot item ids; the fourth becomes the item the peer
        // links in c1's chat line.
        peerItem = peer.await(Protocol.RES_UPDATE_SLOTS).readLongs()[3];
        Client.until(() -> GameSession.getInstance().getEnemies().find(peer.id) != null, "the peer in view");
    }

    /**
     * Index i follows the order of the mailbox list on screen, so after a delete or reload the
     * same i can name a different mail.
     */
    static MailItem mail(int i) {
        return (MailItem) MailBox.getInstance().messages.elementAt(i);
    }

    /** The peer's mailbox page: the subjects and the cash-on-delivery sums. */
    static Object[] peerMail() throws Exception {
        // Message reads are sequential, so every earlier field of the list reply must be consumed
        // before the subjects and the sums.
        peer.send(Protocol.buildMailPage(0, 20));
        Message page = peer.await(Protocol.RES_MAIL_LIST);
        page.readLongs();
        page.readBytes();
        page.readBytes();
        page.readStrings();
        String[] subjects = page.readStrings();
        page.readLongs();
        page.readInt();
        page.readInt();
        // Subjects at [0] and cash-on-delivery sums at [1] share one index, so m1 finds a mail's
        // sum through the position of its subject.
        return new Object[] {List.of(subjects), page.readInts()};
    }

    /** J31: an item, a task and the first smiley go into a chat line, sent with "keep" off, and reach the peer; the peer's links open the item and the task. */
    @Test
    public void c1ChatItemAndTaskLinks() throws Exception {
        GameControl.instance.send(Protocol.encodeTask((byte) 1, 1, (byte) 0), false); // what the elder's task window sends (J22)
        Client.until(() -> me.findTask(1) != null, "a task taken");
        menu("Чат");
        Client.until(() -> top() instanceof ChatWindow, "the chat");
        // As in SocialTest.j31Chat, 49 picks the channel whose lines the peer hears on channel 0,
        // and 42 opens the native input form.
        Client.key(49);
        Client.key(42);
        formCommand("Вставьте пунктов", "Смотри");
        Client.until(() -> top() instanceof KnapsackWindow, "the bag to pick from");
        // FIRE on the bag's first cell; the check below expects the inserted item to be cell 0's.
        Client.key(-5);
        choose("Вставить");
        Client.until(() -> SocialTest.current() instanceof Form, "the input again");
        Form input = (Form) SocialTest.current(); // the form names the inserted item
        String name = unnamed.Database.instance.find(me.getInventory().getItems()[0].id).getName();
        assertTrue(java.util.stream.IntStream.range(0, input.size()).anyMatch(i -> input.get(i) instanceof StringItem
                && name.equals(((StringItem) input.get(i)).getText())));
        formCommand("Вставить задачу");
        Client.until(() -> top() instanceof TaskListWindow, "the tasks to pick from");
        Client.key(-2);
        Client.key(-5);
        choose("Вставить задачу");
        Client.until(() -> SocialTest.current() instanceof Form, "the input again");
        formCommand("Смайлики");
        Client.until(() -> "Смайлики".equals(top().title), "the smileys");
        Client.key(-4);
        Client.key(-5); // the first smiley
        Client.until(() -> SocialTest.current() instanceof Form, "the input with the smiley");
        ((javax.microedition.lcdui.ChoiceGroup) input.get(input.size() - 1)).setSelectedFlags(new boolean[] {false}); // "Держите чаты" off
        formCommand("Послать");
        Message line = peer.await(Protocol.RES_APPLY_ITEM_UPDATE);
        line.readInt();
        line.readLong();
        line.readString();
        line.readString();
        line.readInt();
        // The typed word is followed by the inserted markers; the item id, task id and task title
        // come after it as separate fields.
        assertEquals("Смотри/-1/-2/00", line.readString());
        line.readLong();
        line.readLong();
        assertEquals(me.getInventory().getItems()[0].id, line.readLong());
        line.readString();
        line.readInt();
        assertEquals(1, line.readLong());
        assertEquals("Волки у деревни", line.readString());

        // The peer's own line links peerItem and task 2, which the client must fetch before it can
        // open them.
        peer.send(new Message(Protocol.REQ_CHAT).writeInt(0).writeLong(0).writeString("").writeString("Глянь").writeLong(peerItem).writeLong(2));
        // Two lines: the player's own line from above plus the peer's.
        Client.until(() -> ChatModel.getInstance().getMessageCount() == 2, "the peer's line");
        // At most three downs move focus onto the chat list, which avoids overshooting when focus
        // is already there.
        for (int i = 0; i < 3 && !(top().getFocus() instanceof unnamed.ChatListView); i++) {
            Client.key(-2);
        }
        Client.key(-2); // the peer's line, below the own one
        assertEquals(peerItem, ChatModel.getInstance().getSelectedItemLink().getId());
        Client.key(-5);
        choose("Открыть пунктов");
        ChatWindow chat = (ChatWindow) top();
        // Mode 1 together with a database entry shows that the item was requested from the server
        // and then displayed.
        Client.until(() -> chat.detailPanel.getMode() == 1 && unnamed.Database.instance.find(peerItem) != null, "the linked item fetched");
        Client.key(-7);
        Client.key(-5);
        choose("Просмотр задач");
        Client.until(() -> top() instanceof TaskContentWindow, "the linked task");
        // Opening the link asks the server for task 2, the id the peer linked, rather than task 1
        // taken earlier.
        assertEquals(2, Client.sent(server, Protocol.REQ_QUERY_TASK).get(0).readInt());
        SocialTest.pm.clearScreen();
    }

    /** J30: the page-wide take skips cash-on-delivery mail, the page-wide delete takes read mail only; a COD mail is
     * paid to its sender when taken and goes back to him when deleted; a COD is set when composing. */
    @Test
    public void m1MailPageActionsAndCashOnDelivery() throws Exception {
        String name = me.getName();
        // Four mails: plain news, a gift, and two mails carrying a cash-on-delivery sum of 30 and
        // 20 in the last argument.
        peer.send(Protocol.createSendMail(name, "Вести", "Привет", new int[0], new int[0], 0, 0));
        peer.send(Protocol.createSendMail(name, "Дар", "Бери", new int[] {1}, new int[] {2}, 0, 0));
        peer.send(Protocol.createSendMail(name, "Меч", "За 30", new int[] {1}, new int[] {0}, 0, 30));
        peer.send(Protocol.createSendMail(name, "Щит", "За 20", new int[] {1}, new int[] {1}, 0, 20));
        menu("Общественные отношения", "Почтовый ящик");
        Client.until(() -> MailBox.getInstance().messages.size() == 4, "the four mails");
        assertEquals(3, mail(2).status); // unread with attachments
        assertEquals(30, mail(2).attachments); // the COD sum
        // The ids are kept because the list positions shift once mail is deleted.
        long news = mail(0).id, cod = mail(2).id;
        int bag = me.getInventory().getCount();
        Client.key(-5);
        choose("Добыча на текущей странице вложений электронной почты");
        Client.key(-5);
        // The gift adds one cell; the sword's payment is skipped, and the news is marked read
        // (status 1) by the page-wide action.
        Client.until(() -> me.getInventory().getCount() == bag + 1 && mail(0).status == 1, "the gift taken, the news read");
        // Each take request starts with a mail id, so no request may name the sword mail.
        assertTrue(Client.sent(server, Protocol.REQ_MAIL_TAKE).stream().noneMatch(m -> readLong(m) == cod));

        Client.key(-5);
        choose("Удалить текущую страницу читать сообщения");
        Client.key(-5);
        Client.until(() -> MailBox.getInstance().messages.size() == 3, "the read mail deleted");
        // Only the news was read, so it is the first and only mail the page-wide delete sends.
        assertEquals(news, readLong(Client.sent(server, Protocol.REQ_MAIL_DELETE).get(0)));

        long gold = me.getMoney();
        Thread.sleep(1000); // the page reloads (and the list goes back to its top) after the delete
        // One step down from the reloaded top selects the sword mail; the wait on a collect of 30
        // confirms it.
        Client.key(-2);
        Client.key(-5);
        choose("Читать почту");
        Client.until(() -> MailBox.getInstance().draft.collect == 30, "the COD shown");
        Client.key(-5);
        choose("Выдержка вложения");
        // Taking the mail adds its item and charges exactly its sum of 30.
        Client.until(() -> me.getInventory().getCount() == bag + 2 && me.getMoney() == gold - 30, "paid and taken");
        // The payment reaches the sender as a new mail in his box.
        assertTrue(((List<?>) peerMail()[0]).contains("Оплата: Меч"));

        for (int k = 0; k < 3 && !(top() instanceof unnamed.EmailListWindow); k++) {
            Client.key(-7); // the menu, then the mail
        }
        Client.until(() -> top() instanceof unnamed.EmailListWindow, "the list");
        Client.key(-2); // the page reloaded after the take: from the top down to the third mail
        Client.key(-2);
        Client.key(-5);
        choose("Возвращение по электронной почте");
        // As with the gold prompt in SocialTest, -4 then FIRE answers the confirmation that
        // follows.
        Client.key(-4);
        Client.key(-5);
        Client.until(() -> MailBox.getInstance().messages.size() == 2, "the COD mail deleted");
        // Deleting an unpaid cash-on-delivery mail sends it back to the peer as a return mail.
        assertTrue(((List<?>) peerMail()[0]).contains("Возврат: Щит"));

        Client.key(-5);
        choose("Новое сообщение");
        form(peer.name, "Продам", "Плати 25");
        Client.key(-5);
        choose("Дополнительные реквизиты"); // an attachment from the second cell, cancelled: that cell is free again
        Client.until(() -> top() instanceof KnapsackWindow, "the bag to attach from");
        // One step right picks the second cell, so the slot checked below must be above 0.
        Client.key(-4);
        Client.key(-5);
        choose("Добавлять");
        Client.until(() -> MailBox.getInstance().draft.attachments.getCount() == 1, "the second cell attached");
        int slot = MailBox.getInstance().draft.attachments.getItems()[0].index;
        Object list = field(top(), "attachmentList");
        Field ix = unnamed.ScrollArea.class.getDeclaredField("insetX"), iy = unnamed.ScrollArea.class.getDeclaredField("insetY");
        ix.setAccessible(true);
        iy.setAccessible(true);
        // The tap lands 4 pixels inside the attachment list's first entry: the window insets plus
        // the list position, plus its padding on x.
        int x = ix.getInt(top()) + ((unnamed.Component) list).getX() + (Integer) field(list, "padding") + 4;
        int y = iy.getInt(top()) + ((unnamed.Component) list).getY() + 4;
        Client.display().pointerPressed(x, y);
        Client.display().pointerReleased(x, y);
        choose("Отменить");
        Client.until(() -> MailBox.getInstance().draft.attachments.getCount() == 0, "the attachment cancelled");
        // Cancelling the attachment must clear the cell's mark, so that the cell can be attached
        // again.
        assertTrue(slot > 0 && !me.getInventory().getItems()[slot].marked);
        Client.key(-7);
        Client.key(-5);
        choose("Дополнительные реквизиты");
        Client.until(() -> top() instanceof KnapsackWindow, "the bag to attach from");
        Client.key(-5);
        choose("Добавлять");
        Client.until(() -> MailBox.getInstance().draft.attachments.getCount() == 1, "the item attached");
        Client.key(-5);
        choose("Собирать");
        Client.until(() -> unnamed.UiDraw.numberField != null && unnamed.UiDraw.numberField.getWindow() == top(), "the COD sum");
        unnamed.UiDraw.numberField.setText("25");
        Client.key(-5);
        Client.key(-5);
        choose("Отправить по электронной почте");
        peer.await(Protocol.RES_MESSAGE);
        Object[] got = peerMail();
        int i = ((List<?>) got[0]).indexOf("Продам");
        // The new mail's sum is read at the index of its subject "Продам" in the peer's list.
        assertEquals(25, ((int[]) got[1])[i]);
    }

    /**
     * Wraps the checked exception so the read can run inside stream lambdas such as noneMatch.
     */
    static long readLong(Message m) {
        try {
            return m.readLong();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The partner's money and lock in the peer's view of the trade (the next offer update that shows them). */
    static void peerSees(int money, boolean locked) throws Exception {
        // Offer updates that do not yet show the expected money and lock are skipped; any time
        // limit comes from peer.await.
        while (true) {
            Message m = peer.await(Protocol.RES_UPDATE_TRADE_OFFERS);
            m.readLongs();
            m.readInts();
            m.readInt();
            m.readInts();
            m.readBoolean();
            m.readLongs();
            m.readInts();
            // When the money differs, the lock flag is not read, which is harmless because that
            // message is dropped.
            if (m.readInt() == money && m.readBoolean() == locked) {
                return;
            }
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so fields declared in a superclass
     * are not found.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** J36: money above the purse is refused; money offered, locked and unlocked reach the partner; cancel ends it with no gold moved. */
    @Test
    public void t1TradeMoneyLockUnlockCancel() throws Exception {
        // The trade request alert must open on a clear screen for top() to see it.
        SocialTest.pm.clearScreen();
        long gold = me.getMoney();
        peer.send(Protocol.trade(me.getId()));
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().endsWith("Применение и транзакции"), "the trade request");
        Client.key(-5);
        Client.until(() -> SocialTest.pm.findScreen("Статьи сделки") != null, "the trade window");
        TradeScreen trade = (TradeScreen) field(SocialTest.pm, "tradeScreen");
        unnamed.NumberField money = (unnamed.NumberField) field(trade, "moneyField");
        unnamed.Button lock = (unnamed.Button) field(trade, "lockButton");
        // Focusing the money field and pressing FIRE opens the native number form.
        trade.getContainer().setFocus(money);
        Client.key(-5);
        form(String.valueOf(gold + 1));
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().equals("Введите деньги за предела"), "refused");
        // A sum above the purse is refused on the client, so no money request reaches the server.
        assertTrue(Client.sent(server, Protocol.REQ_TRADE_MONEY).isEmpty());
        Client.key(-5);
        trade.getContainer().setFocus(money);
        Client.key(-5);
        form("40");
        peerSees(40, false);
        lock.fire();
        peerSees(40, true);
        // Locking turns the button into the unlock command 3; unlocking below brings back command
        // 2.
        Client.until(() -> lock.getCommand() == 3 && "Отпирать".equals(lock.getText()), "the unlock button");
        lock.fire();
        peerSees(40, false);
        Client.until(() -> lock.getCommand() == 2, "the lock button again");
        // The back key cancels the trade, which the peer is told of.
        Client.key(-7);
        peer.await(Protocol.RES_CANCEL_TRADE);
        Client.until(() -> SocialTest.pm.findScreen("Статьи сделки") == null, "the trade window closed");
        // A cancelled trade moves no gold, even though 40 was offered and locked.
        assertEquals(gold, me.getMoney());
    }
}
