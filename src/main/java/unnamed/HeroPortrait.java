/*
 * Draws a framed dark panel and, when a hero is set, its portrait picked by race and class index
 * at the top centre, with a block figure below tinted by class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-height hero figure within the component bounds.
 */
public final class HeroPortrait extends Component {

	private final Hero hero;

	public HeroPortrait(Hero hero, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.hero = hero;
	}

	protected final void paint(Graphics g, Window window) {
		g.setColor(0x140d08);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x5a4630);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (hero == null) {
			return;
		}
		int race = hero.getRaceIndex();
		int cls = hero.getClassIndex();
		int cx = getWidth() >> 1;
		// head - portrait, below - torso in the profession color
		if (race >= 0 && race < Icons.portraitIds.length && cls >= 0 && cls < Icons.portraitIds[race].length) {
			Image img = Icons.getImage(Icons.portraitIds[race][cls]);
			g.drawImage(img, cx, 4, Graphics.HCENTER | Graphics.TOP);
		}
		// The body starts below the 24x24 portrait drawn at y 4.
		int top = 30;
		int bodyH = getHeight() - top - 4;
		if (bodyH > 0) {
			// cls & 3 adds 0, 32, 64 or 96 to the blue byte, so class 2 gives 0x5a4668.
			g.setColor(0x5a4628 + ((cls & 3) << 5));
			// The torso takes two thirds of bodyH and two 6-pixel legs take the rest; a height of
			// 100 gives bodyH 66, a torso of 44 and legs of 22.
			g.fillRect(cx - 8, top, 16, bodyH * 2 / 3);
			g.fillRect(cx - 8, top + bodyH * 2 / 3, 6, bodyH / 3);
			g.fillRect(cx + 2, top + bodyH * 2 / 3, 6, bodyH / 3);
		}
	}
}
