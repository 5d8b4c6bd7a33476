package unnamed;

import java.util.Vector;

/**
 * The base of map entities ({@link Sprite}, {@link Effect}): a positioned, identifiable object
 * with horizontal bounds, the box x1..y2 with its middle, the effects it carries and the scratch
 * fields of target sorting.
 */
public class MapObject {

	/** Horizontal extent of an object around its position (from its current effect). */
	public static final class Bounds {
		public int left;
		public int right;
		public int height;

		public Bounds(int left, int right, int height) {
			this.left = left;
			this.right = right;
			this.height = height;
		}
	}

	protected int posX;
	protected int posY;
	/** The extent taken from the current effect; null when none. */
	protected Bounds bounds;
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int midX;
	public int midY;
	/** Squared distance to the player, written by TargetFinder before sorting. */
	public int distance;
	/** Sort rank, written by TargetFinder (0 first). */
	public int priority;
	/** Set when the object is known to be near the player whatever the range test says. */
	public boolean inRange;
	protected int id;
	protected int height;
	/** The effect currently shown. */
	protected Effect effect;
	private Vector cache;

	protected String name;

	/** An entity at 0,0 with id 0. */
	public MapObject() {
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Gets the drawn height: the current effect's height, or the one set. */
	public int getHeight() {
		if (bounds != null && bounds.height > 0) {
			return bounds.height;
		}
		return height;
	}

	/**
	 * Keeps effect in this object's cache (once) and makes it the shown one; its bounds become
	 * the object's bounds.
	 */
	public void addEffect(Effect effect) {
		if (effect == null) {
			return;
		}
		if (cache == null) {
			cache = new Vector();
		}
		if (!cache.contains(effect)) {
			cache.addElement(effect);
		}
		this.effect = effect;
		bounds = effect.getBounds();
	}

	/** Gets the cached effect with the given id, or null. */
	public final Effect getCachedEffect(int effectId) {
		if (cache != null) {
			for (int i = cache.size() - 1; i >= 0; i--) {
				Effect e = (Effect) cache.elementAt(i);
				if (e.getId() == effectId) {
					return e;
				}
			}
		}
		return null;
	}

	/** Gets the effect currently shown, or null. */
	public final Effect getEffect() {
		return effect;
	}

	/** Gets the entity's name. */
	public String getName() {
		return name;
	}

}
