package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static helpers over the game's one numbered RMS record store "data": record N is RMS record id
 * N+1. Record 1 holds the settings, 2 the short table, 3 the first-run time, 4 the announcement,
 * 6 and 7 the gateway address and ids. Named caches (maps) live in their own store, record id 1;
 * downloaded resource packs are read through the instance by their byte id from the store "res".
 */
public final class RecordStorage {

	/** Name of the numbered record store. */
	public static final String STORE = "data";

	/** Name of the store of downloaded resource packs. */
	public static final String RESOURCES = "res";

	/** The accessor of the resource records. */
	public static RecordStorage instance = new RecordStorage();

	private RecordStorage() {
	}

	/** Reads the given records of the numbered store; an entry is null when its record is missing or empty. */
	public static byte[][] readRecords(int[] ids) {
		byte[][] out = new byte[ids.length][];
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE, true);
			for (int i = 0; i < ids.length; i++)
				out[i] = get(rs, ids[i] + 1);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			close(rs);
		}
		return out;
	}

	/** Reads one record of the numbered store, or null when it is missing or empty. */
	public static byte[] load(int id) {
		return readRecords(new int[] { id })[0];
	}

	/** Writes one record of the numbered store. */
	public static void writeRecord(int id, byte[] data) throws RecordStoreException {
		writeRecords(new int[] { id }, new byte[][] { data });
	}

	/** Writes several records of the numbered store at once. */
	public static void writeRecords(int[] ids, byte[][] data) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		try {
			for (int i = 0; i < ids.length; i++)
				rs = put(rs, STORE, ids[i] + 1, data[i]);
		} finally {
			close(rs);
		}
	}

	/** Reads a named cache (a map), or null when it is not stored. */
	public static byte[] read(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			return get(rs, 1);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} finally {
			close(rs);
		}
	}

	/** Stores a named cache (a map); a failure is only printed. */
	public static void write(String name, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			rs = put(rs, name, 1, data);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			close(rs);
		}
	}

	/** Reads the downloaded resource pack with the given byte id, or null when it is not stored. */
	public final byte[] getRecord(int id) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RESOURCES, true);
			return get(rs, (id & 0xff) + 1);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} finally {
			close(rs);
		}
	}

	/** Stores the resource pack with the given byte id. */
	public final void setRecord(int id, byte[] data) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(RESOURCES, true);
		try {
			rs = put(rs, RESOURCES, (id & 0xff) + 1, data);
		} finally {
			close(rs);
		}
	}

	private static byte[] get(RecordStore rs, int recId) throws RecordStoreException {
		if (recId >= rs.getNextRecordID())
			return null;
		try {
			byte[] b = rs.getRecord(recId);
			return b != null && b.length > 0 ? b : null;
		} catch (InvalidRecordIDException e) {
			return null;
		}
	}

	/**
	 * Sets record recId, adding empty records up to it. An id below the next id that no longer
	 * exists cannot be added again, so the store is then rebuilt with every id present.
	 */
	private static RecordStore put(RecordStore rs, String name, int recId, byte[] data) throws RecordStoreException {
		if (data == null)
			data = new byte[0];
		int next = rs.getNextRecordID();
		if (recId >= next) {
			for (; next < recId; next++)
				rs.addRecord(null, 0, 0);
			rs.addRecord(data, 0, data.length);
			return rs;
		}
		try {
			rs.setRecord(recId, data, 0, data.length);
			return rs;
		} catch (InvalidRecordIDException e) {
			byte[][] all = new byte[next - 1][];
			for (int i = 1; i < next; i++)
				all[i - 1] = get(rs, i);
			all[recId - 1] = data;
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(name);
			rs = RecordStore.openRecordStore(name, true);
			for (int i = 0; i < all.length; i++) {
				byte[] b = all[i] != null ? all[i] : new byte[0];
				rs.addRecord(b, 0, b.length);
			}
			return rs;
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null)
			try {
				rs.closeRecordStore();
			} catch (Throwable t) {
			}
	}
}
