package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.nio.ByteBuffer;

/*
 * aligned(8) class TrackHeaderBox extends FullBox('tkhd', version, flags)
 */
public final class TrackHeaderBox {

    private final double mWidth;

    private final double mHeight;

    private TrackHeaderBox(double width, double height) {
        mWidth = width;
        mHeight = height;
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }

    /**
     * Reads the box content from the buffer's position, up to the height.
     *
     * @param buffer positioned at the content, after the 8-byte box header
     * @param boxSize the size of the box
     */
    public static TrackHeaderBox parseFromByteBuffer(ByteBuffer buffer, int boxSize) {
        int version = ValueReader.readUInt8(buffer);
        // flags, then creation_time, modification_time, track_ID, reserved and duration.
        buffer.position(buffer.position() + 3 + (version == 1 ? 32 : 20));
        // reserved, layer, alternate_group, volume, reserved and matrix.
        buffer.position(buffer.position() + 8 + 8 + 36);
        double width = ValueReader.readFixedPoint1616(buffer);
        double height = ValueReader.readFixedPoint1616(buffer);
        return new TrackHeaderBox(width, height);
    }
}
