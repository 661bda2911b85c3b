package com.sonyericsson.video.player.subtitle.cff;

import java.io.IOException;
import java.nio.channels.FileChannel;

/*
 * aligned(8) class MovieFragmentRandomAccessBox extends Box('mfra')
 * Only its place in the file is kept; fragments are found by scanning the moof boxes.
 */
public final class MovieFragmentRandomAccessBox {

    private final long mOffset;

    private final long mSize;

    private MovieFragmentRandomAccessBox(long offset, long size) {
        mOffset = offset;
        mSize = size;
    }

    long getOffset() {
        return mOffset;
    }

    long getSize() {
        return mSize;
    }

    static MovieFragmentRandomAccessBox parse(FileChannel channel, long boxSize)
            throws IOException {
        long offset = channel.position();
        channel.position(offset + boxSize);
        return new MovieFragmentRandomAccessBox(offset, boxSize);
    }
}
