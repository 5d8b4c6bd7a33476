package unnamed;

/**
 * A skill/effect rule from the server's tables, kept in {@link SkillRegistry} under
 * {@link #getKey()}. It tells whether a caster can use it on a target ({@link #computeFlags}:
 * 0 usable, else bits 1 caster too weak, 2 target out of range, 4 no target, 8 wrong owner,
 * 16 target dead or immune), gives the timing of one use (cast, attack, cooldown, in ms) and its
 * style, and {@link #apply} spawns its effect in the world when a use fires.
 * <p>
 * Table layout read by {@link #load}: params[0] kind, [1] style1, [2] style2, [3] cast type,
 * [4] attack, [5] cast time, [6] attack time, [7] cooldown (all three in units of 10 ms),
 * [8] uses (-1 unlimited), [9] flags (1 peaceful, 2 usable in safe zone, 4 needs line of sight),
 * [10] effect id, [11] range, [12] owner; the rest belongs to the subclass
 * ({@link #loadExtra}, from index 13).
 */
public abstract class EffectBase {
	/** Number of common params read by {@link #load}. */
	public static final int COMMON_PARAMS = 13;

	private static final String[] errorTexts = {
		"Недостаточно сил",
		"Цель слишком далеко",
		"Нет цели",
		"Навык недоступен",
		"Цель недоступна"
	};

	protected int id;
	protected int kind;
	protected int level;
	protected int style1;
	protected int style2;
	protected int castType;
	protected int attack;
	protected long castTime;
	protected long attackTime;
	protected long cooldown;
	protected int uses = -1;
	protected int flags;
	protected int range;
	protected int owner;
	/** The effect rule cast when this one is used (SkillCaster.cast id). */
	public int effectId;

	/** Fills the rule from a table entry (see the class comment for the layout). */
	public final void load(int key, int level, short[] params) {
		this.id = key;
		this.level = level;
		this.effectId = key;
		if (params == null) {
			params = new short[0];
		}
		kind = param(params, 0, 0);
		style1 = param(params, 1, 0);
		style2 = param(params, 2, 0);
		castType = param(params, 3, 0);
		attack = param(params, 4, 0);
		castTime = param(params, 5, 0) * 10L;
		attackTime = param(params, 6, 0) * 10L;
		cooldown = param(params, 7, 0) * 10L;
		uses = param(params, 8, -1);
		flags = param(params, 9, 0);
		effectId = param(params, 10, key);
		range = param(params, 11, 0);
		owner = param(params, 12, 0);
		if (params.length > COMMON_PARAMS) {
			short[] extra = new short[params.length - COMMON_PARAMS];
			System.arraycopy(params, COMMON_PARAMS, extra, 0, extra.length);
			loadExtra(extra);
		}
	}

	private static int param(short[] p, int i, int missing) {
		return i < p.length ? p[i] : missing;
	}

	/** Reads the subclass's own params (those after the common ones). */
	protected void loadExtra(short[] extra) {
	}

	/** Gets the registry key (the rule's id). */
	public final long getKey() {
		return id;
	}

	public final int getId() {
		return id;
	}

	public final int getKind() {
		return kind;
	}

	public final int getLevel() {
		return level;
	}

	/** Gets the id of the hero that owns this rule (kind-1 rules belong to one hero). */
	public final int getOwner() {
		return owner;
	}

	public final int getStyle1() {
		return style1;
	}

	public final int getStyle2() {
		return style2;
	}

	public final int getCastType() {
		return castType;
	}

	public final int getAttack() {
		return attack;
	}

	public final long getCastTime() {
		return castTime;
	}

	public final long getAttackTime() {
		return attackTime;
	}

	public final long getCooldown() {
		return cooldown;
	}

	/** Gets the uses left: -1 unlimited, 0 used up, 1 the last one. */
	public final int getUses() {
		return uses;
	}

	/** Peaceful skills may be used in town and safe zones. */
	public final boolean isPeaceful() {
		return (flags & 1) != 0;
	}

	public final boolean isUsableInSafeZone() {
		return (flags & 2) != 0 || isPeaceful();
	}

	public final boolean requiresLineOfSight() {
		return (flags & 4) != 0;
	}

	/** Tells whether several uses of the rule may be active at once. */
	public boolean canStack() {
		return false;
	}

	/**
	 * The use check: 0 when caster can use the rule on target at this level, else the bits of the
	 * class comment. This base version tests target presence, range and the attack relation.
	 */
	public int computeFlags(Combatant caster, Combatant target, int level) {
		int result = 0;
		if (target == null) {
			return 4;
		}
		int dx = caster.getX() - target.getX();
		int dy = caster.getY() - target.getY();
		if (range > 0 && dx * dx + dy * dy > range * range) {
			result |= 2;
		}
		if (target != caster && !isPeaceful() && caster.attack((Sprite) target) != 0) {
			result |= 16;
		}
		if (target.isDead()) {
			result |= 16;
		}
		return result;
	}

	/** Gets the ids of the effects the rule leaves; none by default. */
	public short[] emptyEffects() {
		return new short[0];
	}

	/**
	 * Fires one use in the world: world is the use, caster its source, caller the session, id the
	 * use's id and x/y the target point. The base rule leaves nothing on the map; the player's own
	 * use refreshes the player.
	 */
	public void apply(Context world, Combatant caster, GameSession caller, int id, int x, int y) {
		if (caster != null && caster == caller.getPlayer()) {
			caller.getPlayer().refresh();
		}
	}

	/** Gets the hp below which a hero counts as too weak for the rule: attack percent of max hp. */
	protected int computeThreshold(Hero hero, int level) {
		return hero.getMaxHp() * (attack > 100 ? 100 : attack) / 100;
	}

	/** Adds the caster's own refusal to result: a dead caster may use nothing. */
	protected int computeBase(Combatant caster, int result) {
		if (caster != null && caster.isDead()) {
			result |= 16;
		}
		return result;
	}

	/** Gets the text for a check result: the reason of its lowest set bit; "" for 0. */
	public static String getErrorText(int code) {
		for (int i = 0; i < errorTexts.length; i++) {
			if ((code & (1 << i)) != 0) {
				return errorTexts[i];
			}
		}
		return code == 0 ? "" : "Нельзя использовать";
	}
}
