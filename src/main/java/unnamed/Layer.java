package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One socket connection to a server (the gateway/login link or the game link). start() opens the
 * URL on a thread of its own, which then reads frames and hands each message to the owner; a
 * second thread writes the queued messages. A frame is the link's two bytes (client id, server id), an int
 * message type, an int payload length and the payload.
 *
 * The statics are the client clock: the offset from local to server time and the last latency
 * the server reported, both set by the time-sync message.
 */
public final class Layer implements Runnable {

	/** onError code: the URL could not be opened. */
	public static final int ERR_CONNECT = 1;

	/** onError code: the streams could not be opened on the connection. */
	public static final int ERR_STREAM = 2;

	/** Message type (never on the wire) of a link that could not be opened: int code, String text. */
	public static final int LINK_FAILED = -1;

	/** Message type (never on the wire) of a link lost after it had been up. */
	public static final int LINK_LOST = -2;

	/** A request sent with wait=true that gets no frame back within this time counts the link lost. */
	private static final long WAIT_TIMEOUT = 90000L;

	/** Local time plus this equals server time. */
	private static long clockOffset;

	/** The latency the server last reported, in ms. */
	private static long latency;

	private final byte clientId;

	private final String host;

	private final byte serverId;

	private final MessageSink owner;

	private StreamConnection connection;

	private DataInputStream in;

	private DataOutputStream out;

	/** Messages waiting for the writer thread. */
	private final Vector outbox = new Vector();

	/** The last request still waiting for a reply, or null. */
	private Message pending;

	private long pendingSince;

	private long lastReceived;

	private volatile boolean running;

	/** Set once the streams are open; the writer starts after that. */
	private boolean connected;

	public Layer(byte clientId, String host, byte serverId, MessageSink owner) {
		this.clientId = clientId;
		this.host = host;
		this.serverId = serverId;
		this.owner = owner;
	}

	/** Opens the link on a new thread; messages sent before it is up wait in the queue. */
	public final void start() {
		running = true;
		lastReceived = System.currentTimeMillis();
		new Thread(this).start();
	}

	/** Closes the link; the threads end and nothing more is reported to the owner. */
	public final void stop() {
		running = false;
		synchronized (outbox) {
			outbox.notifyAll();
		}
		close();
	}

	/**
	 * Queues a message for sending. With wait the caller expects a reply: the message becomes the
	 * pending request until any frame arrives.
	 */
	public final void sendMessage(Message msg, boolean wait) {
		if (msg == null)
			return;
		synchronized (outbox) {
			outbox.addElement(msg);
			if (wait)
				markPending(msg);
			outbox.notifyAll();
		}
	}

	/** Sets (or with null clears) the request awaiting a reply; cleared before a deliberate close. */
	public final void setMessage(Message msg) {
		synchronized (outbox) {
			pending = null;
			if (msg != null)
				markPending(msg);
		}
	}

	/** Restarts the liveness count from now and forgets the pending request. */
	public final void reset() {
		lastReceived = System.currentTimeMillis();
		synchronized (outbox) {
			pending = null;
		}
	}

	/** True while the link is open and a frame arrived within the last ms milliseconds before now. */
	public final boolean isAlive(int ms, long now) {
		return running && now - lastReceived <= ms;
	}

	private void markPending(Message msg) {
		// The wait is counted from the oldest unanswered request.
		if (pending == null)
			pendingSince = System.currentTimeMillis();
		pending = msg;
	}

	/** The reader thread: connects, starts the writer, then reads frames until the link ends. */
	public final void run() {
		try {
			connection = (StreamConnection) Connector.open(host, Connector.READ_WRITE, true);
		} catch (Throwable t) {
			if (running) {
				running = false;
				report(LINK_FAILED, ERR_CONNECT, t.toString());
			}
			return;
		}
		try {
			in = connection.openDataInputStream();
			out = connection.openDataOutputStream();
		} catch (Throwable t) {
			close();
			if (running) {
				running = false;
				report(LINK_FAILED, ERR_STREAM, t.toString());
			}
			return;
		}
		if (!running) {
			// stop() came while the link was opening.
			close();
			return;
		}
		connected = true;
		lastReceived = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				writeLoop();
			}
		}).start();
		try {
			while (running) {
				Message msg = readFrame();
				lastReceived = System.currentTimeMillis();
				synchronized (outbox) {
					pending = null;
				}
				owner.handleMessage(msg);
			}
		} catch (Throwable t) {
			lost();
		}
	}

	/** Reads one frame; the peer's two link bytes are not checked. */
	private Message readFrame() throws IOException {
		byte[] head = new byte[10];
		IoUtils.readFully(in, head, 0, 10);
		int type = (int) IoUtils.bytesToLong(head, 2, 4);
		int length = (int) IoUtils.bytesToLong(head, 6, 4);
		if (length < 0)
			throw new IOException("bad frame length " + length);
		byte[] payload = new byte[length];
		IoUtils.readFully(in, payload, 0, length);
		return new Message(type, payload);
	}

	/** The writer thread: sends queued messages in order and watches the pending request. */
	private void writeLoop() {
		try {
			while (running) {
				Message msg = null;
				synchronized (outbox) {
					if (outbox.isEmpty()) {
						if (pending != null && System.currentTimeMillis() - pendingSince > WAIT_TIMEOUT) {
							pending = null;
							break;
						}
						try {
							outbox.wait(1000L);
						} catch (InterruptedException e) {
						}
						continue;
					}
					msg = (Message) outbox.elementAt(0);
					outbox.removeElementAt(0);
				}
				byte[] payload = msg.getPayload();
				out.writeByte(clientId);
				out.writeByte(serverId);
				out.writeInt(msg.type);
				out.writeInt(payload.length);
				out.write(payload);
				out.flush();
			}
			if (running)
				lost();
		} catch (Throwable t) {
			lost();
		}
	}

	/** Reports the link lost once (unless stop() came first) and closes it. */
	private void lost() {
		synchronized (outbox) {
			if (!running)
				return;
			running = false;
			outbox.removeAllElements();
			outbox.notifyAll();
		}
		close();
		if (connected)
			report(LINK_LOST, 0, "");
	}

	/**
	 * Hands a link event to the owner as a message of its own type, queued like the frames: the program's thread
	 * handles it in order after the frames read before it (a kick read just before the loss is shown first), and
	 * only that thread closes links.
	 */
	private void report(int type, int code, String text) {
		owner.handleMessage(new Message(type, new Message(type).writeInt(code).writeString(text).getPayload()));
	}

	private synchronized void close() {
		try {
			if (in != null)
				in.close();
		} catch (Throwable t) {
		}
		try {
			if (out != null)
				out.close();
		} catch (Throwable t) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Throwable t) {
		}
		in = null;
		out = null;
		connection = null;
	}

	// ── client clock ──────────────────────────────

	/** The offset added to local time to get server time (GameControl sets IoUtils' time with it). */
	public static long getFrameDelay() {
		return clockOffset;
	}

	/** The current server time: local time plus the offset. */
	public static long current() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** Local time plus this equals the latency-corrected server time. */
	public static long offset() {
		return clockOffset;
	}

	/** Stores the offset from local to server time. */
	public static void setOffset(long value) {
		clockOffset = value;
	}

	/** Stores the latency the server reported. */
	public static void setLatency(long value) {
		latency = value;
	}

	/** The gateway screen's name for setLatency (the interval of the time-sync message). */
	public static void setElapsed(long interval) {
		setLatency(interval);
	}

	/** The gateway screen's name for setOffset: what is left of the interval, relative to now. */
	public static void waitFor(long remaining) {
		setOffset(remaining);
	}

	/** The login screen's name for setLatency. */
	public static void setServerTime(long value) {
		setLatency(value);
	}

	/** The login screen's name for setOffset. */
	public static void setRemainingTime(long value) {
		setOffset(value);
	}
}
