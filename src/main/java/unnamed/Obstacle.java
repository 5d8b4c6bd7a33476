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

	public final void onEvent(GameEvent event) {
	}

	public final void handle(int command, Object data) {
	}

	public final byte getKind() {
		return kind;
	}

	public final int getEffectCategory() {
		return 2;
	}
}
