package unnamed;

/**
 * Прямоугольник (x, y, ширина, высота) с проверкой попадания точки. База всех компонентов
 * интерфейса; x и y - положение внутри родителя.
 */
public class ListRow {

	/** Положение внутри родителя. */
	protected int offsetX;
	protected int offsetY;
	/** Размеры. */
	protected int width;
	protected int height;

	public ListRow() {
	}

	/**
	 * Прямоугольник с заданным положением и размером.
	 */
	public ListRow(int x, int y, int width, int height) {
		this.offsetX = x;
		this.offsetY = y;
		this.width = width;
		this.height = height;
	}

	public final int getX() {
		return offsetX;
	}

	public final int getY() {
		return offsetY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public void setX(int x) {
		offsetX = x;
	}

	public void setY(int y) {
		offsetY = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Задать положение и размер сразу.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		setX(x);
		setY(y);
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Лежит ли точка (в координатах родителя) внутри прямоугольника.
	 */
	public final boolean containsPoint(int px, int py) {
		return px >= offsetX && py >= offsetY && px < offsetX + width && py < offsetY + height;
	}
}
