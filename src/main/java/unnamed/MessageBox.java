package unnamed;

import javax.microedition.lcdui.Graphics;

import module.GameControl;

/**
 * Loading window: title, status line, progress bar by stages and rotating tips.
 * Stages have weights; within a stage progress counts as progress out of total.
 */
public final class MessageBox {

	/** Tips rotating under the bar. */
	public static String[] messages;

	/** How many milliseconds one tip is shown. */
	private static final int TIP_TIME = 3000;

	private final GameControl canvas;
	private final String title;
	private String text;
	private String codeText;
	private final int[] weights;
	private int weightSum;
	private int stage;
	private int total;
	private int progress;
	private int style;
	private int timeout;
	private long shownAt;
	private long lastRefresh;
	private boolean visible = true;
	private int boxX, boxY, boxW, boxH;
	private final int offsetX, offsetY;

	public MessageBox(GameControl canvas, String title, String text, int[] weights, int offsetX, int offsetY) {
		this.canvas = canvas;
		this.title = title == null ? "" : title;
		this.text = text == null ? "" : text;
		this.weights = weights == null ? new int[] { 1 } : weights;
		for (int i = 0; i < this.weights.length; i++) {
			weightSum += this.weights[i];
		}
		if (weightSum <= 0) {
			weightSum = 1;
		}
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		shownAt = System.currentTimeMillis();
		relayout();
	}

	/** Recompute the position from the screen size. */
	public final void relayout() {
		int w = canvas == null ? 240 : canvas.getWidth();
		int h = canvas == null ? 320 : canvas.getHeight();
		if (style == 0) {
			boxX = 0;
			boxY = 0;
			boxW = w;
			boxH = h;
		} else {
			boxW = w * 5 / 6;
			boxH = Fonts.lineHeight * 4 + 16;
			boxX = (w - boxW) / 2 + offsetX;
			boxY = (h - boxH) / 2 + offsetY;
		}
	}

	/** Kind: 0 - full screen, otherwise - a window in the middle. */
	public final void setStyle(int style) {
		this.style = style;
		relayout();
	}

	/** Show (after timeout ms). */
	public final void show() {
		if (!visible) {
			shownAt = System.currentTimeMillis();
		}
		visible = true;
	}

	public final void hide() {
		visible = false;
	}

	/** Delay before appearing, ms. */
	public final void setTimeout(int ms) {
		timeout = ms;
		shownAt = System.currentTimeMillis();
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** Show the window with this text. */
	public final void showText(String text) {
		setText(text);
		show();
	}

	/** Clear the stage code line. */
	public final void clear() {
		codeText = null;
	}

	/** Go to stage code (weight number). */
	public final void showCode(int code) {
		stage = code < 0 ? 0 : code >= weights.length ? weights.length - 1 : code;
		progress = 0;
		codeText = "(" + (stage + 1) + "/" + weights.length + ")";
	}

	/** Next stage. */
	public final void update() {
		if (stage < weights.length - 1) {
			stage++;
		}
		progress = 0;
	}

	/** Number of steps in the current stage. */
	public final void setStep(int total) {
		this.total = total;
		if (progress > total) {
			progress = total;
		}
	}

	/** Steps done in the current stage. */
	public final void setProgress(int progress) {
		this.progress = progress;
	}

	/** One more step. */
	public final void advance() {
		progress++;
	}

	/** Stage progress back to the start. */
	public final void reset() {
		progress = 0;
	}

	/** Data arrived: liven up the indicator. */
	public final void refresh() {
		lastRefresh = System.currentTimeMillis();
	}

	/** Loading progress in percent. */
	public final int getPercent() {
		int done = 0;
		for (int i = 0; i < stage && i < weights.length; i++) {
			done += weights[i];
		}
		int part = 0;
		if (total > 0) {
			part = weights[stage] * Math.min(progress, total) / total;
		} else if (progress > 0) {
			part = weights[stage];
		}
		int percent = (done + part) * 100 / weightSum;
		return percent > 100 ? 100 : percent;
	}

	public final void paint(Graphics g) {
		long now = System.currentTimeMillis();
		if (!visible || now - shownAt < timeout) {
			return;
		}
		int x = boxX, y = boxY, w = boxW, h = boxH;
		if (style == 0) {
			g.setColor(0);
			g.fillRect(x, y, w, h);
		} else {
			Theme.getInstance().getPainter(1, 0).draw(x, y, w, h, g);
		}
		g.setFont(Fonts.font);
		int lh = Fonts.lineHeight;
		int cy = style == 0 ? h / 2 - lh * 2 : y + 4;
		g.setColor(0xffd800);
		g.drawString(title, x + w / 2, cy, Graphics.HCENTER | Graphics.TOP);
		cy += lh + 2;
		g.setColor(0xffffff);
		String line = codeText == null ? text : text + " " + codeText;
		g.drawString(line, x + w / 2, cy, Graphics.HCENTER | Graphics.TOP);
		cy += lh + 4;
		int barW = w * 2 / 3;
		int barX = x + (w - barW) / 2;
		g.setColor(0x5a4630);
		g.drawRect(barX, cy, barW, 8);
		g.setColor(now - lastRefresh < 300 ? 0xffe040 : 0xffd800);
		g.fillRect(barX + 2, cy + 2, (barW - 3) * getPercent() / 100, 5);
		g.setColor(0xffffff);
		g.drawString(getPercent() + "%", barX + barW + 4, cy - 2, Graphics.LEFT | Graphics.TOP);
		cy += 14;
		if (messages != null && messages.length > 0) {
			String tip = messages[(int) ((now / TIP_TIME) % messages.length)];
			if (tip != null) {
				g.setColor(0xd9c8b7);
				UiDraw.drawWrappedText(g, tip, x + 8, cy, w - 16, (style == 0 ? h - cy : y + h - cy) - lh, 0xd9c8b7, 0);
			}
		}
	}
}
