package unnamed;

/**
 * Одна цель задания: кого убить, что собрать или с кем поговорить, где это на карте и сколько
 * нужно.
 */
public final class ChargeOption {

	/** Номер строки хода выполнения этой цели (TaskEntry.getTargetNames()). */
	public int position;

	private final int kind;
	private final String name;
	private final String title;
	private final String code;
	private final int priority;
	private final int x;
	private final int y;

	/** Цель с полями, как их присылает сервер. */
	public ChargeOption(int position, int kind, String name, String title, String code, int priority, int x, int y) {
		this.position = position;
		this.kind = kind;
		this.name = name;
		this.title = title;
		this.code = code;
		this.priority = priority;
		this.x = x;
		this.y = y;
	}

	/** Имя цели для автопути (пусто = нет). */
	public final String getName() {
		return name;
	}

	/** Вид: 0 убить, 1 собрать, 2 поговорить. */
	public final int getKind() {
		return kind;
	}

	/** Подпись цели. */
	public final String getTitle() {
		return title;
	}

	/** Код цели в тексте. */
	public final String getCode() {
		return code;
	}

	/** Требуемое количество. */
	public final int getPriority() {
		return priority;
	}

	/** X цели на карте, в точках. */
	public final int getCount() {
		return x;
	}

	/** Y цели на карте, в точках. */
	public final int getIndex() {
		return y;
	}
}
