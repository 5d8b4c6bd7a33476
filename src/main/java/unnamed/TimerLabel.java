package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Line whose text is asked from the window on every paint: getItemText(this).
 */
public final class TimerLabel extends Component {

	private ListModel target;

	public TimerLabel() {
		setHeight(Fonts.lineHeight + 2);
	}

	/** Window that supplies the text. */
	public final void setTarget(ListModel target) {
		this.target = target;
	}

	protected final void paint(Graphics g, Window window) {
		String text = target == null ? null : target.getItemText(this);
		if (text == null) {
			return;
		}
		g.setFont(Fonts.font);
		g.setColor(0xffd800);
		g.drawString(text, getWidth() >> 1, (getHeight() - Fonts.font.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
	}
}
