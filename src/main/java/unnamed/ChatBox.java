package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The floating-text queue over the map: notices and refusals posted by the player's actions
 * ({@link Combatant#getMessageBox()}). Each message lives its lifetime in ticks
 * ({@link #update} ages them); at most {@link #MAX_LINES} are kept. The newest box is the current
 * one ({@link #current}).
 */
public final class ChatBox {
	/** Lines kept at once. */
	public static final int MAX_LINES = 4;
	/** Ticks a message without its own lifetime stays. */
	public static final int DEFAULT_LIFETIME = 50;
	/** The queue the combatants post to (replaced when the game scene makes its own). */
	public static ChatBox current = new ChatBox(null);

	/** The messages shown, oldest first. */
	public final Vector items = new Vector();
	private final TargetStack stack;

	public ChatBox(TargetStack stack) {
		this.stack = stack;
		current = this;
	}

	/** Adds a message (the oldest drops out when full). */
	public final void add(ChatMessage message) {
		if (message == null) {
			return;
		}
		if (message.lifetime <= 0) {
			message.lifetime = DEFAULT_LIFETIME;
		}
		items.addElement(message);
		while (items.size() > MAX_LINES) {
			items.removeElementAt(0);
		}
	}

	/** Ages the messages by one tick and drops the expired ones. */
	public final void update() {
		for (int i = items.size() - 1; i >= 0; i--) {
			ChatMessage m = (ChatMessage) items.elementAt(i);
			if (--m.lifetime <= 0) {
				items.removeElementAt(i);
			}
		}
	}

	/** Drops every message. */
	public final void clear() {
		items.removeAllElements();
	}

	/** Draws the messages centred at the top of the area x,y,width (newest at the bottom). */
	public final void paint(Graphics g, int x, int y, int width) {
		Font f = Font.getDefaultFont();
		for (int i = 0; i < items.size(); i++) {
			ChatMessage m = (ChatMessage) items.elementAt(i);
			String text = m.getContent();
			if (text == null) {
				continue;
			}
			int ty = y + i * (f.getHeight() + 1);
			g.setColor(0);
			g.drawString(text, x + width / 2 + 1, ty + 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(m.color);
			g.drawString(text, x + width / 2, ty, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
