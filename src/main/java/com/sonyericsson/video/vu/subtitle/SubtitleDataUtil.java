/*
 * Decodes big-endian integers of zero to four bytes from a byte array.
 */
package com.sonyericsson.video.vu.subtitle;

import java.nio.ByteBuffer;

public class SubtitleDataUtil {
    private static final int BYTE_VALUE_OF_INTEGER = 4;

    private SubtitleDataUtil() {

    }

    /**
     * Copies length bytes into the low end of a zeroed 4-byte buffer and reads it big-endian.
     * Lengths 1 to 3 therefore give unsigned values, for example bytes 01 2C give 300, and length
     * 0 gives 0.
     */
    public static int parseInt(byte[] data, int offset, int length) {
        if (data == null || length < 0 || length > BYTE_VALUE_OF_INTEGER) {
            throw new IllegalArgumentException("Illegal args - data or length");
        }
        int delta = BYTE_VALUE_OF_INTEGER - length;
        byte[] baseBuffer = new byte[BYTE_VALUE_OF_INTEGER];
        System.arraycopy(data, offset, baseBuffer, delta, length);
        ByteBuffer buffer = ByteBuffer.wrap(baseBuffer);
        int value = buffer.getInt();
        return value;
    }
}
