package unnamed;

/**
 * Three parallel arrays from the server: per-area names, preview ids and positions (x,y pairs).
 */
public final class LevelData {
	private final String[] names;
	private final byte[] previewIds;
	private final short[] positions;

	public LevelData(String[] names, byte[] previewIds, short[] positions) {
		this.names = names;
		this.previewIds = previewIds;
		this.positions = positions;
	}
}
