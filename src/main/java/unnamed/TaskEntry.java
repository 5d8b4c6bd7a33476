package unnamed;

/**
 * Задание в двух видах. Задание карты: код и шаги-шаблоны (Screen.tasks). Принятое задание
 * героя: код шаблона, имя, номер, срок и ход выполнения по целям.
 */
public final class TaskEntry {

	/** Код задания. */
	public int id;
	/** Шаги задания карты. */
	public ItemTemplate[] steps;

	private String name = "";
	private int index;
	private long deadline;
	private String[] progress = new String[0];

	/** Задание карты id с шагами steps. */
	public TaskEntry(int id, ItemTemplate[] steps) {
		this.id = id;
		this.steps = steps;
	}

	/** Принятое задание taskId: имя, номер, срок (0 = нет) и ход выполнения целей. */
	public TaskEntry(int taskId, String name, int index, long deadline, String[] progress) {
		this.id = taskId;
		this.name = name;
		this.index = index;
		this.deadline = deadline;
		this.progress = progress == null ? new String[0] : progress;
	}

	/** Код задания. */
	public final int getTaskId() {
		return id;
	}

	/** Шаблон задания из TaskRegistry или null, пока его нет. */
	public final ItemTemplate getTemplate() {
		return TaskRegistry.getInstance().get(id);
	}

	/** Имя задания. */
	public final String getName() {
		return name;
	}

	/** Задать имя задания. */
	public final void setName(String name) {
		this.name = name;
	}

	/** Номер задания. */
	public final int getIndex() {
		return index;
	}

	/** Задать номер задания. */
	public final void setIndex(int index) {
		this.index = index;
	}

	/** Срок (время IoUtils.getTime()), 0 = без срока. */
	public final long getDeadline() {
		return deadline;
	}

	/** Ход выполнения по целям (строка i — сделано для цели с position i). */
	public final String[] getTargetNames() {
		return progress;
	}

	/** Выполнена ли цель i: сделанное не меньше требуемого. */
	public final boolean isOptionDone(int i) {
		ItemTemplate template = getTemplate();
		if (template == null || i < 0 || i >= template.getOptions().length) {
			return false;
		}
		ChargeOption option = template.getOptions()[i];
		if (option.position < 0 || option.position >= progress.length) {
			return false;
		}
		try {
			return Integer.parseInt(progress[option.position].trim()) >= option.getPriority();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Выполняется ли ещё задание (не все цели выполнены). */
	public final boolean isRelevant() {
		ItemTemplate template = getTemplate();
		if (template == null) {
			return true;
		}
		for (int i = 0; i < template.getOptions().length; i++) {
			if (!isOptionDone(i)) {
				return true;
			}
		}
		return false;
	}
}
