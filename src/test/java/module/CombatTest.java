package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.ChatMessage;
import unnamed.Creature;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.PickUpWindow;
import unnamed.Protocol;
import unnamed.SlotBank;

/**
 * J21: hotkey 1 picks the nearest NPC and FIRE on it far away says "Цель слишком далеко", # clears the target, hotkey 2
 * picks the nearest wolf (REQ_TARGET), FIRE attacks it (REQ_COMBAT; the rule leaves a ground effect in the obstacle list that
 * expires) until its hit points reach 0 and the loot window opens; then a wolf that bites the hero becomes its target.
 * Hotkey 3 ("Враждебные игроков") picks another player of another camp (race).
 */
public final class CombatTest {

    @Test
    public void targetAttackAndKillAMonster() throws Exception {
        stub.GameServer server = Client.enterWorld();
        Hero player = GameSession.getInstance().getPlayer();
        SlotBank.instance.getSlots()[0] = new ActionItem(11);
        SlotBank.instance.getSlots()[1] = new ActionItem(14);
        awaitWolves();

        Client.key(49);
        Client.until(() -> player.getTarget() instanceof Creature && ((Creature) player.getTarget()).getKind() == 1, "an NPC target");
        Client.key(-5);
        Client.until(() -> said(player, "Цель слишком далеко"), "the range refusal");
        Client.key(35);
        assertEquals(null, player.getTarget());

        Client.key(50);
        Client.until(() -> player.getTarget() instanceof Creature && ((Creature) player.getTarget()).getKind() == 2, "a wolf target");
        Creature wolf = (Creature) player.getTarget();
        int hp = wolf.getHp();
        Client.until(() -> Client.sent(server, Protocol.REQ_TARGET).size() == 2, "the target sent");
        assertEquals(wolf.getId(), lastTarget(server));
        unnamed.TimedEffect[] ground = { null };
        for (int i = 0; i < 12 && !wolf.isDead(); i++) {
            Client.key(-5);
            Thread.sleep(1300);
            ground[0] = ground[0] != null ? ground[0] : groundEffect();
        }
        assertTrue("the attack rule's ground effect in the obstacle list", ground[0] != null);
        Client.until(() -> GameSession.getInstance().getObstacles().get(ground[0].getId()) == null, "the ground effect expired");
        assertTrue(Client.sent(server, Protocol.REQ_COMBAT).size() >= 2);
        assertTrue(wolf.getHp() < hp);
        Client.until(() -> wolf.isDead(), "the wolf dead");
        Client.until(() -> top() instanceof PickUpWindow, "the loot window");

        // A wolf that bites the hero, who has no target left, becomes its target (linkTarget).
        Client.until(() -> player.getTarget() == null, "the dead wolf off the target stack");
        Object biter = nearestWolf(server, player);
        ResurrectionTest.field(biter, "x").setInt(biter, player.getX());
        ResurrectionTest.field(biter, "y").setInt(biter, player.getY());
        ResurrectionTest.field(biter, "target").setInt(biter, player.getId());
        int biterId = ResurrectionTest.field(biter, "id").getInt(biter);
        Client.until(() -> player.getTarget() instanceof Creature && ((Creature) player.getTarget()).getId() == biterId, "the biting wolf as target");

        Peer other = new Peer(server.getPort(), "camp0001", "Чужак", 3 - player.getRaceIndex());
        Client.until(() -> GameSession.getInstance().getEnemies().find(other.id) != null, "the other player in view");
        SlotBank.instance.getSlots()[2] = new ActionItem(10);
        PlayingModule.instance.clearScreen();
        Client.key(51);
        Client.until(() -> player.getTarget() instanceof Hero && player.getTarget().getId() == other.id, "the other player as target");
    }

    /** The stand-in's living monster nearest to the hero that the client has in view. */
    private static Object nearestWolf(stub.GameServer server, Hero player) throws Exception {
        Object world = ResurrectionTest.field(server, "world").get(server);
        Object best = null;
        int bestDist = Integer.MAX_VALUE;
        for (Object u : (java.util.Vector<?>) ResurrectionTest.field(world, "units").get(world)) {
            int d = Math.abs(ResurrectionTest.field(u, "x").getInt(u) - player.getX()) + Math.abs(ResurrectionTest.field(u, "y").getInt(u) - player.getY());
            if (ResurrectionTest.field(u, "kind").getInt(u) == 0 && ResurrectionTest.field(u, "deadUntil").getLong(u) == 0 && d < bestDist
                    && GameSession.getInstance().getPickups().get(ResurrectionTest.field(u, "id").getInt(u)) != null) {
                best = u;
                bestDist = d;
            }
        }
        return best;
    }

    /** Waits until the map's units have arrived (a wolf among them). */
    static void awaitWolves() throws Exception {
        Client.until(() -> {
            unnamed.LinkedList l = GameSession.getInstance().getPickups().list();
            for (unnamed.ListNode n = l.first(); n != null; n = l.next(n)) {
                if (((Creature) n.value()).getKind() == 2 && !((Creature) n.value()).isDead()) {
                    return true;
                }
            }
            return false;
        }, "the wolves on the map");
    }

    /** The first ground effect in the obstacle list, or null. */
    private static unnamed.TimedEffect groundEffect() {
        unnamed.LinkedList l = GameSession.getInstance().getObstacles().list();
        for (unnamed.ListNode n = l.first(); n != null; n = l.next(n)) {
            if (n.value() instanceof unnamed.TimedEffect) {
                return (unnamed.TimedEffect) n.value();
            }
        }
        return null;
    }

    /** The window on top of the open chain, or null. */
    static unnamed.Window top() throws Exception {
        java.lang.reflect.Field f = PlayingModule.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        unnamed.Window w = (unnamed.Window) f.get(GameControl.instance.getCanvasScreen());
        while (w != null && w.getDialog() != null) {
            w = w.getDialog();
        }
        return w;
    }

    private static int lastTarget(stub.GameServer server) throws Exception {
        java.util.List<unnamed.Message> l = Client.sent(server, Protocol.REQ_TARGET);
        unnamed.Message m = l.get(l.size() - 1);
        m.readByte();
        return m.readInt();
    }

    static boolean said(Hero player, String text) {
        for (Object o : player.getMessageBox().items.toArray()) {
            if (text.equals(((ChatMessage) o).text)) {
                return true;
            }
        }
        return false;
    }
}
