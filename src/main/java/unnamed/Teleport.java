package unnamed;

/**
 * Ближайший телепорт: код, название, карта и место.
 */
public final class Teleport {

	private final int id;
	private final String name;
	private final int mapId;
	private final int x;
	private final int y;

	/** Телепорт с полями, как их присылает сервер. */
	public Teleport(int id, String name, int mapId, int x, int y) {
		this.id = id;
		this.name = name;
		this.mapId = mapId;
		this.x = x;
		this.y = y;
	}

	/** Код телепорта. */
	public final int getId() {
		return id;
	}

	/** Название. */
	public final String getName() {
		return name;
	}

	/** Карта. */
	public final int getMapId() {
		return mapId;
	}

	/** X на карте, в точках. */
	public final int getX() {
		return x;
	}

	/** Y на карте, в точках. */
	public final int getY() {
		return y;
	}
}
