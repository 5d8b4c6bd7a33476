package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.GameServer;
import unnamed.ChoiceList;
import unnamed.Hero;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.SkillWindow;

/**
 * J42: the skill tree and the points come from the server on entry; "Магические умения" opens "Умение", "Изучить"
 * sends the learn request and the points and ranks follow the server ("На кнопку" is then offered); a skill above
 * the branch level, or with no points left, cannot be learnt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class SkillsTest {

    static GameServer srv;
    static Hero me;

    @BeforeClass
    public static void enter() throws Exception {
        srv = Client.enterWorld();
        me = PlayingModule.getPlayer(PlayingModule.instance);
        Client.until(() -> me.getPoints() == 1, "the skill points");
    }

    @AfterClass
    public static void stop() {
        srv.stop();
    }

    /** J42: main menu > "Магические умения" > the first skill > "Изучить": learnt, the point spent. */
    @Test
    public void j42LearnSkill() throws Exception {
        KnapsackTest.keys(-6, -2, -2, -2, -5);
        Client.until(() -> KnapsackTest.top() instanceof SkillWindow, "the skills window");
        SkillWindow w = (SkillWindow) KnapsackTest.top();
        assertEquals("Умение", w.title);
        // The points line lies below the title bar (which is drawn over what lies under it), within the window.
        unnamed.Label points = (unnamed.Label) w.getChild(w.getChildCount() - 1);
        assertEquals("Очков:1", points.getText());
        assertTrue(points.getY() >= unnamed.Window.titleHeight && points.getY() + points.getHeight() <= w.getHeight());
        KnapsackTest.keys(-5, -2, -5); // "Удар": "Изучить"
        Client.until(() -> !Client.sent(srv, Protocol.REQ_SKILL_LEARN).isEmpty(), "the learn request");
        Message m = Client.sent(srv, Protocol.REQ_SKILL_LEARN).get(0);
        assertEquals(0, m.readByte());
        assertEquals(0, m.readByte());
        Client.until(() -> me.getPoints() == 0, "the point spent");
        // The server's ranks reach the hero: the tree's level is 1 and the learnt skill can go on a key.
        assertEquals(1, me.skillA);
        KnapsackTest.keys(-5);
        assertTrue(menuFlags(w)[2]);
        KnapsackTest.keys(-1, -5); // "Инфа" (the menu keeps its place): the skill's details, fetched once
        Client.until(() -> unnamed.DetailCache.cache.get(PlayingModule.getSession(PlayingModule.instance).getSelector().primary.get((short) 0)) != null,
                "the details");
        assertEquals(1, Client.sent(srv, Protocol.REQ_SKILL_DETAIL).get(0).readShort());
    }

    /** The learn rule: "Изучить" is offered only with points left and for a skill within the branch level. */
    @Test
    public void learnNeedsPointsAndBranchLevel() throws Exception {
        SkillWindow w = (SkillWindow) KnapsackTest.top();
        KnapsackTest.keys(-5); // "Удар" again, no points left
        assertFalse(menuFlags(w)[1]);
        KnapsackTest.keys(-7);
        srv.push(new Message(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(me.getId()).writeShort(8).writeShort(3));
        Client.until(() -> me.getPoints() == 3, "points given");
        KnapsackTest.keys(-5);
        assertTrue(menuFlags(w)[1]);
        KnapsackTest.keys(-7, -4, -5); // "Рывок" needs branch level 2
        assertFalse(menuFlags(w)[1]);
        KnapsackTest.keys(-7);
        List<Message> learns = Client.sent(srv, Protocol.REQ_SKILL_LEARN);
        assertEquals(1, learns.size());
    }

    static boolean[] menuFlags(SkillWindow w) {
        return ((ChoiceList) w.getDialog().getFocus()).getAvailableFlags();
    }
}
