package com.sonyericsson.video.player.subtitle.cff.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Reading values from a ByteBuffer
 */
public final class ValueReader {

    /**
     * Private Constructor
     */
    private ValueReader() {
    }

    /**
     * Reads an unsigned value of the given number of bytes into a long value
     *
     * @param buffer
     * @param bytes Accepts 1, 2, 3, 4 and 8. 3 is converted by own method.
     * @return
     */
    public static long readByte(ByteBuffer buffer, int bytes) {

        // Every width is unsigned and read most significant byte first. A width of 3 uses
        // readUInt24 because ByteBuffer has no 3-byte getter.
        long value;
        switch (bytes) {
            case 1:
                value = readUInt8(buffer);
                break;
            case 2:
                value = readUInt16(buffer);
                break;
            case 3:
                value = readUInt24(buffer);
                break;
            case 4:
                value = readUInt32(buffer);
                break;
            case 8:
                value = readUInt64(buffer);
                break;
            default:
                throw new IllegalArgumentException("Unsupported bytes");
        }
        return value;
    }


    /**
     * Reads a single 64 bit value and converts to a long value
     *
     * @param buffer The buffer which holds the source
     * @return A long with the value (unsupported for big values because long is signed)
     * @throws IllegalArgumentException When number is bigger than supported by a signed long
     */
    public static long readUInt64(ByteBuffer buffer) {
        long value = 0;

        // Read 64 bits as two 32 bit values, the high part must fit in a signed long
        long high = readUInt32(buffer) << 32;

        // A set top bit in the high word makes the shifted value negative. For example, a high
        // word of 0x80000000 is rejected, so the largest result is Long.MAX_VALUE.
        if (high < 0) {
            throw new IllegalArgumentException("Too big. long is not sufficient");
        }
        value += high;

        long low = readUInt32(buffer);
        value += low;

        return value;
    }


    /**
     * Read 32 bits and returns them in long. Used by various methods for convenience
     *
     * @param buffer Buffer holding the value with the least significant byte first
     * @return A long with the 32 bit value (guaranteed >= 0)
     */
    public static long readUInt32BE(ByteBuffer buffer) {
        // The first byte read is the lowest one, so bytes 01 02 03 04 give 0x04030201. Reading
        // byte by byte ignores the buffer's ByteOrder.
        long b4 = (long) readUInt8(buffer) << 0;
        long b3 = (long) readUInt8(buffer) << 8;
        long b2 = (long) readUInt8(buffer) << 16;
        long b1 = (long) readUInt8(buffer) << 24;

        long value = b1 + b2 + b3 + b4;

        return value;
    }

    /**
     * Read 32 bits and returns them in long. Used by various methods for convenience
     *
     * @param buffer Big endian buffer
     * @return A long with the 32 bit unsigned value (guaranteed >= 0)
     */
    public static long readUInt32(ByteBuffer buffer) {
        // getInt follows the buffer's ByteOrder. A negative result is mapped into the unsigned
        // range, so -1 becomes 4294967295.
        long value = buffer.getInt();

        // Fake the unsigned behaviour
        return value < 0 ? value + (long) Math.pow(2, 32) : value;
    }


    /**
     * Read 24 bits and returns them in an int.
     *
     * @param buffer
     * @return
     */
    public static int readUInt24(ByteBuffer buffer) {
        int value = 0;

        // The first two bytes form the high part, so 01 02 03 gives 0x010203 = 66051.
        int b2 = readUInt16(buffer) << 8;
        value += b2;

        int b1 = readUInt8(buffer);
        value += b1;

        return value;
    }


    /**
     * Read 16 bits and returns them in int. Used by the others method for convenience
     *
     * @param buffer Buffer holding the value with the least significant byte first
     * @return An int with the 16 bit value which is guaranteed to be positive (>=0)
     */
    public static int readUInt16BE(ByteBuffer buffer) {
        int value = 0;
        // The first byte read is the low one, so 34 12 gives 0x1234.
        int b1 = readUInt8(buffer) << 0;
        value += b1;

        int b2 = readUInt8(buffer) << 8;
        value += b2;

        return value;
    }


    /**
     * Read 16 bits and returns them in int. Used by the others method for convenience
     *
     * @param buffer Big endian buffer
     * @return An int with the 16 bit value which is guaranteed to be positive (>=0)
     */
    public static int readUInt16(ByteBuffer buffer) {
        int value = 0;

        // The first byte read is the high one, so 12 34 gives 0x1234, whatever the buffer's
        // ByteOrder is.
        int b2 = readUInt8(buffer) << 8;
        value += b2;

        int b1 = readUInt8(buffer);
        value += b1;


        return value;
    }


    /**
     * Read 8 bits and returns them in int. Used by the others method for convenience
     *
     * @param buffer Big endian buffer
     * @return An int with the value which is guaranteed to be positive (>=0)
     */
    public static int readUInt8(ByteBuffer buffer) {

        return byteToInt(buffer.get());
    }

    /**
     * Use for unsigned but ByteBuffer/java uses signed
     *
     * @param b Convert this byte
     * @return The b unsigned
     */
    private static int byteToInt(byte b) {
        int value = b;

        // For example, 0xFF arrives as -1 and becomes 255.
        if (value < 0) {
            value += 256; // 2^8
        }

        return value;
    }

    /**
     * Read 32 bits as a signed 16.16 fixed point value.
     *
     * @param buffer
     * @return
     */
    public static double readFixedPoint1616(ByteBuffer buffer) {
        final int bytes = 4;
        byte[] dst = new byte[bytes];
        buffer.get(dst);

        int value = 0;

        // The masks strip the sign extension from byte promotion. Only the top byte decides the
        // sign of the int.
        value |= (dst[0] << (8 * 3)) & 0xFF000000;
        value |= (dst[1] << (8 * 2)) & 0x00FF0000;
        value |= (dst[2] << (8)) & 0x0000FF00;
        value |= dst[3] & 0x000000FF;

        // Example: 00 01 80 00 = 0x00018000 gives 1.5, and FF FF 00 00 gives -1.0.
        double d = (double) value / (double) 65536;

        return d;
    }

    /**
     * Read 16 bits as a signed 8.8 fixed point value.
     *
     * @param buffer
     * @return The value as a float
     */
    public static float readFixedPoint88(ByteBuffer buffer) {

        final int size = 2;
        byte[] src = new byte[size];
        buffer.get(src);

        short value = 0;

        // The compound |= narrows to short, so a top byte of 0xFF gives a negative value. For
        // example, 01 80 gives 384 / 256 = 1.5, and FF 00 gives -1.0.
        value |= (src[0] << (8)) & 0xFF00;
        value |= src[1] & 0x00FF;

        return value / (float) 256;
    }

    /**
     * Read 4 bytes and convert to a FourCC string
     *
     * @param buffer Big endian buffer
     * @return the four char
     * @throws UnsupportedEncodingException Cannot occur
     */
    public static String readFourCC(ByteBuffer buffer) throws UnsupportedEncodingException {

        final int size = 4; // 4 bytes
        byte[] b = new byte[size];
        buffer.get(b);
        // Exactly 4 bytes are always consumed, but with UTF-8 decoding the string length can
        // differ from 4 for bytes outside ASCII.
        String fourCCString = new String(b, "UTF-8");

        return fourCCString;
    }
}
