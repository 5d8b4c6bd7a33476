package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.Creature;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Message;
import unnamed.Protocol;
import unnamed.Rescue;
import unnamed.SlotBank;

/**
 * J57: a hero on its last hit point attacks a wolf and is killed by its bite; the countdown window "Воскресение"
 * opens, FIRE on "Воскреснуть на месте" sends REQ_RESURRECT 0, the window closes and handleStatusUpdate places the
 * living hero where the server says. Sent to the forest (Лес) and killed there, the hero revives on the spot in the
 * forest; killed again, "Вернуться в город" brings it back to the village (Деревня) alive with all its hit points.
 * Killed between a FIRE and its swing, once revived it attacks again.
 */
public final class ResurrectionTest {

    @Test
    public void deathCountdownAndReviveOnTheSpot() throws Exception {
        stub.GameServer server = Client.enterWorld();
        Hero player = GameSession.getInstance().getPlayer();
        Object hero = serverPlayer(server);
        field(hero, "hp").setInt(hero, 1);
        SlotBank.instance.getSlots()[0] = new ActionItem(14);
        CombatTest.awaitWolves();
        Client.key(49);
        Client.until(() -> player.getTarget() instanceof Creature, "a wolf target");
        Client.key(-5);
        Client.until(() -> CombatTest.top() instanceof Rescue, "the resurrection countdown");
        assertTrue(player.isDead());

        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_RESURRECT).size() == 1, "the answer sent");
        Message m = Client.sent(server, Protocol.REQ_RESURRECT).get(0);
        assertEquals(0, m.readByte());
        Client.until(() -> !player.isDead() && CombatTest.top() == null, "the hero alive again");
        assertEquals(field(hero, "x").getInt(hero), player.getX());

        game(server, "moveTo", server, field(hero, "session").get(hero), hero, 2, 36 * 16, 15 * 16);
        Client.until(() -> "Лес".equals(GameSession.getInstance().getMapModel().getMapName()) && Client.inWorld(), "the forest");
        game(server, "hurt", server, hero, 1000);
        Client.until(() -> CombatTest.top() instanceof Rescue, "the countdown in the forest");
        Client.key(-5);
        Client.until(() -> !player.isDead() && CombatTest.top() == null, "the hero alive again");
        assertEquals("Лес", GameSession.getInstance().getMapModel().getMapName());
        game(server, "hurt", server, hero, 1000);
        Client.until(() -> CombatTest.top() instanceof Rescue, "the countdown again");
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> "Деревня".equals(GameSession.getInstance().getMapModel().getMapName()) && Client.inWorld()
                && !player.isDead() && player.getHp() == player.getMaxHp(), "the hero alive in the village");

        // Killed between a FIRE and its swing, the hero fights again after the revive.
        Client.key(49);
        Client.key(-5);
        game(server, "hurt", server, hero, 1000);
        Client.until(() -> CombatTest.top() instanceof Rescue, "the countdown in the village");
        Client.key(-5);
        Client.until(() -> !player.isDead() && CombatTest.top() == null, "the hero alive again");
        int attacks = Client.sent(server, Protocol.REQ_COMBAT).size();
        Client.key(49);
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_COMBAT).size() > attacks, "an attack after the revive");
    }

    /** Runs one of the stand-in's Game methods on its world, as its own handlers do. */
    static void game(stub.GameServer server, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : Class.forName("stub.Game").getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                synchronized (field(server, "world").get(server)) {
                    m.invoke(null, args);
                }
                return;
            }
        }
    }

    /** The stand-in's only player record (its fields are read and set by reflection). */
    static Object serverPlayer(stub.GameServer server) throws Exception {
        Field w = stub.GameServer.class.getDeclaredField("world");
        w.setAccessible(true);
        Object world = w.get(server);
        Field f = world.getClass().getDeclaredField("players");
        f.setAccessible(true);
        Object p = ((java.util.Hashtable<?, ?>) f.get(world)).elements().nextElement();
        return p;
    }

    static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
