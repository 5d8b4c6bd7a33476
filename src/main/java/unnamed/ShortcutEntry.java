package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A hot-key entry that only shows an icon (or nothing) with a label; the empty slot is one.
 */
public final class ShortcutEntry extends SlotItem {
	/** The icon shown; may be null. */
	public ItemIcon info;
	private final String label;

	public ShortcutEntry(ItemIcon info, String label) {
		this.info = info;
		this.label = label;
	}

	public final void paint(Graphics g, int cx, int cy) {
		UiDraw.drawIcon(g, cx, cy);
		if (info != null && info.getImage() != null) {
			g.drawImage(info.getImage(), cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final String toString() {
		return label;
	}
}
