package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hero info in the backpack window: name, level, health and mana (read when drawing).
 */
public final class HeroInfo extends Component {

	private final Hero hero;

	/** Info about hero hero. */
	public HeroInfo(Hero hero) {
		this.hero = hero;
		setWidth(120);
		setHeight(Fonts.lineHeight * 4 + 4);
	}

	/** Draw the name, level, health and mana. */
	protected final void paint(Graphics g, Window wnd) {
		g.setFont(Fonts.font);
		g.setColor(0xffffff);
		int y = 2;
		g.drawString(hero.getName(), 2, y, Graphics.LEFT | Graphics.TOP);
		y += Fonts.lineHeight;
		g.drawString("Уровень:" + hero.getLevel(), 2, y, Graphics.LEFT | Graphics.TOP);
		y += Fonts.lineHeight;
		g.setColor(0xff4040);
		g.drawString("Здоровье:" + hero.getHp() + "/" + hero.getMaxHp(), 2, y, Graphics.LEFT | Graphics.TOP);
		y += Fonts.lineHeight;
		g.setColor(0x1ba1ff);
		g.drawString("Мана:" + hero.getMp() + "/" + hero.getMaxMp(), 2, y, Graphics.LEFT | Graphics.TOP);
	}
}
