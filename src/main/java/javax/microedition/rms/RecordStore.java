/*
 * Holds each store's records in memory in a TreeMap keyed by id, and rewrites the whole file after
 * every add, set or delete. The open map, under its own lock, shares one instance per name, with
 * an open count that closeRecordStore lowers. The file holds nextId, the record count, then an id,
 * a length and the bytes for each record, all as big-endian ints; read parses them in the order
 * write emits them. dir uses the current suite name on every call, so setSuiteName belongs before
 * the first open.
 */
package javax.microedition.rms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

/**
 * A record store kept in a file under the app's private files, rms/&lt;suite&gt;/&lt;name&gt;,
 * written through on every change. Record ids start at 1 and are never reused. Opening a store
 * that is open already gives the same object; it stays open until closed as often as opened.
 */
public class RecordStore {

	/**
	 * Empty unless set, which puts stores directly under rms/.
	 */
	private static String suite = "";
	/**
	 * Open stores by name; this map is also the lock for open, delete and close.
	 */
	private static final Map<String, RecordStore> open = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Saved in the file, so ids stay unique across restarts even after the highest record is
	 * deleted.
	 */
	private int nextId = 1;
	/**
	 * Changed only while holding the open lock.
	 */
	private int opens;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/** Sets the suite name the stores are kept under. */
	public static void setSuiteName(String suiteName) {
		suite = suiteName;
	}

	private static File dir() {
		return new File(MIDlet.activity.getFilesDir(), "rms/" + suite);
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
		synchronized (open) {
			RecordStore rs = open.get(name);
			if (rs == null) {
				rs = new RecordStore(name, new File(dir(), name));
				// An existing file is loaded. Otherwise an empty store is written at once, so the
				// file exists from the first open.
				if (rs.file.exists()) {
					rs.read();
				} else if (createIfNecessary) {
					rs.write();
				} else {
					throw new FileNotFoundException("record store not found: " + name);
				}
				open.put(name, rs);
			}
			// Every open is counted, including the first, so two opens need two closes before the
			// name leaves the map.
			rs.opens++;
			return rs;
		}
	}

	/** The names of the stores, or null if there are none. */
	public static String[] listRecordStores() {
		String[] names = dir().list();
		// File.list gives null when the suite directory does not exist; that case and an empty
		// directory both become null.
		return names == null || names.length == 0 ? null : names;
	}

	public static void deleteRecordStore(String name) throws IOException {
		synchronized (open) {
			// An open store could write its file again after the delete, so open stores are
			// refused.
			if (open.containsKey(name)) {
				throw new IOException("record store is open: " + name);
			}
			if (!new File(dir(), name).delete()) {
				throw new FileNotFoundException("record store not found: " + name);
			}
		}
	}

	public synchronized int addRecord(byte[] data, int offset, int length) throws IOException {
		// The id is taken before writing, so an add whose write fails still uses up its id.
		int id = nextId++;
		// Copied, so later changes to the caller's array do not alter the store.
		records.put(id, copy(data, offset, length));
		write();
		return id;
	}

	public synchronized void setRecord(int id, byte[] data, int offset, int length) throws IOException {
		check(id);
		records.put(id, copy(data, offset, length));
		write();
	}

	/** The data of a record, or null if it is empty. */
	public synchronized byte[] getRecord(int id) throws IOException {
		byte[] data = check(id);
		// A clone is returned so callers cannot change the stored bytes.
		return data.length == 0 ? null : data.clone();
	}

	public synchronized void deleteRecord(int id) throws IOException {
		check(id);
		records.remove(id);
		write();
	}

	public synchronized int getNumRecords() {
		return records.size();
	}

	/** getSize: the bytes the store takes */
	public synchronized int getSize() {
		// Counts the file's framing as well as the data. For example, two 10-byte records take 8 +
		// 2 * (8 + 10) = 44 bytes.
		return (int) file.length();
	}

	public int getSizeAvailable() {
		// Capped at Integer.MAX_VALUE so that large free space does not wrap negative when cast.
		return (int) Math.min(Integer.MAX_VALUE, dir().getUsableSpace());
	}

	public void closeRecordStore() {
		synchronized (open) {
			// Only the last close removes the store from the map.
			if (--opens == 0) {
				open.remove(name);
			}
		}
	}

	private byte[] check(int id) throws IOException {
		byte[] data = records.get(id);
		if (data == null) {
			// Ids never added and ids already deleted both fail here.
			throw new IOException("invalid record id " + id);
		}
		return data;
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] b = new byte[length];
		// Throws IndexOutOfBoundsException when offset and length run past data, before the
		// records map or the file is touched.
		System.arraycopy(data, offset, b, 0, length);
		return b;
	}

	private void read() throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			// readInt and readFully throw EOFException on a truncated file instead of keeping a
			// partial record.
			nextId = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(id, data);
			}
		} finally {
			in.close();
		}
	}

	private void write() throws IOException {
		// Creates rms/<suite> on the first write; if that fails, the stream below throws
		// FileNotFoundException.
		file.getParentFile().mkdirs();
		// FileOutputStream truncates the file, so each write replaces the whole store.
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeInt(nextId);
			out.writeInt(records.size());
			for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} finally {
			// Closing flushes the buffer; without it the end of the file would be lost.
			out.close();
		}
	}
}
