package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Прокручиваемая область: хранит сдвиг содержимого (x, y), высоту содержимого и полосу
 * прокрутки, прокручивает так, чтобы заданный прямоугольник был виден.
 */
public abstract class Panel2 extends Component {

	/** Сдвиг содержимого (прокрутка); y не больше 0. */
	protected int x;
	protected int y;

	/** Положение области внутри родителя (то же, что getX()/getY()). */
	protected int insetX;
	protected int insetY;

	/** Размер содержимого, вычисленный раскладкой. */
	protected Dimension size;

	/** Полная высота содержимого для прокрутки, 0 - не задана. */
	protected int contentHeight;

	/** Сдвиг после последней прокрутки. */
	protected int cursor;

	/** Последняя координата y при перетаскивании. */
	protected int lastDragY;

	/** Ширина полосы прокрутки. */
	protected static final int SCROLL_BAR_WIDTH = 3;

	public Panel2() {
	}

	public Panel2(int x, int y, int width, int height) {
		super(x, y, width, height);
		insetX = x;
		insetY = y;
	}

	public void setX(int x) {
		super.setX(x);
		insetX = x;
	}

	public void setY(int y) {
		super.setY(y);
		insetY = y;
	}

	/**
	 * Предпочтительная ширина: по раскладке, иначе текущая.
	 */
	public final int getPreferredWidth() {
		return size != null ? size.width : getWidth();
	}

	/**
	 * Предпочтительная высота: по раскладке, иначе текущая.
	 */
	public final int getPreferredHeight() {
		return size != null ? size.height : getHeight();
	}

	/**
	 * Задать полную высоту содержимого (для прокрутки).
	 */
	public final void setContentHeight(int h) {
		contentHeight = h;
		clampScroll();
	}

	public final int getContentTotal() {
		int total = contentHeight;
		if (size != null && size.height > total) {
			total = size.height;
		}
		return total;
	}

	/**
	 * Держит сдвиг в пределах содержимого.
	 */
	private void clampScroll() {
		int min = getHeight() - getContentTotal();
		if (y < min) {
			y = min;
		}
		if (y > 0) {
			y = 0;
		}
		cursor = y;
	}

	/**
	 * Прокрутить так, чтобы прямоугольник (в координатах содержимого) был виден.
	 */
	public final void ensureVisible(ListRow r) {
		if (r == null) {
			return;
		}
		if (r.getY() + y < 0) {
			y = -r.getY();
		} else if (r.getY() + r.getHeight() + y > getHeight()) {
			y = getHeight() - r.getY() - r.getHeight();
			if (r.getY() + y < 0) {
				y = -r.getY();
			}
		}
		if (y > 0) {
			y = 0;
		}
		cursor = y;
	}

	/**
	 * Прокрутить вверх на d пикселей.
	 */
	public final void scrollUp(int d) {
		y += d;
		clampScroll();
	}

	/**
	 * Прокрутить вниз на d пикселей.
	 */
	public final void scrollDown(int d) {
		y -= d;
		clampScroll();
	}

	/**
	 * Рисует полосу прокрутки, если содержимое выше области.
	 */
	protected void paintSelf(Graphics g) {
		int total = getContentTotal();
		int h = getHeight();
		if (total > h && h > 0) {
			int bx = getWidth() - SCROLL_BAR_WIDTH;
			g.setColor(0x504233);
			g.fillRect(bx, 0, SCROLL_BAR_WIDTH, h);
			int thumb = h * h / total;
			if (thumb < 6) {
				thumb = 6;
			}
			int top = (h - thumb) * (-y) / (total - h);
			g.setColor(0xb3b3b0);
			g.fillRect(bx, top, SCROLL_BAR_WIDTH, thumb);
		}
	}

	/**
	 * Нажатие на полосу прокрутки: прокрутка на страницу в сторону нажатия.
	 */
	public final boolean handleScrollPress(int px, int py) {
		int total = getContentTotal();
		int h = getHeight();
		if (total <= h || px < getWidth() - SCROLL_BAR_WIDTH - 6) {
			return false;
		}
		int top = (h - h * h / total) * (-y) / (total - h);
		if (py < top) {
			scrollUp(h);
		} else {
			scrollDown(h);
		}
		return true;
	}

	/**
	 * Клавиши области, по умолчанию не обрабатываются.
	 */
	protected boolean handleKey(long event, int action) {
		return false;
	}

	protected boolean onKey(long event, int action) {
		return handleKey(event, action);
	}

	/**
	 * Нажатие в точке (в координатах области).
	 */
	public boolean handlePress(int px, int py) {
		return handleScrollPress(px, py);
	}

	/**
	 * Перетаскивание: прокрутка содержимого вслед за указателем.
	 */
	public boolean handleDrag(int px, int py) {
		int d = py - lastDragY;
		lastDragY = py;
		if (d > 0) {
			scrollUp(d);
		} else if (d < 0) {
			scrollDown(-d);
		}
		return true;
	}

	public boolean onPointerMoved(int px, int py) {
		lastDragY = py;
		return handlePress(px, py);
	}

	public boolean onPointerDragged(int px, int py) {
		return handleDrag(px, py);
	}
}
