package unnamed;

import java.util.Vector;

/**
 * Почта на стороне клиента: текущая страница заголовков писем, выбранное письмо и открытое или
 * составляемое письмо. Заполняется ответами сервера, читается окнами почты.
 */
public final class MailBox {

	private static MailBox instance;

	/** Заголовки писем текущей страницы (MailItem). */
	public Vector messages = new Vector();
	/** Выбранное письмо в messages или -1. */
	public int currentIndex = -1;
	/** Текущая страница, с нуля. */
	public int page;
	/** Число страниц. */
	public int pageCount;
	/** Составляемое или открытое письмо. */
	public MailDraft draft = new MailDraft();

	private MailBox() {
	}

	/** Единственный почтовый ящик. */
	public static MailBox getInstance() {
		if (instance == null) {
			instance = new MailBox();
		}
		return instance;
	}

	/** Выбранное письмо или null. */
	public final MailItem getCurrent() {
		if (currentIndex < 0 || currentIndex >= messages.size()) {
			return null;
		}
		return (MailItem) messages.elementAt(currentIndex);
	}
}
