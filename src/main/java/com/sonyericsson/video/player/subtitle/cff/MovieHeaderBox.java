/*
 * Reads the timescale from an mvhd box, skipping the fields before it according to the box
 * version.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.BufferReader;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/*
 * aligned(8) class MovieHeaderBox extends FullBox('mvhd', version, 0)
 */
public final class MovieHeaderBox {

    private final long mTimescale;

    private MovieHeaderBox(long timescale) {
        mTimescale = timescale;
    }

    public long getTimescale() {
        return mTimescale;
    }

    static MovieHeaderBox parse(FileChannel channel, long boxSize) throws IOException {
        ByteBuffer content = BufferReader.readBuffer(channel, boxSize);
        int version = ValueReader.readUInt8(content);
        // Skips the three flag bytes.
        content.position(content.position() + 3);
        // creation_time and modification_time come before the timescale.
        content.position(content.position() + (version == 1 ? 16 : 8));
        return new MovieHeaderBox(ValueReader.readUInt32(content));
    }
}
