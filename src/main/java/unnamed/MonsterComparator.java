package unnamed;

/**
 * Orders summonable creatures nearest first (by the distance TargetFinder wrote).
 */
public final class MonsterComparator extends TargetComparator {
	public MonsterComparator(TargetFinder finder) {
		super(finder, null);
	}

	public final int compare(Object a, Object b) {
		return TargetFinder.compareValues(finder, ((MapObject) a).distance, ((MapObject) b).distance);
	}
}
