package unnamed;

import java.util.Vector;

/**
 * Client-side mail: the current page of mail headers, the selected mail and the open or
 * draft mail. Filled by server replies, read by the mail windows.
 */
public final class MailBox {

	private static MailBox instance;

	/** Mail headers of the current page (MailItem). */
	public Vector messages = new Vector();
	/** Selected mail in messages or -1. */
	public int currentIndex = -1;
	/** Current page, from zero. */
	public int page;
	/** Number of pages. */
	public int pageCount;
	/** Draft or open mail. */
	public MailDraft draft = new MailDraft();

	private MailBox() {
	}

	/** The single mailbox. */
	public static MailBox getInstance() {
		if (instance == null) {
			instance = new MailBox();
		}
		return instance;
	}

	/** Selected mail or null. */
	public final MailItem getCurrent() {
		if (currentIndex < 0 || currentIndex >= messages.size()) {
			return null;
		}
		return (MailItem) messages.elementAt(currentIndex);
	}
}
