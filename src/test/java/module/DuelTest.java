package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Message;
import unnamed.Protocol;

/**
 * J37: another player challenges the program's player; the alert "<name>Запрос пвп" opens; "Соглашаться" sends answer 0, the countdown lines show and the
 * result alert follows; a challenge while another one is open is answered busy (2) at once, and one left
 * unanswered for 30 s is refused (1).
 */
public final class DuelTest {

    @Test
    public void challengeBusyAcceptCountdownResult() throws Exception {
        stub.GameServer server = Client.enterWorld();
        Hero player = GameSession.getInstance().getPlayer();
        Peer peer = new Peer(server.getPort(), "duel001", "Соперник");
        Message invite = new Message(Protocol.REQ_DUEL_INVITE).writeInt(player.getId()).writeString(player.getName());
        peer.send(invite);
        Client.until(() -> CombatTest.top() instanceof AlertWindow
                && ((AlertWindow) CombatTest.top()).getText().equals("СоперникЗапрос пвп"), "the challenge alert");

        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_DUEL_ANSWER).size() == 1, "the acceptance");
        Message answer = Client.sent(server, Protocol.REQ_DUEL_ANSWER).get(0);
        assertEquals(0, answer.readByte());
        assertEquals(peer.id, answer.readInt());
        Client.until(() -> CombatTest.said(player, "Начало"), "the countdown");
        // The client builds the result sentence around the other's name.
        Client.until(() -> CombatTest.top() instanceof AlertWindow && ((AlertWindow) CombatTest.top()).getText()
                .matches("Вы (демонстрируете свою победу над|потеряли продемонстрировать свою)Соперник !"), "the result");
        peer.await(Protocol.RES_SHOW_DUEL_RESULT);
        Client.key(-5);
        Client.until(() -> CombatTest.top() == null, "the result closed");

        peer.send(invite);
        Client.until(() -> CombatTest.top() instanceof AlertWindow, "the second challenge");
        peer.send(invite);
        Message busy = peer.await(Protocol.RES_DECLINE_MESSAGE);
        assertEquals(2, busy.readByte());

        // Unanswered for 30 s, the second challenge is refused (answer 1) and its alert closes.
        Thread.sleep(29000);
        Client.until(() -> Client.sent(server, Protocol.REQ_DUEL_ANSWER).size() == 3, "the refusal on timeout");
        assertEquals(null, CombatTest.top());
        Message refusal = Client.sent(server, Protocol.REQ_DUEL_ANSWER).get(2);
        assertEquals(1, refusal.readByte());
        // The busy answer left the open challenge pending, so the challenger is told of this refusal.
        assertEquals(1, peer.await(Protocol.RES_DECLINE_MESSAGE).readByte());
    }
}
