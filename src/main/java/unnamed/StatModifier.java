package unnamed;

/**
 * Skill-table rule: a passive stat modifier. Everything it needs comes from {@link EffectBase}; it is registered in
 * {@link SkillRegistry} and looked up by id.
 */
public final class StatModifier extends EffectBase {
	public StatModifier() {
	}
}
