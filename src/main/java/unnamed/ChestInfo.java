package unnamed;

/**
 * Skill-table rule: a treasure-chest opening rule. Everything it needs comes from {@link EffectBase}; it is registered in
 * {@link SkillRegistry} and looked up by id.
 */
public final class ChestInfo extends EffectBase {
	public ChestInfo() {
	}
}
