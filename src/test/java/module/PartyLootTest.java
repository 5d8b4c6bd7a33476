package module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ActionItem;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Message;
import unnamed.PickUpWindow;
import unnamed.Protocol;
import unnamed.SlotBank;

/**
 * J23 party loot: the player leads a party with the peer (the stand-in tells the captain), a kill's items are party
 * items; FIRE on one opens "Выбор членов пати" and FIRE on the peer assigns it (REQ_LOOT_ASSIGN), which the peer gets.
 */
public final class PartyLootTest {

    @Test
    public void captainAssignsAnItemToAMember() throws Exception {
        stub.GameServer server = Client.enterWorld();
        Hero player = GameSession.getInstance().getPlayer();
        Peer peer = new Peer(server.getPort(), "peer010", "Соратник");
        // The party itself (J35) is formed by the request the player menu sends.
        GameControl.instance.send(Protocol.party(peer.id), false);
        peer.await(Protocol.RES_SHOW_INVITE_DIALOG);
        peer.send(Protocol.inviteAnswer(player.getId(), true));
        Client.until(() -> player.getParty() != null && player.getParty().hasHero(peer.id) && player.getPartyRank() == 2, "the player leads the party");
        SlotBank.instance.getSlots()[0] = new ActionItem(14);

        LootTest.kill(player);
        PickUpWindow loot = (PickUpWindow) CombatTest.top();
        Client.key(-2);
        Client.key(-2);
        Client.key(-5);
        Client.until(() -> CombatTest.top() != loot && "Выбор членов пати".equals(CombatTest.top().title), "the member choice");
        peer.clear();
        while (!(((unnamed.ItemSelector) CombatTest.top().getFocus()).getSelection().firstElement() instanceof Hero
                && ((Hero) ((unnamed.ItemSelector) CombatTest.top().getFocus()).getSelection().firstElement()).getId() == peer.id)) {
            Client.key(-2);
        }
        Client.key(-5);
        Client.until(() -> Client.sent(server, Protocol.REQ_LOOT_ASSIGN).size() == 1, "the item assigned");
        Message assign = Client.sent(server, Protocol.REQ_LOOT_ASSIGN).get(0);
        assign.readInt();
        assign.readLong();
        assertEquals(peer.id, assign.readInt());
        peer.await(Protocol.RES_UPDATE_SLOTS);
    }
}
