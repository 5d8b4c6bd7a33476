/*
 * Static helpers shared across the program: sequential ids, stream and resource reading,
 * big-endian conversion between longs and bytes, a stored time value and an error-log queue.
 * logError appends messages to a shared buffer, skipping duplicates, and asks screen to flush at
 * most once per three seconds. drainLog takes the queued text and clears the buffer. screen must
 * be assigned before the first logError call, since it is used without a null check.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class IoUtils {

	/**
	 * Ids start at 10000000 and increase by one per call.
	 */
	private static int idCounter = 10000000;

	public static int frameCount;

	public static Random random = new Random();

	public static module.GameControl screen;

	private static StringBuffer logBuffer = new StringBuffer();

	private static long lastLogTime;

	public static int nextId() {
		return idCounter++;
	}

	/**
	 * Starts at available() bytes, or 64 more when that is zero or less, doubles the buffer
	 * whenever it fills, and trims to the exact length at end of stream. For example, with 0
	 * available and 100 bytes, 64 grows to 128 at byte 64 and is then copied to 100.
	 */
	public static byte[] readAll(InputStream stream) throws IOException {
		int available = stream.available();
		if (available <= 0) {
			available += 64;
		}
		byte buffer[] = new byte[available];
		int bufPos = 0;
		for (int count; (count = stream.read(buffer, bufPos, buffer.length - bufPos)) != -1;) {
			if ((bufPos += count) == buffer.length) {
				byte newBuffer[] = new byte[buffer.length << 1];
				System.arraycopy(buffer, 0, newBuffer, 0, bufPos);
				buffer = newBuffer;
			}
		}

		// An exact fit is returned without copying.
		if (bufPos == buffer.length) {
			return buffer;
		}
		else {
			byte newBuf[] = new byte[bufPos];
			System.arraycopy(buffer, 0, newBuf, 0, bufPos);
			return newBuf;
		}
	}

	/**
	 * Fills at most buffer.length bytes and stops once full, so a longer resource is cut short;
	 * the return value is the number of bytes placed.
	 */
	public static int readResourceInto(Object obj, String name, byte[] buffer) throws IOException {
		InputStream stream = obj.getClass().getResourceAsStream(name);
		int totalRead = 0;
		for (int bytesRead; (bytesRead = stream.read(buffer, totalRead,
				buffer.length - totalRead)) != -1;) {
			if ((totalRead += bytesRead) == buffer.length) {
				break;
			}
		}

		stream.close();
		return totalRead;
	}

	public static byte[] readResource(Object obj, String name) throws IOException {
		InputStream stream;
		byte resourceBytes[] = readAll(stream = obj.getClass().getResourceAsStream(name));
		stream.close();
		return resourceBytes;
	}

	/**
	 * Writes all 8 bytes of value, most significant first; for example, 258 gives 0,0,0,0,0,0,1,2.
	 */
	public static byte[] longToBytes(long value, int size) {
		byte buffer[] = new byte[8];
		for (int i = 0; i < 8; i++) {
			buffer[i] = (byte) (value >> 8 * (7 - i) & 255L);
		}

		return buffer;
	}

	/**
	 * Reads length bytes as big-endian; for example, {1,2} gives 258, and masking with 0xff stops
	 * negative bytes from sign-extending.
	 */
	public static long bytesToLong(byte[] buffer, int offset, int length) {
		long value = 0L;
		for (int i = 0; i < length; i++) {
			value |= (long) (buffer[offset + i] & 0xff) << 8 * (length - 1 - i);
		}

		return value;
	}

	/**
	 * Loops until exactly size bytes have arrived; a read returning 0 or -1 throws.
	 */
	public static void readFully(InputStream is, byte[] dst, int off, int size) throws IOException {
		for (int totalRead = 0; totalRead < size;) {
			int bytesRead = is.read(dst, off + totalRead, size - totalRead);
			if (bytesRead <= 0) {
				throw new IOException((new StringBuffer()).append("socket closed by peer! count=").append(bytesRead).append(",offset=")
						.append(off).append(",length=").append(size).append(",n=").append(totalRead).toString());
			}
			totalRead += bytesRead;
		}

	}

	private static long time;

	public static void setTime(long time) {
		IoUtils.time = time;
	}

	public static long getTime() {
		return time;
	}

	/**
	 * Like getTime, returns the value last passed to setTime, not the system clock.
	 */
	public static long getClock() {
		return time;
	}

	/**
	 * Returns null when nothing is queued; otherwise hands back the text and empties the
	 * buffer.
	 */
	public static String drainLog() {
		synchronized (logBuffer) {
			String logText;
			if (logBuffer.length() > 0) {
				logText = logBuffer.toString();
				logBuffer.setLength(0);
			}
			else {
				logText = null;
			}
			return logText;
		}
	}

	public static void logError(Throwable e, String context) {
		e.printStackTrace();
		String msg = (new StringBuffer()).append(e.getClass().getName()).append("@@").append(e.getMessage()).append("@@").append(context)
				.append('\n').toString();
		String queued;
		synchronized (logBuffer) {
			queued = logBuffer.toString();
		}
		// skip duplicates already queued
		if (queued != null && queued.indexOf(msg) < 0) {
			synchronized (logBuffer) {
				logBuffer.append(msg);
			}
		}
		// Throttles flush requests to one per 3000 ms, though messages keep queuing in between.
		if (System.currentTimeMillis() - lastLogTime > 3000L) {
			screen.flushLog();
			lastLogTime = System.currentTimeMillis();
		}
	}
	
}
