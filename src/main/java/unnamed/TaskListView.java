package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hero's quest list. A tab (shared by all lists) chooses the group: 0 all, 1 in progress,
 * 2 completed. Selecting a row (FIRE) tells the owner onAction(this list).
 */
public final class TaskListView extends Component {

	private static final String[] TABS = {"Все", "Текущие", "Готовые"};
	private static int filter;

	private final Hero hero;
	private final ActionListener owner;
	private TaskListModel model;
	private int selected;
	private int top;

	/** Quest list of the hero's tasks in rectangle (x, y, w, h). */
	public TaskListView(Hero hero, int x, int y, int w, int h, TaskListWindow owner) {
		super(x, y, w, h);
		this.hero = hero;
		this.owner = owner;
	}

	/** Current tab (Hero.findTask filter). */
	public static int getFilter() {
		return filter;
	}

	/** Set the model (accepted quests). */
	public final void setModel(TaskListModel model) {
		this.model = model;
		selected = 0;
		top = 0;
	}

	/** Index of the selected row in the current tab. */
	public final int getSelectedIndex() {
		return selected;
	}

	/** Number of rows in the current tab. */
	private int count() {
		int n = 0;
		while (hero.findTask(filter, n) != null) {
			n++;
		}
		return n;
	}

	private int rowsPerPage() {
		return Math.max(1, (getHeight() - Fonts.rowHeight) / Fonts.rowHeight);
	}

	/** The list is focusable. */
	public final boolean isFocusable() {
		return true;
	}

	/** Left/right change the tab, up/down the row, FIRE selects. */
	protected final boolean onKey(long event, int action) {
		boolean first = (event >> 32) == 1L;
		switch (action) {
		case Canvas.LEFT:
		case Canvas.RIGHT:
			if (first) {
				filter = (filter + (action == Canvas.LEFT ? TABS.length - 1 : 1)) % TABS.length;
				selected = 0;
				top = 0;
			}
			return true;
		case Canvas.UP:
			if (first && selected > 0) {
				selected--;
				if (selected < top) {
					top = selected;
				}
			}
			return true;
		case Canvas.DOWN:
			if (first && selected < count() - 1) {
				selected++;
				if (selected >= top + rowsPerPage()) {
					top = selected - rowsPerPage() + 1;
				}
			}
			return true;
		case Canvas.FIRE:
			if ((event >> 32) == 0L && owner != null && count() > 0) {
				owner.onAction(this);
			}
			return true;
		default:
			return false;
		}
	}

	/** Draw the tabs and quest rows. */
	protected final void paint(Graphics g, Window wnd) {
		g.setFont(Fonts.font);
		int tabWidth = getWidth() / TABS.length;
		for (int i = 0; i < TABS.length; i++) {
			g.setColor(i == filter ? 0xffcc00 : 0x808080);
			g.drawString(TABS[i], i * tabWidth + tabWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
		}
		boolean focused = wnd != null && wnd.getFocus() == this;
		int y = Fonts.rowHeight;
		for (int i = top; i < top + rowsPerPage(); i++) {
			TaskEntry task = hero.findTask(filter, i);
			if (task == null) {
				break;
			}
			if (focused && i == selected) {
				g.setColor(0xa08f8d);
				g.fillRect(0, y, getWidth(), Fonts.rowHeight);
			}
			g.setColor(task.isInProgress() ? 0xffffff : 0x00ff00);
			g.drawString(task.getName(), 4, y + (Fonts.rowHeight - Fonts.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
			y += Fonts.rowHeight;
		}
		if (model != null && model.size() == 0) {
			g.setColor(0x808080);
			g.drawString("Нет заданий", getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
