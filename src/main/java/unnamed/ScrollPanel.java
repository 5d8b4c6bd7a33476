package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Прокручиваемый компонент, рисующий своё содержимое сам (paintContent).
 */
public abstract class ScrollPanel extends Panel2 {

	/** Начало области на экране при последней отрисовке. */
	protected int originX;
	protected int originY;

	public ScrollPanel() {
	}

	public ScrollPanel(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	protected final void paint(Graphics g, Window window) {
		originX = g.getTranslateX();
		originY = g.getTranslateY();
		paintContent(g, window);
	}

	/**
	 * Рисует содержимое; сдвиг прокрутки (x, y) применяет сам.
	 */
	protected abstract void paintContent(Graphics g, Window window);
}
