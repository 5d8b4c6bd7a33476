package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Line of text taken from the provider on every paint: describe(owner, lineId).
 */
public final class InfoLine extends Component {

	private final int lineId;
	private final boolean focusable;
	private final Object owner;
	private final RowTextProvider provider;
	private int lineHeight = Fonts.lineHeight;
	private int anchorX;
	private int anchorY;
	/** Whether setAnchor gave a centre: the text is then centred on it, else drawn from the left. */
	private boolean anchored;
	private int scroll;

	public InfoLine(int lineId, boolean focusable, Object owner, RowTextProvider provider) {
		this.lineId = lineId;
		this.focusable = focusable;
		this.owner = owner;
		this.provider = provider;
		setHeight(lineHeight);
	}

	/** Line height. */
	public final void setLineHeight(int h) {
		lineHeight = h;
		setHeight(h);
	}

	/** Centre of the text inside the line. */
	public final void setAnchor(int x, int y) {
		anchorX = x;
		anchorY = y;
		anchored = true;
	}

	public final boolean isFocusable() {
		return focusable;
	}

	protected final void paint(Graphics g, Window window) {
		String text = provider == null ? null : provider.describe(owner, lineId);
		if (text == null) {
			return;
		}
		boolean focused = window.getFocus() == this;
		if (focused) {
			Theme.getInstance().getPainter(window.getStyle(), 0, 1).draw(this, g);
		}
		g.setFont(Fonts.font);
		g.setColor(focused ? 0xffff80 : 0xffffff);
		if (anchored) {
			// The box around the centre reaches the nearer edge on each side.
			int halfWidth = Math.min(anchorX, getWidth() - anchorX), halfHeight = Math.min(anchorY, getHeight() - anchorY);
			scroll = TextRenderer.drawScrollingText(g, text, anchorX - halfWidth, anchorY - halfHeight, halfWidth << 1,
					halfHeight << 1, Graphics.HCENTER | Graphics.VCENTER, focused ? scroll : 0);
			return;
		}
		scroll = TextRenderer.drawScrollingText(g, text, anchorX, anchorY, getWidth() - anchorX, getHeight(),
				Graphics.LEFT | Graphics.VCENTER, focused ? scroll : 0);
	}
}
