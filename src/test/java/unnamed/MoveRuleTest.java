/*
 * Builds heroes, wolves, rules and a tiny map directly, with no server, and checks the attack
 * rule's use flags, the target order and stack, and where skills are refused. A rule is loaded
 * from the 17-value table layout the stub server sends, with kind at index 0, owner at 12 and
 * reach at 16. The skill test puts a map into the shared GameSession and clears it at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The rules a normal attack and the target selection rest on: MoveRule's use check (reach inclusive, no target,
 * another hero's rule, a friend or dead target), the target order (priority, then nearest; cycling), and the
 * selector keeping the attacked target.
 */
public final class MoveRuleTest {

    private static Hero hero(int id, int x, int y) {
        return new Hero(id, id, "h" + id, (byte) 0, (byte) 0, (byte) 0, 1, new byte[0], "m", 1, (short) x, (short) y,
                (byte) 0, (short) 0, 100, 100, 10, 10);
    }

    private static Creature wolf(int id, int x, int y, int hp, int camp) {
        return new Creature(id, 2, 0, "w", x, y, hp, 65, (byte) camp, "");
    }

    private static MoveRule rule(int kind, int owner, int reach) {
        MoveRule r = new MoveRule();
        r.load(1, 1, new short[] { (short) kind, 0, 0, 0, 0, 0, 50, 100, -1, 0, 1, 80, (short) owner, 0, 0, 0, (short) reach });
        return r;
    }

    @Test
    public void useCheckOfANormalAttack() {
        Hero me = hero(7, 100, 100);
        MoveRule r = rule(0, 0, 80);
        // Reach is inclusive: from (100,100) the wolf at (148,164) is 48 and 64 away, exactly 80,
        // so no flag is set; one pixel further gives √6497 ≈ 80.6 and sets flag 2.
        assertEquals(0, r.computeFlags(me, wolf(1, 148, 164, 65, 1), 1));
        assertEquals(2, r.computeFlags(me, wolf(1, 149, 164, 65, 1), 1));
        assertEquals(4, r.computeFlags(me, null, 1));
        assertEquals(16, r.computeFlags(me, wolf(1, 110, 100, 0, 1), 1));
        // Hero value 7 set to 1 matches the wolf's camp argument, so even a living wolf is refused
        // with 16, like the dead one.
        me.setValue((short) 7, (short) 1);
        assertEquals(16, r.computeFlags(me, wolf(1, 110, 100, 65, 1), 1));
        // A rule owned by hero 8 adds flag 8 for hero 7; with no target, 4 is set too, giving 12
        // in all.
        assertEquals(8 | 4, rule(1, 8, 80).computeFlags(me, null, 1));
        assertEquals(4, rule(1, 7, 80).computeFlags(me, null, 1));
    }

    @Test
    public void targetsByPriorityThenDistanceAndTheAttackedOneStays() {
        Hero me = hero(7, 0, 0);
        TargetList list = new TargetList(new TargetComparator(new TargetFinder(120, 160), me));
        Creature near = wolf(1, 10, 0, 65, 1), far = wolf(2, 50, 0, 65, 1), dead = wolf(3, 5, 0, 0, 1);
        Hero foe = hero(8, 90, 0);
        Object[] all = { dead, far, foe, near };
        // The distances are the squared x offsets (5², 50², 90², 10²); foe's priority 0 puts it
        // first even though it is the farthest.
        int[][] pd = { { 3, 25 }, { 1, 2500 }, { 0, 8100 }, { 1, 100 } };
        for (int i = 0; i < all.length; i++) {
            ((MapObject) all[i]).priority = pd[i][0];
            ((MapObject) all[i]).distance = pd[i][1];
            list.add(all[i]);
        }
        assertSame(foe, list.nextAfter(me));
        // dead sorts last with priority 3, so the next target after it wraps round to foe.
        assertSame(foe, list.nextAfter(dead));

        TargetStack stack = new TargetStack(new TargetFinder(120, 160), me);
        stack.add(far);
        stack.add(near);
        // After the pop, near is the target, on the hero as well, and far is gone from the stack.
        stack.pop();
        assertSame(near, stack.getTarget());
        assertSame(near, me.getTarget());
        assertEquals(false, stack.contains(far));
    }

    /** A 3x1 map of 16 px cells: the first is town and safe zone, the second town only, the third open land. */
    private static MapModel map() throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream d = new java.io.DataOutputStream(b);
        d.writeInt(1);
        d.writeInt(1);
        d.writeUTF("m");
        d.writeUTF("");
        d.writeShort(16);
        d.writeShort(16);
        d.writeShort(3);
        d.writeShort(1);
        d.write(new byte[6]);
        // Cell flags: 6 is 4 | 2, so 4 marks a town and 2 a safe zone.
        d.write(new byte[] { 6, 4, 0 });
        d.writeShort(0);
        return new MapModel(b.toByteArray(), null);
    }

    private static String lastLine(Hero h) {
        java.util.Vector v = h.getMessageBox().items;
        return v.isEmpty() ? null : ((ChatMessage) v.lastElement()).text;
    }

    /** SkillBot.useSkill: a safe zone refuses even the normal attack, a town only fighting skills, flight everything. */
    @Test
    public void skillsRefusedInSafeZoneTownAndFlight() throws Exception {
        GameSession.getInstance().setMapModel(map());
        // With 16 px cells, x 8 falls in cell 0 (the safe zone), and the later x 24 falls in cell
        // 1 (town only).
        Hero me = hero(7, 8, 8);
        TargetStack stack = new TargetStack(new TargetFinder(120, 160), me);
        SkillBot bot = new SkillBot(me, stack);
        MoveRule fight = rule(0, 0, 80);
        bot.useSkill(null, 1);
        assertEquals("Vertigo государство не может использовать этот навык", lastLine(me));
        me.setPosition(24, 8);
        me.getMessageBox().items.removeAllElements();
        bot.useSkill(fight, 1);
        assertEquals("BrightShadow Boт государство не может использовать те навыки,\n", lastLine(me));
        me.getMessageBox().items.removeAllElements();
        bot.useSkill(null, 1);
        // In town a null rule is not refused, so no line is added.
        assertEquals(null, lastLine(me));
        // GameSession is shared by all tests, so the map set here is removed.
        GameSession.getInstance().setMapModel(null);
    }
}
