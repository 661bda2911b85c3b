package com.sonyericsson.video.player.subtitle.cff.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Reads a ByteBuffer from a ReadableByteChannel.
 */
public final class BufferReader {

    /**
     * Private Constructor
     */
    private BufferReader() {
    }

    /**
     * Reads from channel to buffer and immediately rewinds (resets position to zero)
     *
     * @param channel The source of the data
     * @param size The number of bytes to read
     * @return The filled buffer, rewound to position zero
     * @throws IOException On error
     */
    public static ByteBuffer readBuffer(ReadableByteChannel channel, long size)
            throws IOException {

        // A negative size is rejected with the same exception as a null channel.
        if (channel == null || size < 0) {
            throw new IllegalArgumentException("Args cannot be null");
        }

        ByteBuffer buf = ByteBuffer.allocate((int) size);

        int totalBytesRead = 0;
        int bytesToRead = buf.remaining();

        int bytesRead;
        // A channel may fill only part of the buffer per read, so keep reading until all bytes
        // have arrived.
        do {
            bytesRead = channel.read(buf);
            if (-1 == bytesRead) {
                break;
            }
            totalBytesRead += bytesRead;

        } while (totalBytesRead != bytesToRead);

        // Reaching end of stream before the buffer is full is an error even if some bytes were
        // read.
        if (bytesRead == -1) {
            throw new EOFException("End of file");
        }

        ((Buffer) buf).rewind();

        if (buf.capacity() != size) {
            throw new IllegalStateException("Read buffer is incomplete");
        }
        return buf;
    }

}
