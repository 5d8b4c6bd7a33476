package unnamed;

import module.GameControl;

/**
 * Window «Подробная информация о пакете боя»: two battlefield stats tables - own team and
 * the enemy (name, kills, deaths, score). While the window is open, PlayingModule re-requests
 * the data every 5 s (lastRefreshTime); the replies set the caption (setTitle, which also
 * sets the lookup title), so PlayingModule finds the window by its class.
 */
public final class BattleInfoWindow extends TitledWindow {

	/** Time before which the data is not requested again (ms). */
	public static long lastRefreshTime;

	/** Battlefield number. */
	public String battleId = "";
	/** All entries. */
	public StatEntry[] stats = new StatEntry[0];
	/** Own team entries. */
	public StatEntry[] mainStats = new StatEntry[0];
	/** Enemy entries. */
	public StatEntry[] otherStats = new StatEntry[0];

	private final ColumnTable mainTable;
	private final ColumnTable otherTable;

	public BattleInfoWindow(GameControl canvas, Hero player) {
		super("Подробная информация о пакете боя");
		title = "Подробная информация о пакете боя";
		kind = "BattleInfoWindow";
		setStyle(2);
		int width = getContentWidth();
		int height = (canvas.getHeight() - 40 - 8 - 8 - footerHeight) / 2;
		int[] widths = { width / 2, width / 6, width / 6, width - width / 2 - (width / 6) * 2 };
		mainTable = new ColumnTable(Math.max(1, height / Fonts.rowHeight - 1), 8, 40, width, height, this, 4, widths);
		otherTable = new ColumnTable(Math.max(1, height / Fonts.rowHeight - 1), 8, 40 + height + 8, width, height, this, 4, widths);
		String[] headers = { "Имя", "Убийств", "Смертей", "Очки" };
		mainTable.setHeaders(headers);
		otherTable.setHeaders(headers);
		addChild(mainTable);
		addChild(new Separator(40 + height + 4, getWidth()));
		addChild(otherTable);
		addHandler(-7, new Button("", this, 55));
		setFocus(mainTable);
	}

	/** Refills the tables from mainStats and otherStats. */
	public final void rebuildStats() {
		fill(mainTable, mainStats, 0x00ff00);
		fill(otherTable, otherStats, 0xff6060);
	}

	private static void fill(ColumnTable table, StatEntry[] entries, int rgb) {
		table.clear();
		for (int i = 0; i < entries.length; i++) {
			StatEntry e = entries[i];
			table.addRow(new String[] { e.getName(), "" + e.getKills(), "" + e.getDeaths(), "" + e.getScore() });
			table.setCellColor(i, 0, rgb);
		}
	}

	/** Reloads the tables and layout after new data. */
	public final void refreshStats() {
		mainTable.refresh();
		otherTable.refresh();
		layoutChildren();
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
			}
		}
	}
}
