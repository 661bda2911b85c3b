package com.sonyericsson.video.player.subtitle.cff.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reading bits from a ByteBuffer
 */
public class BitReader {

    /**
     * Bits are read with absolute get() calls from mInitialPos, so the buffer's own position is
     * only written here, never read after construction.
     */
    private final ByteBuffer mBuffer;

    private final int mInitialPos;

    /**
     * Bits consumed since mInitialPos. Bit 0 is the most significant bit of the first byte.
     */
    private int mPosition;

    /**
     * Reading starts at the current position of the given buffer. The buffer is not copied,
     * its position is advanced as bits are read.
     *
     * @param buffer The buffer to read bits from
     */
    public BitReader(ByteBuffer buffer) {
       if (buffer == null) {
           throw new IllegalArgumentException("buffer cannot be null");
       }

       mBuffer = buffer;
       // Captured once, so moving the buffer position elsewhere does not change where the next bit
       // comes from.
       mInitialPos = buffer.position();
       mPosition = 0;
    }

    /**
     * WARNING: Not optimized for performance!
     *
     * @param bitCount integer within the range [0-32] that indicates the number of bits to be read
     * @return int type with the bits as the rightmost bits
     */
    public int readBits(int bitCount) {
        /*
         * This is how the map looks like for the following byte:
         *      byte = 0xBC = 10111100
         *      index = 01234567
         * Let's begin reading from index 3:
         *      why? the modulo of the position is 3 (first time no position has been set)
         * This is what we already know:
         *      we're about to read from index 3
         *      that's byte 0xBC (nr 1 in the buffer)
         *      we have 5 bits left within that byte (before we need a new byte)
         *      we have to extract 3 bits -> those are inside the current byte
         *      we want to store the bits as intended from the data author
         * Let's calculate:
         *      byte = 10111100
         *      index = 01234567
         *      position is 3
         *      bits = 8 (8 bits in one byte)
         *      towardsEnd = bits - position = 8 - 3 = 5
         *         -> When we're on index 3, there are 5 bits left to read in the byte (11100---)
         * Read logic ([code]-> value):
         *      A) "first byte select, starting at index X"
         *         "byte" -> byte at the current position
         *      B) "shift in byte to position leftmost"
         *         "<< position" -> code will leave out all info before our position (11100---)
         *      C) "set everything to right to zero"
         *         "& 0xFF" -> any information beyond index 7 (out of bounds) is set to 0 (11100000)
         *      D) "shift back all bits to index 0"
         *         ">> position + (towardsEnd - required)" ->
         *                  (we're at position 3 in the byte so we have to shift at least 3 bits to
         *                   start at 0, but we want even fewer because we only extract 3 bits and
         *                   we're only on position 3, we have 5 bits left towards the end (out of 8
         *                   bits in total). Knowing that we want at least to shift 3, but we wanna
         *                   see the first 3 bits (111), 3+(5-3) = 3+2 = 5, then all bits will be
         *                   shifted as follows 11100000 >> 5 resulting in 00000111)
         *                   notice: bits are already zero here, we only discard items
         * End result: The intended bits -> 111 in this example
         */

        // A
        byte byteToReadFrom = mBuffer.get(mInitialPos + (mPosition / 8));
        // To make life neater, turn this value to an unsigned int within the range of an 8 bit
        int byteToReadInt = byteToReadFrom < 0 ? byteToReadFrom + 256 : byteToReadFrom;

        int value = 0;

        final int bits = 8;

        // Ranges 0..7, where 0 is the most significant bit of the byte.
        int positionInByte = mPosition % bits;
        int towardsEndOfByte = bits - positionInByte;

        // A count of 0 also takes this branch and returns 0 without advancing, although the byte
        // is still fetched.
        if (bitCount <= towardsEndOfByte) {

            // B and C
            value = (byteToReadInt << positionInByte) & 0xFF;

            // D
            int neededRightShift = towardsEndOfByte - bitCount;
            // Example: byte 0xBC, positionInByte 3, bitCount 3: (0xBC << 3) & 0xFF = 0xE0, then
            // 0xE0 >> 5 = 0b111 = 7.
            value = value >> (positionInByte + neededRightShift);

            mPosition += bitCount;

        } else {

            // We cannot cross byte boundaries internally in this method, solve by recursion
            int firstReadPartSize = towardsEndOfByte;
            // The first part always ends on a byte boundary, so the second part starts at bit 0 of
            // the next byte. Example: positionInByte 6 and bitCount 5 read 2 bits, shift them left
            // by 3, then add 3 more bits.
            int secondReadPartSize = bitCount - firstReadPartSize;

            value = readBits(firstReadPartSize);
            value = value << secondReadPartSize;

            // The extra readBits call will increase mPosition
            value += readBits(secondReadPartSize);
        }

        // Let's never lose the position..
        ((Buffer) mBuffer).position(mInitialPos + (int) Math.ceil(mPosition / (double) 8));

        // The buffer position has been rounded up to whole bytes: after 3 bits it is mInitialPos +
        // 1, and after 16 bits it is mInitialPos + 2.
        return value;
    }
}
