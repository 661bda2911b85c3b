/*
 * Reads a trak box's content, finds its tkhd child and wraps it. The parse fails with a
 * ParseException when no tkhd child is present.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.BufferReader;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;

/*
 * aligned(8) class TrackBox extends Box('trak')
 */
public final class TrackBox {

    private final TrackHeaderBox mTkhdBox;

    private TrackBox(TrackHeaderBox tkhdBox) {
        mTkhdBox = tkhdBox;
    }

    public TrackHeaderBox getTkhdBox() {
        return mTkhdBox;
    }

    static TrackBox parse(FileChannel channel, long boxSize) throws IOException, ParseException {
        ByteBuffer content = BufferReader.readBuffer(channel, boxSize);
        TrackHeaderBox tkhd = null;
        while (content.remaining() >= 8) {
            int start = content.position();
            long size = ValueReader.readUInt32(content);
            String type = ValueReader.readFourCC(content);
            if (size < 8 || size > content.limit() - start) {
                throw new ParseException("Box size is cannot read!", start);
            }
            if ("tkhd".equals(type)) {
                // The buffer is positioned just after the child header, and the full child size is
                // passed along.
                tkhd = TrackHeaderBox.parseFromByteBuffer(content, (int) size);
            }
            // The position is reset from the child's start, so how far parseFromByteBuffer read
            // does not matter.
            content.position(start + (int) size);
        }
        if (tkhd == null) {
            // The error offset given is the box size, the end of the searched content.
            throw new ParseException("Mandatory boxes are not found!", (int) boxSize);
        }
        return new TrackBox(tkhd);
    }
}
