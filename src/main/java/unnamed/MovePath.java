package unnamed;

/**
 * A timed polyline path a sprite walks ({@link Sprite#setPath}). Points xs/ys; durations[i] is
 * the length of segment i in progress units. Progress runs at speed units per second from the
 * start time, so the path ends at start + sum(durations) * 1000 / speed. Paths sent by the server
 * give durations in ms (speed 1000) and also name the entity they move (target type 0 enemies,
 * 1 pickups, 2 obstacles; target id) and its animation (actions/frames, one per point).
 */
public final class MovePath {
	public int[] xs;
	public int[] ys;
	public int[] durations;
	public byte[] actions;
	public byte[] frames;
	private long startTime;
	private int speed;
	private byte kind;
	private int spriteSize;
	private byte targetType;
	private int targetId;

	/**
	 * A path from the client's own planner: it ends at endTime, walked at speed units per second
	 * over the segment lengths given.
	 */
	public MovePath(long endTime, int speed, short[] lengths, short[] xs, short[] ys) {
		this.speed = speed > 0 ? speed : 1;
		this.xs = toInts(xs);
		this.ys = toInts(ys);
		this.durations = toInts(lengths);
		this.startTime = endTime - (long) total() * 1000 / this.speed;
		this.targetType = -1;
	}

	/** A path sent by the server for entity (targetType, targetId); durations in ms. */
	public MovePath(byte targetType, int targetId, long startTime, int[] xs, int[] ys, int[] durations, byte[] actions, byte[] frames) {
		this.targetType = targetType;
		this.targetId = targetId;
		this.startTime = startTime;
		this.xs = xs;
		this.ys = ys;
		this.durations = durations;
		this.actions = actions;
		this.frames = frames;
		this.speed = 1000;
	}

	private static int[] toInts(short[] s) {
		int[] r = new int[s == null ? 0 : s.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = s[i];
		}
		return r;
	}

	private int total() {
		int sum = 0;
		for (int i = 0; i < durations.length; i++) {
			sum += durations[i];
		}
		return sum;
	}

	/**
	 * Makes the server data usable: missing points become the single point 0,0, the durations get
	 * one entry per segment (missing ones 0), and actions/frames get at least one entry (0).
	 */
	public final void decode() {
		if (xs == null || ys == null || xs.length == 0) {
			xs = new int[1];
			ys = new int[1];
		}
		if (ys.length != xs.length) {
			int[] fixed = new int[xs.length];
			System.arraycopy(ys, 0, fixed, 0, Math.min(ys.length, fixed.length));
			ys = fixed;
		}
		int segments = xs.length - 1;
		if (durations == null || durations.length != segments) {
			int[] fixed = new int[segments];
			if (durations != null) {
				System.arraycopy(durations, 0, fixed, 0, Math.min(durations.length, segments));
			}
			durations = fixed;
		}
		if (actions == null || actions.length == 0) {
			actions = new byte[1];
		}
		if (frames == null || frames.length == 0) {
			frames = new byte[1];
		}
	}

	public final long getStartTime() {
		return startTime;
	}

	/** Sets the start time (the end moves with it). */
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return startTime + (long) total() * 1000 / speed;
	}

	/** Gets the progress units covered at time now (0 before the start). */
	public final int getProgress(long now) {
		if (now <= startTime) {
			return 0;
		}
		return (int) ((now - startTime) * speed / 1000);
	}

	public final int getTargetX() {
		return xs[xs.length - 1];
	}

	public final int getTargetY() {
		return ys[ys.length - 1];
	}

	/** Records the kind of the sprite walking the path. */
	public final void setKind(byte kind) {
		this.kind = kind;
	}

	/** Records the size of the sprite walking the path. */
	public final void setSpriteSize(int size) {
		this.spriteSize = size;
	}

	/** Gets the list of the entity moved: 0 enemies, 1 pickups, 2 obstacles (-1 for own paths). */
	public final byte getTargetType() {
		return targetType;
	}

	public final int getTargetId() {
		return targetId;
	}
}
