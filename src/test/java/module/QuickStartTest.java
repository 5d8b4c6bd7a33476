package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Message;
import unnamed.Protocol;

/**
 * J08: main menu item 2 with no stored account registers a random account, logs in, takes the highlighted server
 * and the empty slot, creates a character named "Путешествовать" + 8 random characters and enters the world.
 */
public final class QuickStartTest {

    @Test
    public void quickStartRegistersCreatesAndEnters() throws Exception {
        stub.GameServer server = Client.enterWorld();
        Message reg = null, create = null;
        for (Object o : server.requests.toArray()) {
            Message m = (Message) o;
            if (m.type == Protocol.REQ_REGISTER && reg == null) {
                reg = new Message(m.type, m.getPayload());
            } else if (m.type == Protocol.REQ_CREATE_CHARACTER && create == null) {
                create = new Message(m.type, m.getPayload());
            }
        }
        String login = reg.readString(), password = reg.readString();
        assertTrue(reg.readBoolean());
        assertTrue(login.matches("[0-9a-z]{8}") && password.matches("[0-9a-z]{6}"));
        assertTrue(create.readString().matches("Путешествовать[0-9a-z]{8}"));
        assertEquals(login, LoginModule.login);
        assertTrue(new String(unnamed.RecordStorage.load(1), "UTF-8").contains(login));
    }
}
