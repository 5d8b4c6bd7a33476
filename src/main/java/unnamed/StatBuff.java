package unnamed;

/**
 * Skill-table rule: a stat buff (raises a stat for a time). Everything it needs comes from {@link EffectBase}; it is registered in
 * {@link SkillRegistry} and looked up by id.
 */
public final class StatBuff extends EffectBase {
	public StatBuff() {
	}
}
