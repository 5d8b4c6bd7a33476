package unnamed;

/**
 * A text list shown five entries to a page, with the page number "< 2/3 >" at the foot. The
 * server's list handler sets pageCount and entries while the window is on top, then calls
 * refresh() and showPage(getCurrentPage()). Left and right turn the page, -7 closes.
 */
public final class PagedListWindow extends TitledWindow {

	/** Entries per page. */
	private static final int PAGE_SIZE = 5;

	/** Number of pages, at least 1. */
	public int pageCount = 1;
	/** All entries; page p shows entries 5p .. 5p+4. */
	public String[] entries;

	private int currentPage = 0;
	private ComponentGroup rows;
	private Label pageLabel;

	public PagedListWindow(String title) {
		super(title);
		this.kind = "PagedListWindow";
		setStyle(3);
		this.pageLabel = new Label("< 1/1 >");
		this.rows = new ComponentGroup(8, 40, getContentWidth() - 8, getContentHeight() - footerHeight);
		addChild(this.rows);
		addChild(this.pageLabel);
		// Command 55 closes; 98 and 97 turn to the previous and the next page.
		addHandler(-7, new Button("", this, 55));
		addHandler(-3, new Button("", this, 98));
		addHandler(-4, new Button("", this, 97));
		refresh();
		clearFocus();
	}

	public final int getCurrentPage() {
		return this.currentPage;
	}

	/**
	 * Keeps the current page within 1 .. pageCount and redraws the page label.
	 */
	public final void refresh() {
		if (this.pageCount < 1) {
			this.pageCount = 1;
		}
		if (this.currentPage >= this.pageCount) {
			this.currentPage = this.pageCount - 1;
		}
		if (this.currentPage < 0) {
			this.currentPage = 0;
		}
		String text = "< " + (this.currentPage + 1) + "/" + this.pageCount + " >";
		this.pageLabel.setText(text);
		this.pageLabel.setWidth(Fonts.inputFont.stringWidth(text));
		this.pageLabel.setX((getContentWidth() - this.pageLabel.getWidth()) / 2);
		this.pageLabel.setY(getHeight() - 8 - this.pageLabel.getHeight());
	}

	/**
	 * Shows the entries of the given page, one text block each with a separator between them.
	 */
	public final void showPage(int page) {
		this.currentPage = page;
		refresh();
		for (int i = this.rows.getChildCount() - 1; i >= 0; --i) {
			this.rows.removeChild(i);
		}
		int y = 0;
		if (this.entries != null) {
			int end = Math.min(this.entries.length, (this.currentPage + 1) * PAGE_SIZE);
			for (int i = this.currentPage * PAGE_SIZE; i < end; ++i) {
				if (this.entries[i] == null || this.entries[i].length() == 0) {
					continue;
				}
				if (y > 0) {
					Separator line = new Separator(y, this.rows.getWidth());
					this.rows.addChild(line);
					y += line.getThickness();
				}
				TextBlock block = new TextBlock(this.rows.getWidth(), this.rows.getHeight() - 2, this.entries[i], 16777215);
				// Each block takes its text's height, so the page's entries stack within the area.
				block.setExpanded(true);
				block.setY(y);
				this.rows.addChild(block);
				y += block.getHeight();
			}
		}
		layoutChildren();
		this.rows.setContentHeight(y);
	}

	public final void onAction(Component c) {
		if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 53:
				closeDialog();
				break;
			case 55:
				closeWindow();
				break;
			case 97:
				if (this.currentPage < this.pageCount - 1) {
					showPage(this.currentPage + 1);
				}
				break;
			case 98:
				if (this.currentPage > 0) {
					showPage(this.currentPage - 1);
				}
				break;
			}
		}
	}
}
