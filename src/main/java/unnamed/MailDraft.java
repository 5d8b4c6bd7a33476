package unnamed;

/**
 * Одно письмо, составляемое или прочитанное: адреса, тексты, деньги и вложенные предметы.
 */
public final class MailDraft {

	/** Получатель. */
	public String recipient;
	/** Отправитель. */
	public String sender;
	/** Тема. */
	public String subject;
	/** Текст. */
	public String content;
	/** Приложенные деньги. */
	public int extraMoney;
	/** Приложенные свитки. */
	public int extraBonus;
	/** Наложенный платёж. */
	public int collect;
	/** Количества вложений по порядку (-1 = вложение убрано). */
	public int[] attachmentCounts = new int[0];
	/** Вложенные предметы; index ячейки — место предмета в рюкзаке. */
	public ItemStore attachments = new ItemStore();

	/** Пустое письмо. */
	public MailDraft() {
	}

	/**
	 * Вложить count единиц предмета с места index рюкзака view: ячейка рюкзака помечается, во
	 * вложения добавляется ячейка с тем же кодом и местом index.
	 */
	public final void addAttachment(ItemStore view, int index, int count) {
		ListCell source = view.getItems()[index];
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
