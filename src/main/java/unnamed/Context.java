package unnamed;

import java.util.Vector;

/**
 * One use of a skill rule by one caster, with its state by time: 0 created, 1 casting, 2 acting
 * (the effect has fired), 3 cooldown, 4 finished. {@link #update} moves it on: the cast ends
 * castTime after startTime and fires the rule ({@link EffectBase#apply}); the action ends
 * attackTime later; the cooldown ends cooldown later. {@link #registry} records the sprites this
 * use has already hit.
 */
public final class Context {

	/** The sprites one use has hit so far. */
	public static final class HitRegistry {
		private final Vector hits = new Vector();

		/**
		 * Gets how many times sprite was hit before this call (0 = not yet) and records this hit.
		 */
		public final int find(Sprite sprite) {
			int count = 0;
			for (int i = 0; i < hits.size(); i++) {
				if (hits.elementAt(i) == sprite) {
					count++;
				}
			}
			hits.addElement(sprite);
			return count;
		}

	}

	public Combatant caster;
	public EffectBase skill;
	public Combatant target;
	public int level;
	public int targetX;
	public int targetY;
	/** True when the use was checked before it was queued. */
	public boolean checked;
	public int state;
	public long startTime;
	public long stateTime;
	public final HitRegistry registry = new HitRegistry();

	public Context(Combatant caster, EffectBase skill, Combatant target, int level, int targetX, int targetY, boolean checked) {
		this.caster = caster;
		this.skill = skill;
		this.target = target;
		this.level = level;
		this.targetX = targetX;
		this.targetY = targetY;
		this.checked = checked;
		this.state = 0;
	}

	/** Gets the cast duration (ms) shown by the progress bar; 0 = instant. */
	public final long getDuration() {
		return skill == null ? 0 : skill.getCastTime();
	}

	/** Advances the state by the clock; fires the rule when the cast ends. */
	public final void update(GameSession session) {
		if (skill == null) {
			state = 4;
			return;
		}
		long now = System.currentTimeMillis();
		if (state == 0) {
			state = 1;
			stateTime = startTime = now;
		}
		if (state == 1 && now >= startTime + skill.getCastTime()) {
			state = 2;
			stateTime = now;
			int x = targetX;
			int y = targetY;
			if (target != null) {
				x = target.getX();
				y = target.getY();
			}
			skill.apply(this, caster, session, skill.getId(), x, y);
		}
		if (state == 2 && now >= startTime + skill.getCastTime() + skill.getAttackTime()) {
			stateTime = now;
			if (caster != null) {
				caster.setStance((byte) 0);
			}
			state = skill.getCooldown() > 0 ? 3 : 4;
		}
		if (state == 3 && now >= startTime + skill.getCastTime() + skill.getAttackTime() + skill.getCooldown()) {
			stateTime = now;
			state = 4;
		}
	}
}
