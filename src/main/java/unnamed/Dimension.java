package unnamed;

/**
 * Preferred width and height computed by a layout.
 */
public final class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
