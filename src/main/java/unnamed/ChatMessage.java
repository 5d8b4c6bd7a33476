package unnamed;

/**
 * Одна строка текста: либо всплывающая надпись над героем (цвет, стиль, время жизни, сдвиг по
 * высоте), либо сообщение чата (канал, отправитель, получатель, время, ссылки на предмет и задачу).
 */
public final class ChatMessage {

	/** Стиль: получен опыт. */
	public static final int STYLE_GAIN_EXP = 1;
	/** Стиль: восстановлено здоровье. */
	public static final int STYLE_GAIN_HP = 2;
	/** Стиль: восстановлена мана. */
	public static final int STYLE_GAIN_MP = 3;
	/** Стиль: урон по цели. */
	public static final int STYLE_DAMAGE = 4;
	/** Стиль: урон по себе. */
	public static final int STYLE_DAMAGE_SELF = 5;
	/** Стиль: урон здоровью цели. */
	public static final int STYLE_HP_DAMAGE = 6;
	/** Стиль: урон здоровью себе. */
	public static final int STYLE_HP_DAMAGE_SELF = 7;
	/** Стиль: преобразование (урон в ману и т. п.). */
	public static final int STYLE_CONVERT = 8;

	/** Текст. */
	public String text;
	/** Цвет 0xRRGGBB. */
	public int color;
	/** Стиль всплывающей надписи (STYLE_*), 0 = обычная строка. */
	public int style;
	/** Оставшееся время жизни надписи в тактах. */
	public int lifetime = 20;
	/** Сдвиг надписи вверх (отрицательный) при наложении нескольких строк. */
	public int yOffset;
	/** Высота строки в списке чата (0 = ещё не измерена). */
	public int height;

	private int channel;
	private long senderId;
	private String senderName = "";
	private long receiverId;
	private String receiverName = "";
	private int campId;
	private String title = "";
	private long time;
	private ChatUser itemLink = new ChatUser();
	private ItemInfo taskLink = new ItemInfo();

	/** Пустое сообщение чата. */
	public ChatMessage() {
		this("", 0xffffff);
	}

	/** Строка text цвета rgb. */
	public ChatMessage(String text, int rgb) {
		this.text = text;
		this.color = rgb;
	}

	/** Канал (0 обычный, 2 личный, 3 пати ...). */
	public final int getChannel() {
		return channel;
	}

	/** Задать канал. */
	public final void setChannel(int channel) {
		this.channel = channel;
	}

	/** Текст сообщения. */
	public final String getContent() {
		return text;
	}

	/** Задать текст сообщения. */
	public final void setContent(String content) {
		this.text = content;
	}

	/** Код отправителя. */
	public final long getSenderId() {
		return senderId;
	}

	/** Задать код отправителя. */
	public final void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	/** Код отправителя (ключ сообщения). */
	public final long getId() {
		return senderId;
	}

	/** Имя отправителя. */
	public final String getSenderName() {
		return senderName;
	}

	/** Задать имя отправителя. */
	public final void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/** Код получателя личного сообщения. */
	public final long getReceiverId() {
		return receiverId;
	}

	/** Задать код получателя. */
	public final void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	/** Имя получателя личного сообщения. */
	public final String getReceiverName() {
		return receiverName;
	}

	/** Задать имя получателя. */
	public final void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	/** Лагерь отправителя. */
	public final int getCampId() {
		return campId;
	}

	/** Задать лагерь отправителя. */
	public final void setCampId(int campId) {
		this.campId = campId;
	}

	/** Титул отправителя. */
	public final String getTitle() {
		return title;
	}

	/** Задать титул отправителя. */
	public final void setTitle(String title) {
		this.title = title;
	}

	/** Время отправки. */
	public final long getTime() {
		return time;
	}

	/** Задать время отправки. */
	public final void setTime(long time) {
		this.time = time;
	}

	/** Ссылка на предмет (код 0 = нет). */
	public final ChatUser getItemLink() {
		return itemLink;
	}

	/** Задать ссылку на предмет (null = нет). */
	public final void setItemLink(ChatUser link) {
		this.itemLink = link == null ? new ChatUser() : link;
	}

	/** Ссылка на задачу (код 0 = нет). */
	public final ItemInfo getTaskLink() {
		return taskLink;
	}

	/** Задать ссылку на задачу (null = нет). */
	public final void setTaskLink(ItemInfo link) {
		this.taskLink = link == null ? new ItemInfo() : link;
	}
}
