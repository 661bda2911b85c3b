/*
 * Records where an mdat payload starts and how long it is, without reading it; getData later seeks
 * to that offset and reads that many bytes.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.BufferReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

final class MediaDataBox {

    private final long mOffset;

    private final long mSize;

    private MediaDataBox(long offset, long size) {
        mOffset = offset;
        mSize = size;
    }

    long getOffset() {
        return mOffset;
    }

    long getSize() {
        return mSize;
    }

    ByteBuffer getData(FileChannel channel) throws IOException {
        channel.position(mOffset);
        return BufferReader.readBuffer(channel, mSize);
    }

    /**
     * Called right after the header, so the current position is the payload start; the channel is
     * not advanced here.
     */
    static MediaDataBox parse(FileChannel channel, long boxSize) throws IOException {
        return new MediaDataBox(channel.position(), boxSize);
    }

}
