package unnamed;

/**
 * A stimulus delivered to a map sprite through {@link Sprite#onEvent}.
 */
public final class GameEvent {
}
