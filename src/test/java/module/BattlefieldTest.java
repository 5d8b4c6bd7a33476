package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.BattleInfoWindow;
import unnamed.BattlefieldListWindow;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.ItemSelector;
import unnamed.Message;
import unnamed.PartyInfoWindow;
import unnamed.PlayerMenu;
import unnamed.Protocol;

/**
 * J51: Главное меню > "Информация персонажа" > "Боевые приложения" asks for the list and opens "В поле боя", which
 * shows the stand-in's battlefield and asks again every 5 s while it is open (not after it is closed);
 * "Подробная информация о бое" outside a battle only says "Вы находитесь не на поле боя"; FIRE on the open field
 * joins it (the battle info opens, the hero's battle flags and team are set, another player in view is told the team)
 * and the battle info can then be asked for; the open info is asked for again. A teammate in the party gets the friendly
 * player menu from "Информация пати"; entered again from the character list (J21), the player is still on the battlefield.
 */
public final class BattlefieldTest {

    @Test
    public void listRefreshedWhileOpenAndInfoOutsideBattle() throws Exception {
        stub.GameServer server = Client.enterWorld();
        int[] ks = {-6, -2, -2, -5, -2, -5};
        for (int k : ks) {
            Client.key(k);
        }
        Client.until(() -> CombatTest.top() instanceof BattlefieldListWindow, "the battlefield list");
        BattlefieldListWindow list = (BattlefieldListWindow) CombatTest.top();
        Client.until(() -> "Поле битвы у реки 0/10".equals(list.getItemText(list.getItems(null)[0])), "the entry shown");
        int asked = Client.sent(server, Protocol.REQ_BATTLE_APPS).size();
        Thread.sleep(5600);
        assertTrue(Client.sent(server, Protocol.REQ_BATTLE_APPS).size() > asked);

        Client.key(-7);
        Client.until(() -> !(CombatTest.top() instanceof BattlefieldListWindow), "the list closed");
        asked = Client.sent(server, Protocol.REQ_BATTLE_APPS).size();
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> CombatTest.top() instanceof AlertWindow, "the alert");
        Thread.sleep(5600);
        assertEquals(asked, Client.sent(server, Protocol.REQ_BATTLE_APPS).size());
        assertEquals(0, Client.sent(server, Protocol.REQ_BATTLE_INFO).size());

        // FIRE on the open field joins it: the stand-in's battle info opens and the hero's battle flags are set, so
        // "Подробная информация о бое" now asks for the info. A second player in view is told the player's team.
        Peer peer = new Peer(server.getPort(), "field001", "Зритель");
        Client.key(-5);
        Client.until(() -> !(CombatTest.top() instanceof AlertWindow), "the alert closed");
        Client.key(-1);
        Client.key(-5);
        Client.until(() -> CombatTest.top() instanceof BattlefieldListWindow
                && ((BattlefieldListWindow) CombatTest.top()).getItems(null).length == 1, "the list again");
        Client.key(-5);
        Client.until(() -> CombatTest.top() instanceof BattleInfoWindow, "the battle info");
        BattleInfoWindow info = (BattleInfoWindow) CombatTest.top();
        Hero me = GameSession.getInstance().getPlayer();
        assertEquals(me.getName(), info.stats[0].getName());
        assertTrue(me.isInBattle() && me.isOnBattlefield());
        // The team the stand-in gave the player at the join puts the player in the own team's table.
        assertEquals(1, info.mainStats.length);
        assertEquals(0, info.otherStats.length);
        Message team;
        do {
            team = peer.await(Protocol.RES_APPLY_VALUE);
            team.readByte();
        } while (team.readInt() != me.getId() || team.readShort() != 11);
        assertEquals(1, team.readShort());
        Client.key(-7);
        Client.key(-7);
        Client.until(() -> !(CombatTest.top() instanceof BattlefieldListWindow), "the list closed");
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_BATTLE_INFO).size() >= 2 && CombatTest.top() instanceof BattleInfoWindow, "the info asked");
        // The open window, renamed by the reply, is asked for again.
        int asked2 = Client.sent(server, Protocol.REQ_BATTLE_INFO).size();
        Client.until(() -> Client.sent(server, Protocol.REQ_BATTLE_INFO).size() > asked2, "the open info refreshed");

        // A teammate in the party: "Информация пати" gives the friendly menu, as the map does.
        peer.send(Protocol.enterBattle()); // team 2
        Peer mate = new Peer(server.getPort(), "field002", "Соратник");
        mate.send(Protocol.enterBattle()); // team 1, the player's
        GameControl.instance.send(Protocol.party(mate.id), false);
        mate.await(Protocol.RES_SHOW_INVITE_DIALOG);
        mate.send(Protocol.inviteAnswer(me.getId(), true));
        Client.until(() -> me.getParty() != null && me.getParty().hasHero(mate.id) && GameSession.getInstance().getEnemies().find(mate.id) != null
                && ((Hero) GameSession.getInstance().getEnemies().find(mate.id)).getTeam() == 1, "the teammate in the party");
        CharacterListTest.gameMenu("Общественные отношения", "Информация пати ");
        Client.until(() -> CombatTest.top() instanceof PartyInfoWindow, "the party window");
        while (!(((ItemSelector) CombatTest.top().getFocus()).getSelection().firstElement() instanceof Hero
                && ((Hero) ((ItemSelector) CombatTest.top().getFocus()).getSelection().firstElement()).getId() == mate.id)) {
            Client.key(-2);
        }
        Client.key(-5);
        Client.until(() -> CombatTest.top() instanceof PlayerMenu, "the member's menu");
        assertTrue("Добавить в друзья", ((PlayerMenu) CombatTest.top()).getMenu().getAvailableFlags()[1]);

        // J21: entered again from the character list, the player is still on the battlefield.
        CharacterListTest.gameMenu("Настройки системы", "Список персов");
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof LoginModule
                && AccountFlowTest.screen() != null && "Список персонажей ".equals(AccountFlowTest.screen().title), "the character list");
        AccountFlowTest.screen().setFocus(CharacterListTest.list());
        Client.until(() -> AccountFlowTest.screen().getTopDialog() == null, "the loading notice gone");
        AccountFlowTest.key(-5);
        Client.until(() -> Client.inWorld() && GameSession.getInstance().getPlayer().isInBattle(), "the battle flags again");
    }
}
