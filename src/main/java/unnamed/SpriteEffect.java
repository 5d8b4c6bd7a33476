package unnamed;

/**
 * A server record "show effect effectId with value on entity (targetType, targetId)"; target type
 * 0 enemies, 1 pickups, 2 obstacles.
 */
public final class SpriteEffect {
	private final byte targetType;
	private final int targetId;
	private final int effectId;
	private final short value;

	public SpriteEffect(byte targetType, int targetId, int effectId, short value) {
		this.targetType = targetType;
		this.targetId = targetId;
		this.effectId = effectId;
		this.value = value;
	}

	public final int getTargetType() {
		return targetType;
	}

	public final int getTargetId() {
		return targetId;
	}

	/** Gets a fresh copy of the effect to show (from the item factory), or null. */
	public final Effect getEffect() {
		return ItemFactory.instance.copyEffect(effectId);
	}

	public final short getValue() {
		return value;
	}
}
