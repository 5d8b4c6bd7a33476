package unnamed;

/**
 * Orders target candidates for a {@link TargetList}: by priority (0 hostile hero, 1 living
 * creature, 2 friendly hero, 3 dead creature, 4 others), then nearest first. The enemy, friend
 * and monster comparators extend it and order by distance only.
 */
public class TargetComparator {
	protected final TargetFinder finder;
	protected final Hero hero;

	public TargetComparator(TargetFinder finder, Hero hero) {
		this.finder = finder;
		this.hero = hero;
	}

	/** Negative when a goes before b, positive after, 0 when equal. */
	public int compare(Object a, Object b) {
		MapObject x = (MapObject) a, y = (MapObject) b;
		int c = TargetFinder.compareValues(finder, x.priority, y.priority);
		return c != 0 ? c : TargetFinder.compareValues(finder, x.distance, y.distance);
	}
}
