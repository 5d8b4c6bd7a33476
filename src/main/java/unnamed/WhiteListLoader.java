package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HTTP GET on its own thread; the body, or the failure, goes back to the listener
 * (GameControl for the white list, GameLoader for the gateway address).
 */
public final class WhiteListLoader implements Runnable {

	private final int requestId;
	private final String url;
	private final WhiteListListener listener;
	private final int timeout;
	private HttpConnection connection;
	private boolean reported;

	/** Prepares a GET of url answered to listener under requestId; it gives up after timeoutMs. */
	public WhiteListLoader(int requestId, String url, WhiteListListener listener, int timeoutMs) {
		this.requestId = requestId;
		this.url = url;
		this.listener = listener;
		this.timeout = timeoutMs;
	}

	/** Runs the request; a watchdog closes the connection when the timeout passes first. */
	public final void run() {
		Thread watchdog = new Thread() {
			public void run() {
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
					return;
				}
				report(null, "timeout " + timeout + " ms");
				closeConnection();
			}
		};
		watchdog.start();
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url, Connector.READ, true);
			connection.setRequestMethod(HttpConnection.GET);
			int status = connection.getResponseCode();
			if (status != HttpConnection.HTTP_OK) {
				report(null, "HTTP " + status);
				return;
			}
			in = connection.openInputStream();
			report(IoUtils.readAll(in), null);
		} catch (Throwable t) {
			report(null, t.toString());
		} finally {
			watchdog.interrupt();
			if (in != null)
				try {
					in.close();
				} catch (Throwable t) {
				}
			closeConnection();
		}
	}

	/** Hands the answer to the listener once; a later answer (after the timeout) is dropped. */
	private void report(byte[] body, String error) {
		synchronized (this) {
			if (reported)
				return;
			reported = true;
		}
		listener.onWhiteListResponse(requestId, body, error, url);
	}

	private synchronized void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (Throwable t) {
			}
			connection = null;
		}
	}
}
