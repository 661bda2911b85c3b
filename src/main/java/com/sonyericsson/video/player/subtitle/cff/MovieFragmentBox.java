/*
 * Parses the content of a moof box read from the channel into the list of its traf boxes, skipping
 * all other child boxes.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.BufferReader;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/*
 * aligned(8) class MovieFragmentBox extends Box('moof')
 */
public final class MovieFragmentBox {

    private final List<TrackFragmentBox> mTrafBox;

    private MovieFragmentBox(List<TrackFragmentBox> trafBox) {
        mTrafBox = trafBox;
    }

    public List<TrackFragmentBox> getTrafBox() {
        return mTrafBox;
    }

    static MovieFragmentBox parse(FileChannel channel, long boxSize)
            throws IOException, ParseException {
        ByteBuffer content = BufferReader.readBuffer(channel, boxSize);
        List<TrackFragmentBox> trafBox = new ArrayList<TrackFragmentBox>();
        while (content.remaining() >= 8) {
            int start = content.position();
            long size = ValueReader.readUInt32(content);
            String type = ValueReader.readFourCC(content);
            // A child's size includes its 8-byte header and must fit in the buffer from its start:
            // a size of 24 at position 0 needs a limit of at least 24.
            if (size < 8 || size > content.limit() - start) {
                throw new ParseException("Box size is cannot read!", start);
            }
            if ("traf".equals(type)) {
                // The slice starts after the child header, and the limit of size - 8 keeps
                // TrackFragmentBox inside this child's body.
                ByteBuffer traf = content.slice();
                traf.limit((int) size - 8);
                trafBox.add(TrackFragmentBox.parse(traf));
            }
            // Moves on by the declared size, however much the child parser read.
            content.position(start + (int) size);
        }
        return new MovieFragmentBox(trafBox);
    }
}
