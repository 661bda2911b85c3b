/*
 * Reads the base media decode time from the content of a tfdt box.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.nio.ByteBuffer;

/*
 * aligned(8) class TrackFragmentBaseMediaDecodeTimeBox extends FullBox('tfdt', version, 0)
 */
public final class TrackFragmentBaseMediaDecodeTimeBox {

    private final long mBaseMediaDecodeTime;

    private TrackFragmentBaseMediaDecodeTimeBox(long baseMediaDecodeTime) {
        mBaseMediaDecodeTime = baseMediaDecodeTime;
    }

    public long getBaseMediaDecodeTime() {
        return mBaseMediaDecodeTime;
    }

    static TrackFragmentBaseMediaDecodeTimeBox parse(ByteBuffer content) {
        int version = ValueReader.readUInt8(content);
        // Skips the three flag bytes.
        content.position(content.position() + 3);
        // Version 1 stores the time in 64 bits; any other version stores it in 32 bits.
        return new TrackFragmentBaseMediaDecodeTimeBox(version == 1
                ? ValueReader.readUInt64(content) : ValueReader.readUInt32(content));
    }
}
