package unnamed;

/**
 * One task goal: whom to kill, what to collect or whom to talk to, where it is on the map and how
 * many are needed.
 */
public final class TaskGoal {

	/** Progress line number of this goal (TaskEntry.getProgress()). */
	public int position;

	private final int kind;
	private final String name;
	private final String title;
	private final String code;
	private final int requiredCount;
	private final int x;
	private final int y;

	/** Goal with fields as the server sends them. */
	public TaskGoal(int position, int kind, String name, String title, String code, int requiredCount, int x, int y) {
		this.position = position;
		this.kind = kind;
		this.name = name;
		this.title = title;
		this.code = code;
		this.requiredCount = requiredCount;
		this.x = x;
		this.y = y;
	}

	/** Goal name for auto-pathing (empty = none). */
	public final String getName() {
		return name;
	}

	/** Kind: 0 kill, 1 collect, 2 talk. */
	public final int getKind() {
		return kind;
	}

	/** Goal label. */
	public final String getTitle() {
		return title;
	}

	/** Goal code in the text. */
	public final String getCode() {
		return code;
	}

	/** Required count. */
	public final int getRequiredCount() {
		return requiredCount;
	}

	/** Goal X on the map, in pixels. */
	public final int getX() {
		return x;
	}

	/** Goal Y on the map, in pixels. */
	public final int getY() {
		return y;
	}
}
