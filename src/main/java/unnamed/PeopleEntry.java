package unnamed;

/**
 * One line of the people/ranking list: name, title, rank (below 0 = top list) and value.
 */
public final class PeopleEntry {
	private final String name;
	private final String title;
	private final int rank;
	private final long value;

	public PeopleEntry(String name, String title, int rank, long value) {
		this.name = name;
		this.title = title;
		this.rank = rank;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final String getTitle() {
		return title;
	}

	public final int getRank() {
		return rank;
	}

	public final long getValue() {
		return value;
	}
}
