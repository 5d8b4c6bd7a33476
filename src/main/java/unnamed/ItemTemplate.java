package unnamed;

/**
 * Шаблон задания (квеста) с сервера: название, тексты, НИП и его место, цели (ChargeOption) и
 * награды (предметы с количествами, опыт, золото, репутация). Хранится в TaskRegistry по коду.
 */
public final class ItemTemplate {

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
	private ChargeOption[] options = new ChargeOption[0];

	/** Шаблон с полями, как их присылает сервер. */
	public ItemTemplate(int id, String name, int index, String title, String summary, String description, String detailActive,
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

	/** Код задания. */
	public final int getId() {
		return id;
	}

	/** Имя задания. */
	public final String getName() {
		return name;
	}

	/** Порядковый номер задания. */
	public final int getIndex() {
		return index;
	}

	/** Заголовок. */
	public final String getTitle() {
		return title;
	}

	/** Краткое описание. */
	public final String getSummary() {
		return summary;
	}

	/** Подробное описание. */
	public final String getDescription() {
		return description;
	}

	/** Текст во время выполнения. */
	public final String getDetailActive() {
		return detailActive;
	}

	/** Текст по выполнении. */
	public final String getDetailCompleted() {
		return detailCompleted;
	}

	/** Текст продолжения (null или пусто = нет). */
	public final String getFollowText() {
		return followText;
	}

	/** Имя НИП, которому сдают задание. */
	public final String getNpcName() {
		return npcName;
	}

	/** X места сдачи, в точках. */
	public final int getX() {
		return x;
	}

	/** Y места сдачи, в точках. */
	public final int getY() {
		return y;
	}

	/** Карта места сдачи. */
	public final int getMapId() {
		return mapId;
	}

	/** Предмет задания (0 или меньше = нет). */
	public final long getItemId() {
		return itemId;
	}

	/** Коды предметов награды. */
	public final long[] getRewardIds() {
		return rewardIds;
	}

	/** Количества предметов награды. */
	public final int[] getRewardCounts() {
		return rewardCounts;
	}

	/** Опыт в награду. */
	public final int getExp() {
		return exp;
	}

	/** Золото в награду. */
	public final int getGold() {
		return gold;
	}

	/** Названия репутаций награды. */
	public final String[] getRepNames() {
		return repNames;
	}

	/** Значения репутаций награды. */
	public final int[] getRepValues() {
		return repValues;
	}

	/** Цели задания. */
	public final ChargeOption[] getOptions() {
		return options;
	}

	/** Задать цели задания. */
	public final void setOptions(ChargeOption[] options) {
		this.options = options == null ? new ChargeOption[0] : options;
	}
}
