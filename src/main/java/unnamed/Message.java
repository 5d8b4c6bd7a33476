package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One network message: a type number, a status code and a payload of fields. Builders in Protocol
 * fill an outgoing one field by field; Layer fills an incoming one from a frame and Protocol.dispatch
 * reads its fields back in the same order. Numbers are big-endian, strings writeUTF, arrays an int
 * count followed by the elements.
 */
public final class Message {

	/** The message type, one of the constants in Protocol. */
	public int type;

	/** The status code; non-zero only on an error reply (Protocol.ERROR). */
	public int code;

	/** The finished payload; null while an outgoing message is still being written. */
	private byte[] payload;

	private ByteArrayOutputStream buffer;

	private DataOutputStream out;

	private DataInputStream in;

	/** Starts an outgoing message of the given type with an empty payload. */
	public Message(int type) {
		this.type = type;
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
	}

	/** Wraps a received payload so that its fields can be read in order. */
	public Message(int type, byte[] payload) {
		this.type = type;
		this.payload = payload;
		in = new DataInputStream(new ByteArrayInputStream(payload));
	}

	/** Returns the payload bytes written so far (or the received ones). */
	public final byte[] getPayload() {
		if (buffer != null)
			return buffer.toByteArray();
		return payload;
	}

	/** Number of payload bytes. */
	public final int length() {
		return buffer != null ? buffer.size() : payload.length;
	}

	// ── writing (outgoing) ──────────────────────────────

	public final Message writeByte(int v) {
		try {
			out.writeByte(v);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	public final Message writeBoolean(boolean v) {
		return writeByte(v ? 1 : 0);
	}

	public final Message writeShort(int v) {
		try {
			out.writeShort(v);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	public final Message writeInt(int v) {
		try {
			out.writeInt(v);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	public final Message writeLong(long v) {
		try {
			out.writeLong(v);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	/** Writes a string by writeUTF; null goes as the empty string. */
	public final Message writeString(String v) {
		try {
			out.writeUTF(v == null ? "" : v);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return this;
	}

	/** Writes an int count, then the bytes; null goes as count 0. */
	public final Message writeBytes(byte[] v) {
		int n = v == null ? 0 : v.length;
		writeInt(n);
		for (int i = 0; i < n; i++)
			writeByte(v[i]);
		return this;
	}

	public final Message writeShorts(short[] v) {
		int n = v == null ? 0 : v.length;
		writeInt(n);
		for (int i = 0; i < n; i++)
			writeShort(v[i]);
		return this;
	}

	public final Message writeInts(int[] v) {
		int n = v == null ? 0 : v.length;
		writeInt(n);
		for (int i = 0; i < n; i++)
			writeInt(v[i]);
		return this;
	}

	public final Message writeLongs(long[] v) {
		int n = v == null ? 0 : v.length;
		writeInt(n);
		for (int i = 0; i < n; i++)
			writeLong(v[i]);
		return this;
	}

	public final Message writeBooleans(boolean[] v) {
		int n = v == null ? 0 : v.length;
		writeInt(n);
		for (int i = 0; i < n; i++)
			writeBoolean(v[i]);
		return this;
	}

	public final Message writeStrings(String[] v) {
		int n = v == null ? 0 : v.length;
		writeInt(n);
		for (int i = 0; i < n; i++)
			writeString(v[i]);
		return this;
	}

	// ── reading (incoming) ──────────────────────────────

	public final byte readByte() throws IOException {
		return in.readByte();
	}

	public final boolean readBoolean() throws IOException {
		return in.readByte() != 0;
	}

	public final short readShort() throws IOException {
		return in.readShort();
	}

	public final int readInt() throws IOException {
		return in.readInt();
	}

	public final long readLong() throws IOException {
		return in.readLong();
	}

	public final String readString() throws IOException {
		return in.readUTF();
	}

	/** Reads an array count; a negative count is refused. */
	public final int readCount() throws IOException {
		int n = in.readInt();
		if (n < 0 || n > in.available() + 1)
			throw new IOException("bad array count " + n + " in message 0x" + Integer.toHexString(type));
		return n;
	}

	public final byte[] readBytes() throws IOException {
		byte[] v = new byte[readCount()];
		in.readFully(v);
		return v;
	}

	public final short[] readShorts() throws IOException {
		short[] v = new short[readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readShort();
		return v;
	}

	public final int[] readInts() throws IOException {
		int[] v = new int[readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readInt();
		return v;
	}

	public final long[] readLongs() throws IOException {
		long[] v = new long[readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readLong();
		return v;
	}

	public final boolean[] readBooleans() throws IOException {
		boolean[] v = new boolean[readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readByte() != 0;
		return v;
	}

	public final String[] readStrings() throws IOException {
		String[] v = new String[readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = in.readUTF();
		return v;
	}

	/** The type in hex, then the code and length, for log lines. */
	public final String toString() {
		return Integer.toHexString(type) + " code=" + Integer.toHexString(code) + " len=" + length();
	}
}
