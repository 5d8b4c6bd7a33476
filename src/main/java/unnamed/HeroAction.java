package unnamed;

/**
 * One equipment or command action the hero queues: type, mode, kind, target,
 * participants and time.
 */
public final class HeroAction {

	/** Action type. */
	public final int type;
	/** Mode. */
	public final byte mode;
	/** Kind. */
	public final byte kind;
	/** Target code. */
	public final int targetId;
	/** Participant codes. */
	public final int[] participants;
	/** Time (IoUtils.getTime()). */
	public final long time;

	/** Action with fields as the server sends them. */
	public HeroAction(int type, byte mode, byte kind, int targetId, int[] participants, long time) {
		this.type = type;
		this.mode = mode;
		this.kind = kind;
		this.targetId = targetId;
		this.participants = participants;
		this.time = time;
	}
}
