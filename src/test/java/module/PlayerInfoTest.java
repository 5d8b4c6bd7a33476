package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.PlayerInfoWindow;
import unnamed.Protocol;

/** J44: "Информация персонажа" > "Статус персонажа" asks for status and info and opens the own character's window; its
 * "Престиж" and "Название" tabs show what the server sent. */
public final class PlayerInfoTest {

    @Test
    public void ownCharacterInfoFromMainMenu() throws Exception {
        stub.GameServer srv = Client.enterWorld();
        Client.until(() -> GameSession.getInstance().getPlayer().getInventory().getCount() == 4, "the bag");
        KnapsackTest.keys(-6, -2, -2, -5, -5); // "Информация персонажа" > "Статус персонажа"
        Client.until(() -> KnapsackTest.top() instanceof PlayerInfoWindow, "the info window");
        assertEquals("Информация персонажа", KnapsackTest.top().title);
        assertEquals(1, Client.sent(srv, Protocol.REQ_CHARACTER_STATUS).size());
        assertEquals(1, Client.sent(srv, Protocol.REQ_CHARACTER_INFO).size());
        PlayerInfoWindow win = (PlayerInfoWindow) KnapsackTest.top();
        unnamed.Hero me = GameSession.getInstance().getPlayer();
        assertTrue(win.getCharacter() == me);
        // The race as the create screen sent it (raceChoice index + 1); the stats in the page's order, not the money.
        unnamed.Message create = Client.sent(srv, Protocol.REQ_CREATE_CHARACTER).get(0);
        create.readString();
        create.readByte();
        String job = unnamed.Fonts.jobNames[create.readByte()];
        assertEquals("Раса:" + unnamed.Fonts.raceNames[create.readByte() - 1], win.describe(me, 2));
        Client.until(() -> win.describe(me, 10).equals("Травмы:" + me.getTraumaLow() + "-" + (me.getTraumaLow() + 4)) && me.getTraumaLow() > 0, "the damage");
        assertEquals(job, job.equals("Маг") || job.equals("Жрец"), me.getMagicStrength() > 0); // the casters' magic
        assertTrue(win.describe(me, 6), !win.describe(me, 6).equals("Сцепление:" + me.getMoney()));
        KnapsackTest.keys(-4); // "Престиж": the places the server sent
        Client.until(() -> win.getItems(new Integer(1)) != null && win.getItems(new Integer(1)).length == 2, "the prestige rows");
        assertTrue(win.getItemText(win.getItems(new Integer(1))[0]), win.getItemText(win.getItems(new Integer(1))[0]).startsWith("Уровень"));
        KnapsackTest.keys(-4, -4); // "Название": the titles the server sent, in their group
        Object[] titles = win.getItems(new Integer(3));
        assertEquals(1, titles.length);
        assertEquals("Путь", win.getItemText(titles[0]));
        assertEquals("Новичок", win.getItemText(((unnamed.TitleNode) titles[0]).getChildren().elementAt(0)));
    }
}
