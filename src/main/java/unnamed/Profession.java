package unnamed;

/**
 * The hero's two skill schools (primary and secondary), each an ItemGroup of skill items with a
 * name; filled from the server.
 */
public final class Profession {
	public ItemGroup primary;
	public ItemGroup secondary;

	public Profession() {
	}
}
