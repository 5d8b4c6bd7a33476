package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message (SMS) to a service number: account binding, password recovery and paid
 * services. Whether the service was paid is answered by the server, not here.
 */
public final class SmsSender implements Runnable {

	private final String address;
	private final String text;
	private final int count;
	private final int port;
	private final boolean wait;

	/**
	 * Prepares count messages with text to address (port 0 = the default SMS port); with wait the
	 * sending runs on the caller's thread, otherwise on its own.
	 */
	public SmsSender(String address, String text, int count, int port, boolean wait) {
		this.address = address;
		this.text = text;
		this.count = count;
		this.port = port;
		this.wait = wait;
	}

	/** Starts the sending. */
	public final void start() {
		if (wait)
			run();
		else
			new Thread(this).start();
	}

	/** Opens sms://address[:port] and sends the text count times; failures are logged. */
	public final void run() {
		if (address == null || address.length() == 0)
			return;
		MessageConnection conn = null;
		try {
			String url = "sms://" + address + (port > 0 ? ":" + port : "");
			conn = (MessageConnection) Connector.open(url);
			for (int i = 0; i < count; i++) {
				TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				msg.setPayloadText(text);
				conn.send(msg);
			}
		} catch (Throwable t) {
			IoUtils.logError(t, "SmsSender " + address);
		} finally {
			if (conn != null)
				try {
					conn.close();
				} catch (Throwable t) {
				}
		}
	}
}
