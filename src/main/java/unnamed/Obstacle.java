package unnamed;

/**
 * A static map object (building, obstacle, gate) in the third entity list: id, kind, name and
 * position; it may carry an appearance effect.
 */
public final class Obstacle extends Sprite {
	private final byte kind;
	private byte state;

	public Obstacle(int id, int kind, String name, int x, int y) {
		this.id = id;
		this.kind = (byte) kind;
		this.name = name;
		setPosition(x, y);
	}

	public final byte getFacing() {
		return 1;
	}

	public final void setFacing(byte face) {
	}

	public final byte getState() {
		return state;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	/** Event 1 sets the state (open/closed, intact/destroyed). */
	public final void onEvent(GameEvent event) {
		if (event != null && event.type == 1) {
			state = (byte) event.value;
		}
	}

	public final void handle(int command, Object data) {
		if (command == 1 && data instanceof Integer) {
			state = (byte) ((Integer) data).intValue();
		}
	}

	public final byte getKind() {
		return kind;
	}

	public final int getEffectCategory() {
		return 2;
	}
}
