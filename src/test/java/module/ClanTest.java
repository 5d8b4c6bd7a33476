package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.ClanMembersForm;
import unnamed.GameSession;
import unnamed.Label;
import unnamed.Protocol;
import unnamed.TextInputItem;

/**
 * J38: a clan made in the game comes back with the player's record on the next entry (Hero record: clan id,
 * name, rank); then "7 КЛАН" and "Информация клана" open the members window, whose member menu asks for the
 * clan details and leaves the clan.
 */
public final class ClanTest {

    @Test
    public void clanMembersWindow() throws Exception {
        stub.GameServer server = Client.enterWorld();
        SocialTest.pm = PlayingModule.instance;
        Client.key(-7);
        Client.key(55);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Вы не в клане!"), "not in a clan");
        SocialTest.menu("Общественные отношения", "Создать Клан");
        Client.until(() -> SocialTest.top() != null && SocialTest.top().getFocus() instanceof TextInputItem, "the clan name dialog");
        ((TextInputItem) SocialTest.top().getFocus()).setText("Дубы");
        Client.key(-6);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Клан успешно создан"), "the clan made");

        CharacterListTest.gameMenu("Настройки системы", "Список персов");
        Client.until(() -> GameControl.instance.getBattleListener() instanceof LoginModule && AccountFlowTest.screen() != null
                && "Список персонажей ".equals(AccountFlowTest.screen().title), "the character list");
        AccountFlowTest.screen().setFocus(CharacterListTest.list());
        Client.key(-5);
        Client.until(Client::inWorld, "the world again");
        SocialTest.pm = PlayingModule.instance;
        assertEquals("Дубы", GameSession.getInstance().getPlayer().getClanName());
        assertEquals(0, GameSession.getInstance().getPlayer().getRank()); // the maker is the head (rank 0)

        // Another player asks the head to join: the confirmation (ClanInviteListener) sends the head's yes,
        // the stand-in invites the asker, who accepts; the head then may kick the recruit.
        Peer peer = new Peer(server.getPort(), "clanman1", "Новобранец");
        peer.send(Protocol.clanJoinConfirm(GameSession.getInstance().getPlayer().getName(), true));
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().startsWith("Новобранец просит"), "the join request");
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_CLAN_JOIN_CONFIRM).size() == 2, "the head's yes");
        assertEquals("Новобранец", Client.sent(server, Protocol.REQ_CLAN_JOIN_CONFIRM).get(1).readString());
        assertEquals(GameSession.getInstance().getPlayer().getName(), peer.await(Protocol.RES_CLAN_INVITE).readString());
        peer.send(Protocol.clanInviteAnswer(GameSession.getInstance().getPlayer().getName(), true));
        assertTrue(peer.await(Protocol.RES_CLAN_JOIN_RESULT).readBoolean());
        SocialTest.menu("Общественные отношения", "Информация клана");
        Client.until(() -> SocialTest.top() == SocialTest.pm.findScreen("Клан окно")
                && ((unnamed.ColumnTable) SocialTest.top().getChild(0)).getRowCount() == 2, "the two members");
        Client.key(-2);
        Client.key(-5);
        SocialTest.choose("Удаление");
        Client.until(() -> SocialTest.top() instanceof AlertWindow, "the kick question");
        Client.key(-5);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Игрок был изгнан из клана!"), "the recruit kicked");
        assertEquals("Новобранец", Client.sent(server, Protocol.REQ_CLAN_KICK).get(0).readString());

        SocialTest.pm.clearScreen();
        Client.key(-7);
        Client.key(55);
        Client.until(() -> SocialTest.top() instanceof ClanMembersForm, "the clan window by 7");
        SocialTest.menu("Общественные отношения", "Информация клана");
        Client.until(() -> SocialTest.pm.findScreen("Клан окно") != null && SocialTest.top() == SocialTest.pm.findScreen("Клан окно"), "the members page");
        Client.key(-5);
        SocialTest.choose("Подробная информация о клане");
        Client.until(() -> SocialTest.top() != null && "Подробная информация о клане".equals(SocialTest.top().title), "the clan details");
        assertEquals("Название клана:Дубы", ((Label) SocialTest.top().getChild(0)).getText());

        SocialTest.pm.clearScreen();
        SocialTest.menu("Общественные отношения", "Информация клана");
        Client.until(() -> SocialTest.top() == SocialTest.pm.findScreen("Клан окно"), "the members page");
        Client.key(-5);
        SocialTest.choose("Покинуть клан");
        Client.until(() -> SocialTest.top() instanceof AlertWindow, "the leave question");
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_CLAN_LEAVE).size() == 1, "the leave request");
        assertTrue(SocialTest.pm.findScreen("Клан окно") == null);
    }
}
