package unnamed;

/**
 * Orders other players nearest first (by the distance TargetFinder wrote).
 */
public final class FriendComparator extends TargetComparator {
	public FriendComparator(TargetFinder finder) {
		super(finder, null);
	}

	public final int compare(Object a, Object b) {
		return TargetFinder.compareValues(finder, ((MapObject) a).distance, ((MapObject) b).distance);
	}
}
