package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game HUD: hp/mp bars of the player and of the target at the top, the 8 hot-key slots
 * and the fire button at the bottom, the soft-key zones and the one-line notice. The statics give
 * the touch zones (set from the screen size by GameControl).
 */
public final class StatusBar {
	/** Width of the slot panel (80 on wide screens, else 46) and its left edge. */
	public static int panelWidth = 46;
	public static int panelX;
	/** Soft-key touch zones (bottom corners) and the top-right corner zone. */
	public static int softKeyWidth = 40;
	public static int softKeyHeight = 24;
	public static int cornerSize = 24;
	/** The slot highlighted by key or touch. */
	public static int selectedSlot = -1;
	private static final int SLOT_SIZE = 24;
	private static String tip;
	private static long tipTime;
	private static int screenWidth = 240;
	private static int screenHeight = 320;

	private final Hero player;
	private final TargetStack stack;
	/** Time up to which the session's log lines were aged. */
	private long agedAt = System.currentTimeMillis();

	public StatusBar(Hero player, TargetStack stack) {
		this.player = player;
		this.stack = stack;
	}

	/** Shows a short centred notice for 2 s. */
	public static void showTip(String s) {
		tip = s;
		tipTime = System.currentTimeMillis();
	}

	/** Highlights hot-key slot index. */
	public static void selectSlot(int index) {
		selectedSlot = index;
	}

	private static int slotsY() {
		return screenHeight - softKeyHeight - SLOT_SIZE;
	}

	private static int slotsX() {
		return (screenWidth - 8 * SLOT_SIZE) / 2;
	}

	/** Gets the hot-key slot under x,y, or -1. */
	public static int hitShortcut(int x, int y) {
		int top = slotsY();
		if (y < top || y >= top + SLOT_SIZE || x < slotsX()) {
			return -1;
		}
		int i = (x - slotsX()) / SLOT_SIZE;
		return i < 8 ? i : -1;
	}

	/** Tells whether x,y hits the fire button (bottom centre, between the soft keys). */
	public static boolean hitFireButton(int x, int y) {
		return y >= screenHeight - softKeyHeight && x >= softKeyWidth && x < screenWidth - softKeyWidth;
	}

	/** Draws the HUD; full = no window is open (the slots and the cast bar are shown too). */
	public final void paint(Graphics g, GameSession session, boolean full) {
		screenWidth = g.getClipX() + g.getClipWidth();
		screenHeight = g.getClipY() + g.getClipHeight();
		Font f = Font.getDefaultFont();
		if (player != null) {
			drawBars(g, 2, 2, player.getName(), player.getHp(), player.getMaxHp(), player.getMp(), player.getMaxMp());
		}
		Sprite target = stack == null ? null : stack.getTarget();
		if (target instanceof Combatant && target != player) {
			Combatant c = (Combatant) target;
			drawBars(g, screenWidth - 82, 2, c.getName(), c.getHp(), c.getMaxHp(), 0, 0);
		}
		if (!full) {
			return;
		}
		int x = slotsX(), y = slotsY();
		for (int i = 0; i < 8; i++) {
			g.setColor(i == selectedSlot ? 0xffcc00 : 0x404040);
			g.drawRect(x + i * SLOT_SIZE, y, SLOT_SIZE - 1, SLOT_SIZE - 1);
			SlotBank.instance.getSlot(i).paint(g, x + i * SLOT_SIZE + SLOT_SIZE / 2, y + SLOT_SIZE / 2);
		}
		if (session != null && player != null && player.skillCaster != null && player.skillCaster.isRunning()) {
			int percent = Math.min(100, player.skillCaster.getProgressPercent());
			g.setColor(0x202020);
			g.fillRect(screenWidth / 2 - 40, y - 2 * f.getHeight() - 6, 80, 4);
			g.setColor(0x33ccff);
			g.fillRect(screenWidth / 2 - 40, y - 2 * f.getHeight() - 6, 80 * percent / 100, 4);
		}
	}

	/**
	 * Draws what is read over the windows, each line on a strip: the tip (else the notice) line and,
	 * above it, the lines of the session's notifications and message log, each for its lifetime in
	 * 100 ms ticks.
	 */
	public final void paint(Graphics g, GameSession session) {
		Font f = Font.getDefaultFont();
		int y = slotsY() - f.getHeight() - 2;
		String line = tip != null && System.currentTimeMillis() - tipTime < 2000L ? tip : ChatModel.text;
		if (line != null) {
			drawLine(g, line, 0xffffff, y);
		}
		if (session != null) {
			int ticks = (int) ((System.currentTimeMillis() - agedAt) / 100L);
			agedAt += ticks * 100L;
			drawLog(g, session.messageLog, ticks, drawLog(g, session.notifications, ticks, y));
		}
	}

	/** Draws the log's lines upwards from y, drops the expired; gives the top line's y. */
	private static int drawLog(Graphics g, MessageLog log, int ticks, int y) {
		for (int n = log.size(); n > 0; n--) {
			ChatMessage m = (ChatMessage) log.poll();
			if (m == null || (m.lifetime -= ticks) <= 0) {
				continue;
			}
			log.add(m);
			y -= Font.getDefaultFont().getHeight() + 2;
			drawLine(g, m.text, m.color, y);
		}
		return y;
	}

	/** Draws a centred line at y on a strip that contrasts with its colour. */
	private static void drawLine(Graphics g, String text, int color, int y) {
		Font f = Font.getDefaultFont();
		int w = f.stringWidth(text) + 4;
		g.setColor((color & 0xff00) > 0x8000 ? 0 : 0xffffff);
		g.fillRect((screenWidth - w) / 2, y, w, f.getHeight());
		g.setColor(color);
		g.drawString(text, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	private static void drawBars(Graphics g, int x, int y, String name, int hp, int maxHp, int mp, int maxMp) {
		g.setColor(0xffffff);
		if (name != null) {
			g.drawString(name, x, y, Graphics.TOP | Graphics.LEFT);
		}
		int by = y + Font.getDefaultFont().getHeight();
		bar(g, x, by, hp, maxHp, 0xcc2222);
		if (maxMp > 0) {
			bar(g, x, by + 5, mp, maxMp, 0x2255cc);
		}
	}

	private static void bar(Graphics g, int x, int y, int value, int max, int color) {
		g.setColor(0x202020);
		g.fillRect(x, y, 80, 4);
		if (max > 0) {
			g.setColor(color);
			g.fillRect(x, y, 80 * Math.max(0, Math.min(value, max)) / max, 4);
		}
	}
}
