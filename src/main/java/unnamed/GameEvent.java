package unnamed;

/**
 * A stimulus delivered to a map sprite through {@link Sprite#onEvent}: a type code and a value.
 */
public final class GameEvent {
	/** Event type: 0 hit, 1 state change, 2 effect. */
	public final int type;
	/** The number the event carries (damage, new state, effect id). */
	public final int value;

	public GameEvent(int type, int value) {
		this.type = type;
		this.value = value;
	}
}
