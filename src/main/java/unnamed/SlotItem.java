package unnamed;

import javax.microedition.lcdui.Graphics;

import module.GameControl;

/**
 * One entry of the hot-key bar ({@link SlotBank}): drawn in its cell, executed by its key and
 * labelled by toString().
 */
public abstract class SlotItem {
	/** The empty slot. */
	public static final SlotItem EMPTY = new ShortcutEntry(null, "Пусто");

	/** Draws the entry centred on cx,cy. */
	public abstract void paint(Graphics g, int cx, int cy);

	/** Runs the entry; keyCode is the key it was run by (bound to the back button of windows it opens). */
	public void execute(GameControl canvas, int keyCode) {
	}
}
