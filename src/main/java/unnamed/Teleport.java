package unnamed;

/**
 * Nearest teleport: code, name, map and location.
 */
public final class Teleport {

	private final int id;
	private final String name;
	private final int mapId;
	private final int x;
	private final int y;

	/** Teleport with fields as the server sends them. */
	public Teleport(int id, String name, int mapId, int x, int y) {
		this.id = id;
		this.name = name;
		this.mapId = mapId;
		this.x = x;
		this.y = y;
	}

	/** Name. */
	public final String getName() {
		return name;
	}

	/** X on the map, in pixels. */
	public final int getX() {
		return x;
	}

	/** Y on the map, in pixels. */
	public final int getY() {
		return y;
	}
}
