package unnamed;

/**
 * A server record about one unit (a party member on entering the world, or an info update of a
 * hero or creature).
 */
public final class UnitInfo {

	/** Id of the unit. */
	public int id;

	/** Kind of the unit (0 hero, 1 creature). */
	public byte kind;

	/** Shown name. */
	public String name;

	/** Level of the unit. */
	public int level;

	/** Further values in the order the server sends them (hp, max hp, mp, max mp, ...). */
	public int[] values;

	/** Builds the record from its fields as read off the wire. */
	public UnitInfo(int id, byte kind, String name, int level, int[] values) {
		this.id = id;
		this.kind = kind;
		this.name = name;
		this.level = level;
		this.values = values != null ? values : new int[0];
	}
}
