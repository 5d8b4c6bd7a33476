package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.GameServer;
import unnamed.ActionItem;
import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.ShopWindow;
import unnamed.SlotBank;
import unnamed.SkillEffect;
import unnamed.Sprite;
import unnamed.Window;

/**
 * J22 and J41 in one run: the hero walks into the village, picks NPCs with the "nearby NPC" action (bound to key 1,
 * as the hotkey setup would), talks to the elder (the server's choice dialog, answered) and to the trader (the shop);
 * then the task list, view, share (with a party member), abandon and the walk to the task giver.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class NpcTasksTest {

    static GameServer srv;
    static Hero me;

    @BeforeClass
    public static void enter() throws Exception {
        srv = Client.enterWorld();
        me = GameSession.getInstance().getPlayer();
        SlotBank.instance.getSlots()[0] = new ActionItem(11);
        CombatTest.awaitWolves();
    }

    @AfterClass
    public static void stop() {
        srv.stop();
    }

    /** J22: up and left into reach of the elder and the trader; the elder's choice takes a task, the trader opens his shop. */
    @Test
    public void j22TalkToElderAndTrader() throws Exception {
        walk(-1, () -> me.getY() <= 150);
        walk(-3, () -> me.getX() <= 200);
        assertTrue(me.getX() + "," + me.getY(), Math.abs(me.getX() - 224) < 80 && Math.abs(me.getY() - 128) < 80
                && Math.abs(me.getX() - 160) < 80 && Math.abs(me.getY() - 160) < 80);
        pick("Староста");
        Client.key(-5);
        int elder = me.getTarget().getId();
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().equals("Староста"), "the elder's choices");
        assertEquals(elder, Client.sent(srv, Protocol.REQ_STATUS_FEATURE).get(0).readInt());
        // The 3-second "Грузитса" alert under the choices times out; only it closes.
        ServicesTest.pm = PlayingModule.instance;
        Client.until(() -> ServicesTest.root() instanceof AlertWindow && ((AlertWindow) ServicesTest.root()).getText().equals("Староста"), "the loading alert gone");
        Client.key(-5); // "Взять: Волки у деревни"
        Client.until(() -> me.findTask(1) != null, "the task taken");
        Message answer = Client.sent(srv, Protocol.REQ_CHOICE_ANSWER).get(0);
        assertEquals(1, answer.readInt());
        assertEquals(0, answer.readInt());

        // Again: "Подарочный код" opens the server's input dialog; its OK sends the text and the server gives the gift.
        int potions = me.getInventory().getItems()[2].count;
        Client.key(-5);
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().equals("Староста"), "the elder's choices again");
        focus("Подарочный код", -4);
        Client.key(-5);
        Client.until(() -> top() != null && "Подарочный код".equals(top().title), "the input dialog");
        PlayingModule.getTextInput(PlayingModule.instance).setText("derevnya");
        focus("OK", -2);
        Client.key(-5);
        Client.until(() -> me.getInventory().getItems()[2].count == potions + 3, "the gift");
        Message code = Client.sent(srv, Protocol.REQ_SLOT_NAME).get(0);
        assertEquals(100, code.readInt());
        assertEquals("derevnya", code.readString());
        assertEquals(null, top());

        pick("Торговец");
        Client.key(-5);
        Client.until(() -> top() instanceof ShopWindow, "the trader's shop");
        assertEquals(me.getTarget().getId(), Client.sent(srv, Protocol.REQ_INTERACT).get(0).readInt());
        ServicesTest.closeAll();
    }

    /** J41: "Все задачи" lists the taken task; view, share, walk to the giver, abandon after the confirm. */
    @Test
    public void j41TaskListViewShareWalkAbandon() throws Exception {
        // A party member (the peer, invited as the player menu's "Пати" does) to share the task with.
        Peer peer = new Peer(srv.getPort(), "tasker01", "Напарник");
        GameControl.instance.send(Protocol.party(peer.id), false);
        peer.await(Protocol.RES_SHOW_INVITE_DIALOG);
        peer.send(Protocol.inviteAnswer(me.getId(), true));
        Client.until(() -> me.getParty() != null && me.getParty().hasHero(peer.id), "the party");
        ServicesTest.closeAll();
        KnapsackTest.keys(-6, -2, -2, -2, -2, -5);
        Client.until(() -> top() instanceof unnamed.TaskListWindow, "the task list");
        Window list = top();
        Client.key(-2); // into the list
        Client.key(-5);
        choose("Просмотр задач");
        Client.until(() -> top() instanceof unnamed.TaskContentWindow, "the task's view");
        Client.key(-7);
        Client.until(() -> top() == list, "back to the list");

        Client.key(-5);
        choose("Общие задачи");
        Message share = last(Protocol.REQ_TASK_OP);
        assertEquals(4, share.readByte());
        assertEquals(1, share.readInt());
        Message shared = peer.await(Protocol.RES_REPLACE_ENTRIES); // the member's list has it at once
        assertEquals(1, shared.readInt());
        assertEquals(1, shared.readInt());
        peer.close();
        Client.until(() -> me.getParty() == null, "the party gone with the peer");

        ServicesTest.closeAll();
        walk(-4, () -> me.getX() >= 300); // away from the elder, then "В задачи" walks back to him
        KnapsackTest.keys(-6, -2, -2, -2, -2, -5, -2, -5);
        choose("В задачи");
        Client.until(() -> top() == null, "the list closed for the walk");
        Client.until(() -> Math.abs(me.getX() - 224) < 20 && Math.abs(me.getY() - 128) < 20 && !me.isMoving(), "walked to the elder");

        KnapsackTest.keys(-6, -2, -2, -2, -2, -5, -2, -5);
        choose("Отказаться от задачи");
        Client.until(() -> top() instanceof AlertWindow, "the confirm");
        Client.key(-4);
        Client.key(-5); // "Быть"
        Client.until(() -> me.findTask(1) == null, "the task dropped");
        Message drop = last(Protocol.REQ_TASK_OP);
        assertEquals(3, drop.readByte());
        assertEquals(1, drop.readInt());
    }

    /** J41: the view's goal line walks the hero to the wolves; the taken task's kills met, the elder (now offering just it) opens its completion; the second reward is picked and given; the follow-up view closes, leaving its effect on the hero. */
    @Test
    public void j42CompleteTaskWithRewardChoice() throws Exception {
        ServicesTest.closeAll();
        pick("Староста");
        Client.key(-5);
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().equals("Староста"), "the elder's choices");
        Client.key(-5); // "Взять: Волки у деревни"
        Client.until(() -> me.findTask(1) != null, "the task taken");

        SlotBank.instance.getSlots()[1] = new ActionItem(14);
        // The view's goal line walks the hero to the wolves, on this map.
        KnapsackTest.keys(-6, -2, -2, -2, -2, -5, -2, -5);
        choose("Просмотр задач");
        Client.until(() -> top() instanceof unnamed.TaskContentWindow, "the task's view");
        SmithTest.focus(-2, () -> top().getFocus() instanceof unnamed.ItemSelector
                && ((unnamed.ItemSelector) top().getFocus()).getSelection().firstElement() instanceof unnamed.TaskGoal);
        Client.key(-5);
        Client.until(() -> Math.abs(me.getX() - 416) < 40 && Math.abs(me.getY() - 320) < 40, "walked to the goal");
        for (int i = 0; i < 80 && me.getTaskState(1) != 2; i++) {
            ServicesTest.closeAll();
            if (!(me.getTarget() instanceof unnamed.Creature) || ((unnamed.Creature) me.getTarget()).getKind() != 2 || ((unnamed.Creature) me.getTarget()).isDead()) {
                Client.key(50);
            }
            Sprite wolf = me.getTarget();
            if (wolf != null && Math.abs(wolf.getX() - me.getX()) > 100) { // out of reach: a step towards it
                step(wolf.getX() < me.getX() ? -3 : -4, () -> Math.abs(wolf.getX() - me.getX()) <= 100);
            } else if (wolf != null && Math.abs(wolf.getY() - me.getY()) > 100) {
                step(wolf.getY() < me.getY() ? -1 : -2, () -> Math.abs(wolf.getY() - me.getY()) <= 100);
            }
            Client.key(-5);
            Thread.sleep(1300);
        }
        assertEquals("the task done, at " + me.getX() + "," + me.getY() + " hp " + me.getHp() + " target " + me.getTarget() + " top " + top(), 2, me.getTaskState(1));
        // J42: the kills brought level 2, and with it a skill point (the stand-in sends it with the level).
        Client.until(() -> me.getPoints() == 2, "the new level's skill point");
        ServicesTest.closeAll();
        walkNear(240, 150); // back to the elder, from wherever the fight has drawn the hero
        Client.until(() -> "1".equals(elder().getTaskData()), "the elder offering the done task alone");
        pick("Староста");
        Client.key(-5);
        Client.until(() -> top() instanceof unnamed.TaskContentWindow, "the task's completion");
        for (int i = 0; i < 12 && !(top().getFocus() instanceof unnamed.ItemSlot && ((unnamed.ItemSlot) top().getFocus()).getIndex() == 1); i++) {
            Client.key(-2);
        }
        int drills = count("Сверло");
        Client.key(-5); // picks the drills
        Client.key(-6); // complete
        Client.until(() -> count("Сверло") == drills + 2, "the chosen reward");
        Message done = last(Protocol.REQ_TASK_OP);
        assertEquals(2, done.readByte());
        assertEquals(1, done.readInt());
        assertEquals(1, done.readByte());
        Client.until(() -> me.findTask(1) == null, "the task handed in");
        // Under the server's message, the follow-up view; it closes on its soft key.
        Client.until(() -> top() instanceof AlertWindow && ((AlertWindow) top()).getText().startsWith("Задание выполнено"), "the message");
        Client.key(-5);
        Client.until(() -> top() instanceof unnamed.TaskContentWindow, "the follow-up view");
        int casts = Client.sent(srv, Protocol.REQ_EFFECT).size();
        Client.key(-6);
        Client.until(() -> top() == null, "the follow-up closed");
        // Closing it puts effect 4 (defined in the data the client loads) on the hero and sends nothing.
        java.lang.reflect.Field effects = Sprite.class.getDeclaredField("effects");
        effects.setAccessible(true);
        assertTrue(((java.util.Vector<?>) effects.get(me)).stream()
                .anyMatch(e -> ((SkillEffect) e).getSkill() != null && ((SkillEffect) e).getSkill().getId() == 4));
        assertEquals(casts, Client.sent(srv, Protocol.REQ_EFFECT).size());
    }

    // ── helpers ──

    /** The elder as the client holds him now. */
    static unnamed.Creature elder() {
        for (unnamed.ListNode n = GameSession.getInstance().getPickups().list().first(); n != null; n = GameSession.getInstance().getPickups().list().next(n))
            if ("Староста".equals(((Sprite) n.value()).getName()))
                return (unnamed.Creature) n.value();
        throw new AssertionError("no elder");
    }

    /** How many items of this name the backpack holds. */
    static int count(String name) {
        int n = 0;
        for (unnamed.ListCell c : me.getInventory().getItems()) {
            unnamed.ItemTemplate item = c.id == -1 ? null : unnamed.Database.instance.find(c.id);
            n += item != null && name.equals(item.getName()) ? c.count : 0;
        }
        return n;
    }

    /** Moves the top window's focus with the key to the button with this text. */
    static void focus(String text, int key) throws Exception {
        for (int i = 0; i < 4; i++) {
            unnamed.Component f = top().getFocus();
            if (f instanceof unnamed.Label && text.equals(((unnamed.Label) f).getText())) {
                return;
            }
            Client.key(key);
        }
        throw new AssertionError("no focus on " + text + ", at " + top().getFocus());
    }

    /** Moves the open menu's cursor to the label and fires it. */
    static void choose(String label) throws Exception {
        Client.until(() -> top().getFocus() instanceof unnamed.ChoiceList, "a menu");
        unnamed.ChoiceList menu = (unnamed.ChoiceList) top().getFocus();
        int at = -1;
        for (int i = 0; i < 8 && at < 0; i++) {
            if (label.equals(menu.getItemText(i))) {
                at = i;
            }
        }
        assertTrue(label, at >= 0);
        while (menu.getSelectedIndex() != at) {
            Client.key(-2);
        }
        Client.key(-5);
    }

    /** Presses the "nearby NPC" key until the named NPC is the target. */
    static void pick(String name) throws Exception {
        for (int i = 0; i < 6; i++) {
            Client.key(49);
            Sprite t = me.getTarget();
            if (t != null && name.equals(t.getName())) {
                return;
            }
        }
        StringBuilder b = new StringBuilder();
        for (unnamed.ListNode n = GameSession.getInstance().getPickups().list().first(); n != null; n = GameSession.getInstance().getPickups().list().next(n))
            b.append(((Sprite) n.value()).getName()).append(((Sprite) n.value()).getX()).append(',').append(((Sprite) n.value()).getY()).append(' ');
        throw new AssertionError("no " + name + " picked, at " + me.getTarget() + " top " + top() + " me " + me.getX() + "," + me.getY() + " " + b + " slot " + SlotBank.instance.getSlots()[0]);
    }

    /** Holds an arrow until the hero has come far enough. */
    static void walk(int key, Client.Check there) throws Exception {
        Client.display().keyPressed(key);
        try {
            Client.until(there, "walked");
        } finally {
            Client.display().keyReleased(key);
        }
        Thread.sleep(300);
    }

    /** Walks until the hero stands within a few tiles above and left of x,y, first up or down, then across; a rock in the way is passed beside or below it. */
    static void walkNear(int x, int y) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        Client.Check acrossOk = () -> me.getX() <= x && me.getX() >= x - 56, downOk = () -> me.getY() <= y && me.getY() >= y - 56;
        while (!acrossOk.ok() || !downOk.ok()) {
            assertTrue("walked, at " + me.getX() + "," + me.getY(), System.currentTimeMillis() < end);
            int across = me.getX() > x ? -3 : -4;
            if (!downOk.ok() && !step(me.getY() > y ? -1 : -2, downOk)) {
                step(across, () -> false);
            } else if (downOk.ok() && !step(across, acrossOk)) {
                step(-2, () -> false);
                step(across, acrossOk);
            }
        }
    }

    /** Holds an arrow until the hero is there, or for a tile or two; false when the hero did not move. */
    static boolean step(int key, Client.Check there) throws Exception {
        int x = me.getX(), y = me.getY();
        long end = System.currentTimeMillis() + 250;
        Client.display().keyPressed(key);
        while (!there.ok() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Client.display().keyReleased(key);
        Thread.sleep(450); // two releases of one arrow within 400 ms make the hero run on
        return me.getX() != x || me.getY() != y;
    }

    static Window top() throws Exception {
        return CombatTest.top();
    }

    static Message last(int type) throws Exception {
        List<Message> all = Client.sent(srv, type);
        assertTrue("sent " + Integer.toHexString(type), !all.isEmpty());
        return all.get(all.size() - 1);
    }
}
