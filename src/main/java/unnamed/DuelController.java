package unnamed;

import module.GameControl;

/**
 * Tracks the one pending interaction request (the player used a gatherable creature): it stays
 * pending until the player stops, leaves the range or the timeout passes, and then it is sent or
 * dropped.
 */
public final class DuelController {
	/** The request type of a gather interaction. */
	public static final byte requestType = 1;
	/** Range (per axis) within which the player must stay. */
	private static final int RANGE = 48;

	private static DuelController instance;

	private Hero requester;
	private Creature target;
	private byte type;
	private long deadline;
	private int repeat;

	public static DuelController getInstance() {
		if (instance == null) {
			instance = new DuelController();
		}
		return instance;
	}

	/** Starts a request: requester uses target (type), for timeoutMs, repeat times. */
	public final void request(Hero requester, Creature target, byte type, short timeoutMs, int repeat) {
		this.requester = requester;
		this.target = target;
		this.type = type;
		this.repeat = repeat;
		this.deadline = IoUtils.getTime() + timeoutMs;
		if (requester != null && target != null) {
			requester.stopMoving(false);
			requester.faceTowards(target.getX(), target.getY());
		}
	}

	/**
	 * Per tick: a request whose requester moved, died or went out of range is dropped; once the
	 * timeout has passed the interaction is sent (repeat times in all).
	 */
	public final void update(GameSession session, long now) {
		if (requester == null || target == null) {
			return;
		}
		if (requester.isDead() || requester.isMoving() || target.isDead()
				|| Math.abs(requester.getX() - target.getX()) > RANGE || Math.abs(requester.getY() - target.getY()) > RANGE) {
			reset();
			return;
		}
		if (IoUtils.getTime() >= deadline) {
			if (GameControl.instance != null) {
				GameControl.instance.send(Protocol.createInteraction(target.getId()), true);
			}
			if (--repeat > 0) {
				deadline = IoUtils.getTime() + 2000;
			} else {
				reset();
			}
		}
	}

	/** Drops the pending request. */
	public final void reset() {
		requester = null;
		target = null;
		repeat = 0;
	}
}
