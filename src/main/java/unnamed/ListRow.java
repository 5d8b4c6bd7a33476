package unnamed;

/**
 * Rectangle (x, y, width, height) with a point hit test. Base of all UI
 * components; x and y are the position inside the parent.
 */
public class ListRow {

	/** Position inside the parent. */
	protected int offsetX;
	protected int offsetY;
	/** Size. */
	protected int width;
	protected int height;

	public ListRow() {
	}

	/**
	 * Rectangle with the given position and size.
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
	 * Set the position and size at once.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		setX(x);
		setY(y);
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Whether the point (in parent coordinates) lies inside the rectangle.
	 */
	public final boolean containsPoint(int px, int py) {
		return px >= offsetX && py >= offsetY && px < offsetX + width && py < offsetY + height;
	}
}
