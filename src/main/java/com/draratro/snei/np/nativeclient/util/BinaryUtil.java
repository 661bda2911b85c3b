/*
 * Decodes big-endian unsigned and signed integers from a byte array at a given offset and formats
 * bytes as a hex dump for debugging. The 64-bit and timestamp readers are built from the 32-bit
 * reader. No method checks bounds, so an offset too close to the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.draratro.snei.np.nativeclient.util;

/**
 * Reads the big-endian integers of the native protocol.
 */
public class BinaryUtil {

	private BinaryUtil() {
	}

	public static int getUInt16(byte[] data, int offset) {
		// Each byte is masked with 0xff before shifting to stop sign extension. For example, bytes
		// 0x01 0x02 give 258, and 0xff 0xff give 65535.
		return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
	}

	public static long getUInt32(byte[] data, int offset) {
		// Masking the signed int into a long keeps the unsigned value: ff ff ff ff is -1 as an int
		// but 4294967295 here.
		return getSignedInt32(data, offset) & 0xffffffffL;
	}

	public static int getSignedInt32(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
				| ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	public static long getLong64(byte[] data, int offset) {
		// High word shifted left 32, OR the low word. Bytes 00 00 00 01 00 00 00 02 give
		// 4294967298, and a set top bit gives a negative long.
		return (getUInt32(data, offset) << 32) | getUInt32(data, offset + 4);
	}

	/**
	 * A Timestamp is 8 bytes of milliseconds since the epoch.
	 */
	public static long getTimestamp(byte[] data, int offset) {
		return getLong64(data, offset);
	}

	/**
	 * Hex dump, 16 bytes a line.
	 */
	public static String toHexStringForDebug(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append(String.format("%02x", data[i] & 0xff));
			// A newline follows every sixteenth byte and a space follows each other byte, so the
			// output always ends with a separator.
			sb.append((i % 16 == 15) ? '\n' : ' ');
		}
		return sb.toString();
	}
}
