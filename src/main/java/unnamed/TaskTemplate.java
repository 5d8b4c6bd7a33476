package unnamed;

/**
 * Quest template from the server: name, texts, NPC and its location, goals (TaskGoal) and
 * rewards (items with counts, experience, gold, reputation). Stored in TaskRegistry by code.
 */
public final class TaskTemplate {

	private final int id;
	private final String name;
	private final int index;
	private final String title;
	private final String summary;
	private final String description;
	private final String detailActive;
	private final String detailCompleted;
	private final String followText;
	private final String npcName;
	private final int x;
	private final int y;
	private final int mapId;
	private final long itemId;
	private final long[] rewardIds;
	private final int[] rewardCounts;
	private final int exp;
	private final int gold;
	private final String[] repNames;
	private final int[] repValues;
	private TaskGoal[] options = new TaskGoal[0];

	/** Template with fields as the server sends them. */
	public TaskTemplate(int id, String name, int index, String title, String summary, String description, String detailActive,
			String detailCompleted, String followText, String npcName, int x, int y, int mapId, long itemId, long[] rewardIds,
			int[] rewardCounts, int exp, int gold, String[] repNames, int[] repValues) {
		this.id = id;
		this.name = name;
		this.index = index;
		this.title = title;
		this.summary = summary;
		this.description = description;
		this.detailActive = detailActive;
		this.detailCompleted = detailCompleted;
		this.followText = followText;
		this.npcName = npcName;
		this.x = x;
		this.y = y;
		this.mapId = mapId;
		this.itemId = itemId;
		this.rewardIds = rewardIds;
		this.rewardCounts = rewardCounts;
		this.exp = exp;
		this.gold = gold;
		this.repNames = repNames;
		this.repValues = repValues;
	}

	/** Quest code. */
	public final int getId() {
		return id;
	}

	/** Quest name. */
	public final String getName() {
		return name;
	}

	/** Quest sequence number. */
	public final int getIndex() {
		return index;
	}

	/** Title. */
	public final String getTitle() {
		return title;
	}

	/** Short description. */
	public final String getSummary() {
		return summary;
	}

	/** Full description. */
	public final String getDescription() {
		return description;
	}

	/** Text while in progress. */
	public final String getDetailActive() {
		return detailActive;
	}

	/** Text on completion. */
	public final String getDetailCompleted() {
		return detailCompleted;
	}

	/** Continuation text (null or empty = none). */
	public final String getFollowText() {
		return followText;
	}

	/** Name of the NPC the quest is handed in to. */
	public final String getNpcName() {
		return npcName;
	}

	/** X of the hand-in location, in pixels. */
	public final int getX() {
		return x;
	}

	/** Y of the hand-in location, in pixels. */
	public final int getY() {
		return y;
	}

	/** Map of the hand-in location. */
	public final int getMapId() {
		return mapId;
	}

	/** Quest item (0 or less = none). */
	public final long getItemId() {
		return itemId;
	}

	/** Reward item codes. */
	public final long[] getRewardIds() {
		return rewardIds;
	}

	/** Reward item counts. */
	public final int[] getRewardCounts() {
		return rewardCounts;
	}

	/** Experience reward. */
	public final int getExp() {
		return exp;
	}

	/** Gold reward. */
	public final int getGold() {
		return gold;
	}

	/** Reward reputation names. */
	public final String[] getRepNames() {
		return repNames;
	}

	/** Reward reputation values. */
	public final int[] getRepValues() {
		return repValues;
	}

	/** Quest goals. */
	public final TaskGoal[] getOptions() {
		return options;
	}

	/** Set the quest goals. */
	public final void setOptions(TaskGoal[] options) {
		this.options = options == null ? new TaskGoal[0] : options;
	}
}
