package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Wipes the game's local data (the "repair" of the main menu).
 */
public final class LocalStore {

	private LocalStore() {
	}

	/** Deletes every record store of the game, so the next start downloads its data again. */
	public static void clearAll() {
		String[] names = RecordStore.listRecordStores();
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++) {
			try {
				RecordStore.deleteRecordStore(names[i]);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
