package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Прокручиваемая таблица строк Row с заголовками столбцов, выбранной строкой и метками
 * предыдущей/следующей страницы. Строку рисует сама Row; выбор (FIRE) вызывает Row.update и
 * сообщает владельцу onAction(этот список).
 */
public final class LotList extends Component {

	/** Есть ли следующая страница. */
	public boolean hasNext;
	/** Есть ли предыдущая страница. */
	public boolean hasPrevious;

	private final boolean showHeader;
	private final ActionListener owner;
	private final Vector rows = new Vector();
	private String[] columns;
	private int selected = -1;
	private int top;
	private int sortOrder;

	/** Таблица в прямоугольнике (x, y, w, h); showHeader — рисовать строку заголовков. */
	public LotList(boolean showHeader, int x, int y, int w, int h, ActionListener owner) {
		super(x, y, w, h);
		this.showHeader = showHeader;
		this.owner = owner;
	}

	/** Высота строки. */
	private static int rowHeight() {
		return Math.max(Fonts.rowHeight, 22);
	}

	/** Высота строки заголовков (0, если её нет). */
	private int headerHeight() {
		return showHeader && columns != null ? Fonts.rowHeight : 0;
	}

	/** Заголовки столбцов. */
	public final void setColumns(String[] columns) {
		this.columns = columns;
	}

	/** Добавить строку; первая добавленная строка становится выбранной. */
	public final void addRow(Row row) {
		rows.addElement(row);
		if (selected < 0) {
			selected = 0;
		}
	}

	/** Убрать все строки. */
	public final void removeAllRows() {
		rows.removeAllElements();
		selected = -1;
		top = 0;
	}

	/** Привести выбор и прокрутку в порядок после смены строк. */
	public final void refresh() {
		if (selected >= rows.size()) {
			selected = rows.size() - 1;
		}
		if (selected < 0 && rows.size() > 0) {
			selected = 0;
		}
		scrollToSelected();
	}

	/** Число строк. */
	public final int getRowCount() {
		return rows.size();
	}

	/** Сколько строк помещается. */
	public final int getPageSize() {
		return Math.max(1, (getHeight() - headerHeight()) / rowHeight());
	}

	/** Порядок сортировки для запроса списка (0 = порядок сервера). */
	public final int getSortOrder() {
		return sortOrder;
	}

	/** Выбранная строка или null. */
	public final Object getSelected() {
		return selected >= 0 && selected < rows.size() ? rows.elementAt(selected) : null;
	}

	/** Номер выбранной строки или -1. */
	public final int getSelectedIndex() {
		return selected;
	}

	/** Выбрать строку index. */
	public final void setSelectedIndex(int index) {
		if (index >= -1 && index < rows.size()) {
			selected = index;
			scrollToSelected();
		}
	}

	/** Прямоугольник строки index на экране (для всплывающих подробностей). */
	public final ListRow getRow(int index) {
		return new ListRow(getX(), getY() + headerHeight() + (index - top) * rowHeight(), getWidth(), rowHeight());
	}

	private void scrollToSelected() {
		int page = getPageSize();
		if (selected < top) {
			top = Math.max(0, selected);
		} else if (selected >= top + page) {
			top = selected - page + 1;
		}
	}

	/** Таблицу можно сфокусировать. */
	public final boolean isFocusable() {
		return true;
	}

	/** Вверх/вниз двигают выбор, FIRE выбирает строку. */
	protected final boolean onKey(long event, int action) {
		boolean first = (event >> 32) == 1L;
		switch (action) {
		case Canvas.UP:
			if (first && selected > 0) {
				selected--;
				scrollToSelected();
			}
			return true;
		case Canvas.DOWN:
			if (first && selected < rows.size() - 1) {
				selected++;
				scrollToSelected();
			}
			return true;
		case Canvas.FIRE:
			if ((event >> 32) == 0L) {
				Object row = getSelected();
				if (row != null) {
					((Row) row).update(getWindow());
				}
				if (owner != null) {
					owner.onAction(this);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** Нажатие указателем выбирает строку под ним. */
	public final boolean onPointerPressed(int x, int y) {
		int index = top + (y - headerHeight()) / rowHeight();
		if (y >= headerHeight() && index >= 0 && index < rows.size()) {
			if (index == selected) {
				((Row) rows.elementAt(index)).update(getWindow());
				if (owner != null) {
					owner.onAction(this);
				}
			}
			selected = index;
			return true;
		}
		return false;
	}

	/** Нарисовать заголовки, видимые строки и метки страниц. */
	protected final void paint(Graphics g, Window wnd) {
		int w = getWidth();
		int hh = headerHeight();
		g.setFont(Fonts.font);
		if (hh > 0) {
			int cw = w / columns.length;
			g.setColor(0xffcc00);
			for (int i = 0; i < columns.length; i++) {
				g.drawString(columns[i], 6 + i * cw, (hh - Fonts.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
			}
		}
		boolean focused = wnd != null && wnd.getFocus() == this;
		int rh = rowHeight();
		int page = getPageSize();
		for (int i = top; i < rows.size() && i < top + page; i++) {
			int y = hh + (i - top) * rh;
			((Row) rows.elementAt(i)).paint(g, 0, y, w, rh, focused && i == selected);
			g.setClip(0, 0, w, getHeight());
		}
		g.setColor(0xffffff);
		if (hasPrevious) {
			g.fillTriangle(w - 10, hh + 6, w - 14, hh + 12, w - 6, hh + 12);
		}
		if (hasNext) {
			int b = getHeight() - 2;
			g.fillTriangle(w - 10, b, w - 14, b - 6, w - 6, b - 6);
		}
	}
}
