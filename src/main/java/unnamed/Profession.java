package unnamed;

/**
 * The hero's two skill schools (primary and secondary), each a SkillTree of skill items with a
 * name; filled from the server.
 */
public final class Profession {
	public SkillTree primary;
	public SkillTree secondary;

	public Profession() {
	}
}
