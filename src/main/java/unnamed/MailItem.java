package unnamed;

/**
 * Header of one mail in the list: code, state, sender and subject.
 */
public final class MailItem {

	/** Mail code. */
	public long id;
	/** 0 unread, 1 read, 2 no attachments, 3 unread with attachment, 4 read with attachment. */
	public int status;
	/** 0 = system mail (light blue). */
	public int flags;
	/** Number of attachments; above 0, deleting returns the mail. */
	public int attachments;
	/** Sender (reply address). */
	public String sender = "";
	/** Subject. */
	public String subject = "";
	/** Subject prefix (remaining storage time). */
	public String prefix = "";

	/** Empty header. */
	public MailItem() {
	}
}
