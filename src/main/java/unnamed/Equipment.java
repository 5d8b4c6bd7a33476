package unnamed;

/**
 * Одно действие снаряжения или команды, которое герой ставит в очередь: тип, режим, вид, цель,
 * участники и время.
 */
public final class Equipment {

	/** Тип действия. */
	public final int type;
	/** Режим. */
	public final byte mode;
	/** Вид. */
	public final byte kind;
	/** Код цели. */
	public final int targetId;
	/** Коды участников. */
	public final int[] participants;
	/** Время (IoUtils.getTime()). */
	public final long time;

	/** Действие с полями, как их присылает сервер. */
	public Equipment(int type, byte mode, byte kind, int targetId, int[] participants, long time) {
		this.type = type;
		this.mode = mode;
		this.kind = kind;
		this.targetId = targetId;
		this.participants = participants;
		this.time = time;
	}
}
