package unnamed;

/**
 * Предпочтительные ширина и высота, вычисленные раскладкой.
 */
public final class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
