package module;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import unnamed.Message;
import unnamed.Protocol;

/**
 * Test helper: another player, a plain socket client of the stand-in (no emulator), who registers, creates a
 * character on the first server and stands in the world, so the program's player can mail, chat, party, trade
 * and clan with someone. Replies are kept; {@link #await(int)} takes the next one of a type.
 */
final class Peer {

    private final Socket socket;
    private final DataOutputStream out;
    private final Vector<Message> got = new Vector<>();
    final String name;
    int id;

    /** As Peer(port, login, name, race) with the race (so the camp) of the program's player. */
    Peer(int port, String login, String name) throws Exception {
        this(port, login, name, unnamed.GameSession.getInstance().getPlayer().getRaceIndex());
    }

    /** Registers login/password, creates a character of the race (as the client sends it, 1-4) and enters the world of server 1. */
    Peer(int port, String login, String name, int race) throws Exception {
        this.name = name;
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        Thread t = new Thread(this::read, "peer");
        t.setDaemon(true);
        t.start();
        send(new Message(Protocol.REQ_REGISTER).writeString(login).writeString("secret1").writeBoolean(false));
        await(Protocol.RES_REGISTER_RESULT);
        send(new Message(Protocol.REQ_LOGIN).writeString("peer").writeString(login).writeString("secret1"));
        Message r = await(Protocol.RES_LOGIN_RESULT);
        r.readByte();
        r.readString();
        String ticket = r.readString();
        send(new Message(Protocol.REQ_QUERY_PLAYERS).writeString(login).writeString(ticket));
        await(Protocol.RES_PLAYERS_RECEIVED);
        send(new Message(Protocol.REQ_CREATE_CHARACTER).writeString(name).writeByte(0).writeByte(0).writeByte(race));
        await(Protocol.RES_CREATE_RESULT);
        send(new Message(Protocol.REQ_QUERY_PLAYERS).writeString(login).writeString(ticket));
        r = await(Protocol.RES_PLAYERS_RECEIVED);
        r.readInt();
        id = r.readInt();
        send(new Message(Protocol.REQ_ENTER_WORLD).writeInt(id).writeString(ticket));
        await(Protocol.RES_ENTER_WORLD);
        send(new Message(Protocol.REQ_ENTER_MAP_DONE));
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                in.readShort();
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                synchronized (got) {
                    got.addElement(new Message(type, payload));
                    got.notifyAll();
                }
            }
        } catch (Exception e) {
            // link closed
        }
    }

    /** Sends a request on the first server's game link (port byte 1). */
    void send(Message m) throws Exception {
        synchronized (out) {
            frame(out, m);
            out.flush();
        }
    }

    /** Writes a request frame for the first server's game link (port byte 1); the caller flushes. */
    static void frame(DataOutputStream out, Message m) throws java.io.IOException {
        byte[] p = m.getPayload();
        out.writeByte(1);
        out.writeByte(0x4c);
        out.writeInt(m.type);
        out.writeInt(p.length);
        out.write(p);
    }

    /** Takes the first reply of the type that came (waits up to 10 s). */
    Message await(int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        synchronized (got) {
            while (true) {
                for (int i = 0; i < got.size(); i++) {
                    if (got.elementAt(i).type == type) {
                        return got.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("peer " + name + " got no reply 0x" + Integer.toHexString(type));
                }
                got.wait(left);
            }
        }
    }

    /** Drops the replies kept so far. */
    void clear() {
        got.clear();
    }

    /** Leaves the world by closing the link. */
    void close() throws Exception {
        socket.close();
    }
}
