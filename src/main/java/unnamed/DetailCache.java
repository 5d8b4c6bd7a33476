package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Две роли. Статическая таблица cache хранит пришедшие с сервера подробности и значки по объекту
 * каталога (Item2, строка событий и т. п.): по ней решают, нужен ли запрос подробностей. Экземпляр
 * — панель подробностей окна: в режиме 0 подсказка у строки (текст), в режиме 1 описание
 * выбранного объекта.
 */
public final class DetailCache {

	/** Подробности и значки по объекту каталога. */
	public static final Hashtable cache = new Hashtable();

	private int mode;
	private Object object;
	private ListRow anchor;
	private String[] lines;
	private int color = 0xffffff;
	private int focusRow;
	private final Hashtable rowTexts = new Hashtable();

	/** Пустая панель в режиме 0. */
	public DetailCache() {
	}

	/** Режим: 0 = текст у строки, 1 = подробности объекта. */
	public final int getMode() {
		return mode;
	}

	/** Сменить режим; показанное содержимое сбрасывается. */
	public final void setMode(int mode) {
		this.mode = mode;
		clear();
	}

	/** Показать подробности объекта (null = ничего). */
	public final void showObject(Object object) {
		this.object = object;
	}

	/** Объект, подробности которого показаны, или null. */
	public final Object getObject() {
		return object;
	}

	/** Показать одну строку текста у прямоугольника anchor (null = скрыть). */
	public final void showRow(ListRow anchor, String text, int rgb) {
		show(anchor, text == null ? null : TextUtils.split(text, "\n"), rgb);
	}

	/** Показать несколько строк текста у прямоугольника anchor (null = скрыть). */
	public final void show(ListRow anchor, String[] lines, int rgb) {
		this.anchor = anchor;
		this.lines = lines;
		this.color = rgb;
	}

	/** Строка таблицы, у которой показывается текст строки. */
	public final void setFocusRow(int row) {
		this.focusRow = row;
		String text = (String) rowTexts.get(new Integer(row));
		this.lines = text == null ? null : new String[] {text};
	}

	/** Запомнить текст строки row таблицы; для текущей строки он сразу показывается. */
	public final void setRowText(int row, String text, int rgb) {
		if (text == null) {
			rowTexts.remove(new Integer(row));
		} else {
			rowTexts.put(new Integer(row), text);
		}
		if (row == focusRow) {
			this.lines = text == null ? null : new String[] {text};
			this.color = rgb;
		}
	}

	/** Скрыть показанное. */
	public final void clear() {
		this.object = null;
		this.anchor = null;
		this.lines = null;
	}

	/**
	 * Нарисовать панель: текст под прямоугольником anchor (или над ним, если внизу не хватает
	 * места), а в режиме 1 — имя и описание объекта из базы предметов.
	 */
	public final void paint(Graphics g) {
		String[] text = lines;
		if (mode == 1 && object instanceof Item2) {
			Item2 item = (Item2) object;
			text = new String[] {item.getName(), item.getDescription()};
		}
		if (text == null || text.length == 0) {
			return;
		}
		int w = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null) {
				w = Math.max(w, Fonts.font.stringWidth(text[i]));
			}
		}
		w += 8;
		int h = text.length * Fonts.lineHeight + 6;
		int x = 4;
		int y = 4;
		if (anchor != null) {
			x = anchor.getX();
			y = anchor.getY() + anchor.getHeight();
			int clipBottom = g.getClipY() + g.getClipHeight();
			if (y + h > clipBottom) {
				y = anchor.getY() - h;
			}
		}
		g.setColor(0x202020);
		g.fillRect(x, y, w, h);
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
		g.setFont(Fonts.font);
		g.setColor(color);
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null) {
				g.drawString(text[i], x + 4, y + 3 + i * Fonts.lineHeight, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
