package unnamed;

/**
 * Skill-table rule: a seal (blocks the target's skills). Everything it needs comes from {@link EffectBase}; it is registered in
 * {@link SkillRegistry} and looked up by id.
 */
public final class SealInfo extends EffectBase {
	public SealInfo() {
	}
}
