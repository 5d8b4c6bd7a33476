/*
 * Holds one participant's battlefield statistics as values fixed once by the constructor and only
 * read back through getters; toString joins them into a single display line.
 */
package unnamed;

/**
 * One participant's battlefield statistics line: name, team, kills, deaths and score.
 */
public final class StatEntry {
	private final String name;
	private final int teamId;
	private final int kills;
	private final int deaths;
	private final int score;

	public StatEntry(String name, int teamId, int kills, int deaths, int score) {
		this.name = name;
		this.teamId = teamId;
		this.kills = kills;
		this.deaths = deaths;
		this.score = score;
	}

	public final String getName() {
		return name;
	}

	public final int getTeamId() {
		return teamId;
	}

	public final int getKills() {
		return kills;
	}

	public final int getDeaths() {
		return deaths;
	}

	public final int getScore() {
		return score;
	}

	/**
	 * Shows kills and deaths as a slash pair between name and score, e.g. kills 3, deaths 1, score
	 * 40 give "name 3/1 40".
	 */
	public final String toString() {
		return name + " " + kills + "/" + deaths + " " + score;
	}
}
