package unnamed;

/**
 * Orders enemy creatures nearest first (by the distance TargetFinder wrote).
 */
public final class EnemyComparator extends TargetComparator {
	public EnemyComparator(TargetFinder finder) {
		super(finder, null);
	}

	public final int compare(Object a, Object b) {
		return TargetFinder.compareValues(finder, ((MapObject) a).distance, ((MapObject) b).distance);
	}
}
