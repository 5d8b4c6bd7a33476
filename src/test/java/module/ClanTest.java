package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.ClanMembersForm;
import unnamed.ColumnTable;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Label;
import unnamed.Message;
import unnamed.PlayerMenu;
import unnamed.Protocol;
import unnamed.TextInputItem;

/**
 * J38 with a second player: a clan made in play is the player's at once ("7 КЛАН" opens the members window); the
 * head invites the other player from the player menu ("Выбрать чтото другое"), is told of his refusal (he is not), names
 * him officer, mutes him in the clan's channel and lifts it, and kicks him; he asks to join the same way and the head's
 * confirmation takes him in; the head's notice; the clan details; the head leaves and the clan is gone in play.
 */
public final class ClanTest {

    @Test
    public void clanMembersWindow() throws Exception {
        stub.GameServer server = Client.enterWorld();
        SocialTest.pm = PlayingModule.instance;
        Hero me = GameSession.getInstance().getPlayer();
        Client.key(-7);
        Client.key(55);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Вы не в клане!"), "not in a clan");
        SocialTest.menu("Общественные отношения", "Создать Клан");
        Client.until(() -> SocialTest.top() != null && SocialTest.top().getFocus() instanceof TextInputItem, "the clan name dialog");
        ((TextInputItem) SocialTest.top().getFocus()).setText("Дубы");
        Client.key(-6);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Клан успешно создан"), "the clan made");
        Client.until(() -> "Дубы".equals(me.getClanName()), "the clan in play");
        assertEquals(0, me.getRank()); // the maker is the head (rank 0)

        // The head invites another player from the player menu; the stand-in asks him, he refuses (the head is told),
        // and accepts the second invitation.
        Peer peer = new Peer(server.getPort(), "clanman1", "Новобранец");
        Client.until(() -> GameSession.getInstance().getEnemies().find(peer.id) != null, "the recruit in view");
        playerMenu(peer);
        assertEquals(me.getName(), peer.await(Protocol.RES_CLAN_INVITE).readString());
        peer.send(Protocol.clanInviteAnswer(me.getName(), false));
        Client.until(() -> SocialTest.top() instanceof AlertWindow
                && ((AlertWindow) SocialTest.top()).getText().equals("НовобранецОтказался вступить в клан!"), "the refusal told");
        playerMenu(peer);
        assertEquals(me.getName(), peer.await(Protocol.RES_CLAN_INVITE).readString());
        peer.send(Protocol.clanInviteAnswer(me.getName(), true));
        assertTrue(peer.await(Protocol.RES_CLAN_JOIN_RESULT).readBoolean()); // the first he got: none for his refusal

        // "Звание" shows each member's rank: the head 0, the recruit 3.
        SocialTest.pm.clearScreen();
        Client.key(-7);
        Client.key(55);
        Client.until(() -> SocialTest.top() == SocialTest.pm.findScreen("Клан окно")
                && ((ColumnTable) SocialTest.top().getChild(0)).getRowCount() == 2, "the two members");
        ColumnTable table = (ColumnTable) SocialTest.top().getChild(0);
        assertEquals("0", ((String[]) table.getRowItem(0))[1]);
        assertEquals("3", ((String[]) table.getRowItem(1))[1]);
        Client.key(-2);
        Client.key(-5);
        SocialTest.choose("Назначение");
        SocialTest.choose("Офицер");
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("титул игрока был изменен!"), "the officer named");
        Client.until(() -> SocialTest.top() instanceof ClanMembersForm, "the timed alerts gone");

        // "Кляп" mutes him in the clan's channel: his post there is refused; "Удалить" lifts it.
        Message line = new Message(Protocol.REQ_CHAT).writeInt(4).writeLong(0).writeString("").writeString("Эй").writeLong(0).writeLong(0);
        for (String item : new String[] { "Кляп", "Удалить" }) {
            Client.key(-5);
            SocialTest.choose("Switch запретили размещать");
            SocialTest.choose(item);
            Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().startsWith("Игроки запретили"), "the status changed");
            Client.until(() -> SocialTest.top() instanceof ClanMembersForm, "the alert gone");
            peer.clear();
            peer.send(line);
            if (item.equals("Кляп")) {
                Message refusal = peer.await(Protocol.RES_MESSAGE);
                refusal.readByte();
                assertEquals("Вам запрещено писать в канал клана", refusal.readString());
            } else {
                assertEquals(4, peer.await(Protocol.RES_APPLY_ITEM_UPDATE).readInt()); // his line in the clan's channel
            }
        }
        Client.key(-5);
        SocialTest.choose("Удаление");
        Client.until(() -> SocialTest.top() instanceof AlertWindow, "the kick question");
        Client.key(-5);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Игрок был изгнан из клана!"), "the recruit kicked");
        assertEquals("Новобранец", Client.sent(server, Protocol.REQ_CLAN_KICK).get(0).readString());

        // He asks to join as his player menu does; the head's yes (ClanJoinRequestHandler) takes him in at once.
        SocialTest.pm.clearScreen();
        peer.send(Protocol.chooseOther(me.getName(), (byte) 0));
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().startsWith("Новобранец просит"), "the join request");
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_CLAN_JOIN_CONFIRM).size() == 1, "the head's yes");
        assertTrue(peer.await(Protocol.RES_CLAN_JOIN_RESULT).readBoolean());

        // The head's notice ("Уведомление об обновлении", the same request as a creation) is kept for the details.
        SocialTest.menu("Общественные отношения", "Информация клана");
        Client.until(() -> SocialTest.top() == SocialTest.pm.findScreen("Клан окно"), "the members page");
        Client.key(-5);
        SocialTest.choose("Уведомление об обновлении");
        Client.until(() -> SocialTest.current() instanceof TextBox, "the notice box");
        ((TextBox) SocialTest.current()).setString("Сбор в полдень");
        SocialTest.command(SocialTest.current(), null);
        Client.until(() -> SocialTest.top() instanceof AlertWindow && ((AlertWindow) SocialTest.top()).getText().equals("Клан бюллетень был обновлен!"), "the notice kept");

        SocialTest.menu("Общественные отношения", "Информация клана");
        Client.until(() -> SocialTest.pm.findScreen("Клан окно") != null && SocialTest.top() == SocialTest.pm.findScreen("Клан окно"), "the members page");
        Client.key(-5);
        SocialTest.choose("Подробная информация о клане");
        Client.until(() -> SocialTest.top() != null && "Подробная информация о клане".equals(SocialTest.top().title), "the clan details");
        Label name = (Label) SocialTest.top().getChild(0), head = (Label) SocialTest.top().getChild(1);
        assertEquals("Название клана:Дубы", name.getText());
        assertEquals("Рейтинг клана:1", ((Label) SocialTest.top().getChild(5)).getText());
        assertEquals("Сбор в полдень", ((ClanMembersForm) SocialTest.pm.findScreen("Клан окно")).message);
        assertTrue(name.getX() < 20 && head.getY() > name.getY()); // lines stacked down the window
        int[] px = new int[200 * 80];
        Client.screenshot().getRGB(px, 0, 200, 16, 40, 200, 80);
        assertTrue(java.util.Arrays.stream(px).distinct().count() > 2); // and drawn

        SocialTest.pm.clearScreen();
        SocialTest.menu("Общественные отношения", "Информация клана");
        Client.until(() -> SocialTest.top() == SocialTest.pm.findScreen("Клан окно"), "the members page");
        Client.key(-5);
        SocialTest.choose("Покинуть клан");
        Client.until(() -> SocialTest.top() instanceof AlertWindow, "the leave question");
        Client.key(-5);
        Client.until(() -> "".equals(me.getClanName()), "the clan gone in play");
        assertTrue(SocialTest.pm.findScreen("Клан окно") == null);
    }

    /** Targets the other player and picks "Выбрать чтото другое" from his player menu. */
    private static void playerMenu(Peer peer) throws Exception {
        SocialTest.pm.clearScreen();
        PlayingModule.getTargetStack(SocialTest.pm).selectHero((Hero) GameSession.getInstance().getEnemies().find(peer.id), true);
        Client.until(() -> GameSession.getInstance().getPlayer().getTarget() != null
                && GameSession.getInstance().getPlayer().getTarget().getId() == peer.id, "the other player targeted");
        Client.key(-5);
        Client.until(() -> SocialTest.top() instanceof PlayerMenu, "the player menu");
        assertTrue(((PlayerMenu) SocialTest.top()).getMenu().getAvailableFlags()[5]);
        SocialTest.choose("Выбрать чтото другое");
    }
}
