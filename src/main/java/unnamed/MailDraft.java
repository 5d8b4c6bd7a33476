package unnamed;

/**
 * One mail, being written or read: addresses, texts, money and attached items.
 */
public final class MailDraft {

	/** Recipient. */
	public String recipient;
	/** Sender. */
	public String sender;
	/** Subject. */
	public String subject;
	/** Text. */
	public String content;
	/** Attached money. */
	public int extraMoney;
	/** Attached scrolls. */
	public int extraBonus;
	/** Cash on delivery. */
	public int collect;
	/** Attachment counts in order (-1 = attachment removed). */
	public int[] attachmentCounts = new int[0];
	/** Attached items; the cell index is the item's backpack slot. */
	public ItemStore attachments = new ItemStore();

	/** Empty mail. */
	public MailDraft() {
	}

	/**
	 * Attach count units of the item from slot index of backpack bag: the backpack cell is marked, and
	 * a cell with the same code and slot index is added to the attachments.
	 */
	public final void addAttachment(ItemStore bag, int index, int count) {
		ListCell source = bag.getItems()[index];
		source.marked = true;
		int n = attachments.getItems().length;
		attachments.resize(n + 1);
		attachments.setSlot(n, source.id, (short) count);
		attachments.getItems()[n].index = index;
		int[] counts = new int[n + 1];
		System.arraycopy(attachmentCounts, 0, counts, 0, Math.min(n, attachmentCounts.length));
		counts[n] = count;
		attachmentCounts = counts;
	}
}
