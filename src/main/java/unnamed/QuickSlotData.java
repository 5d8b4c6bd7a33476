package unnamed;

/**
 * Skill-table rule: a quick-slot usable (item use rule). Everything it needs comes from {@link EffectBase}; it is registered in
 * {@link SkillRegistry} and looked up by id.
 */
public final class QuickSlotData extends EffectBase {
	public QuickSlotData() {
	}
}
