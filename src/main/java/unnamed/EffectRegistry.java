package unnamed;

import java.util.Vector;

/**
 * The effects whose images must be loaded: {@link #register} queues an effect's image id (once)
 * and marks it registered; the image cache takes the queue with {@link #takePending()}.
 */
public final class EffectRegistry {
	public static EffectRegistry instance = new EffectRegistry();

	private final Vector effects = new Vector();
	private final Vector pending = new Vector();

	/**
	 * Registers effect: its image id is queued for loading unless already known; keep = the
	 * effect stays registered across map changes (the player's own appearance).
	 */
	public final void register(Effect effect, boolean keep) {
		if (effect == null) {
			return;
		}
		effect.registered = true;
		if (keep && !effects.contains(effect)) {
			effects.addElement(effect);
		}
		Integer id = new Integer(effect.getImageId());
		if (effect.getImageId() >= 0 && !pending.contains(id)) {
			pending.addElement(id);
		}
	}

	/** Drops the registrations (on logout); kept effects are queued again when re-registered. */
	public final void clear() {
		for (int i = 0; i < effects.size(); i++) {
			((Effect) effects.elementAt(i)).registered = false;
		}
		effects.removeAllElements();
		pending.removeAllElements();
	}

	/** Ends the registry on exit. */
	public final void close() {
		clear();
	}
}
