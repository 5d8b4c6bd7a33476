package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Strip at the bottom of item windows: the hero's money. Flags choose the lines: gold, scrolls, points.
 */
public final class MoneyPanel extends Component {

	private final Hero hero;
	private final boolean showGold;
	private final boolean showScrolls;
	private final boolean showPoints;

	/** Strip for hero hero with the chosen lines. */
	public MoneyPanel(Hero hero, boolean showGold, boolean showScrolls, boolean showPoints) {
		this.hero = hero;
		this.showGold = showGold;
		this.showScrolls = showScrolls;
		this.showPoints = showPoints;
		int lines = (showGold ? 1 : 0) + (showScrolls ? 1 : 0) + (showPoints ? 1 : 0);
		setWidth(120);
		setHeight(Math.max(1, lines) * Fonts.lineHeight + 4);
	}

	/** Bottom edge of the strip (y + height). */
	public final int getBottom() {
		return getY() + getHeight();
	}

	/** Draw the money lines. */
	protected final void paint(Graphics g, Window wnd) {
		g.setFont(Fonts.font);
		int y = 2;
		if (showGold) {
			g.setColor(0xff8400);
			g.drawString("Золото:" + hero.getMoney(), 2, y, Graphics.LEFT | Graphics.TOP);
			y += Fonts.lineHeight;
		}
		if (showScrolls) {
			g.setColor(0xffffff);
			g.drawString("Свитки:" + hero.getSvitkaRole(), 2, y, Graphics.LEFT | Graphics.TOP);
			y += Fonts.lineHeight;
		}
		if (showPoints) {
			g.setColor(0x00ff00);
			g.drawString("Очки:" + hero.getPoints(), 2, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
