package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the character being created (its appearance effect) inside a rectangle of the
 * character-creation form.
 */
public final class AppearancePreview extends Component {

	private Hero character;

	/** Shows character in the rectangle x, y, width, height of its window. */
	public AppearancePreview(Hero character, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.character = character;
	}

	/** Shows another character, or the same one after its job, gender or looks changed. */
	public final void setCharacter(Hero character) {
		this.character = character;
	}

	/** Draws the character centred, standing on the bottom of the rectangle. */
	protected final void paint(Graphics g, Window wnd) {
		if (character == null)
			return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(0, 0, getWidth(), getHeight());
		character.paint(g, getWidth() >> 1, getHeight() - 4);
		g.setClip(cx, cy, cw, ch);
	}
}
