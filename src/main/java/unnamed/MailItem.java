package unnamed;

/**
 * Заголовок одного письма в списке: код, состояние, отправитель и тема.
 */
public final class MailItem {

	/** Код письма. */
	public long id;
	/** 0 не прочитано, 1 прочитано, 2 без вложений, 3 не прочитано с вложением, 4 прочитано с вложением. */
	public int status;
	/** 0 = письмо системы (голубой цвет). */
	public int flags;
	/** Число вложений; больше 0 — удаление возвращает письмо. */
	public int attachments;
	/** Отправитель (адрес ответа). */
	public String sender = "";
	/** Тема. */
	public String subject = "";
	/** Приставка к теме (оставшийся срок хранения). */
	public String prefix = "";

	/** Пустой заголовок. */
	public MailItem() {
	}
}
