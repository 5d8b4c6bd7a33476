/*
 * Paints a hero's portrait frame: the themed frame background first, then, if a hero is set, the
 * portrait chosen by race and class, centred, and the level's last two digits near the
 * bottom-right corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Character portrait in a frame.
 */
public final class PortraitFrame extends Component {

	private final Hero hero;

	public PortraitFrame(Hero hero, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.hero = hero;
	}

	protected final void paint(Graphics g, Window window) {
		Theme.getInstance().getPainter(window.getStyle(), 0, 0).draw(this, g);
		if (hero == null) {
			return;
		}
		int race = hero.getRaceIndex();
		int cls = hero.getClassIndex();
		// An out-of-range race or class skips only the image; the level is still drawn.
		if (race >= 0 && race < Icons.portraitIds.length && cls >= 0 && cls < Icons.portraitIds[race].length) {
			Image img = Icons.getImage(Icons.portraitIds[race][cls]);
			g.drawImage(img, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
		// % 100 keeps two digits, so level 123 shows 23.
		UiDraw.drawDigits(g, hero.getLevel() % 100, getWidth() - 8, getHeight() - 8);
	}
}
