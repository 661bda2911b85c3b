/*
 * Parses the children of a moov box, keeping the mvhd header and every trak box and skipping other
 * types. It fails unless an mvhd and at least one trak are present. The loop counts child sizes
 * toward boxSize and relies on each child parser leaving the channel at the end of that child's
 * content, as the skip branch does.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.BufferReader;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/*
 * aligned(8) class MovieBox extends Box('moov')
 */
public final class MovieBox {

    /**
     * Same layout as top-level headers: a 32-bit size including these eight bytes, then a
     * four-character type.
     */
    private static final int BOX_HEADER_SIZE = 8;

    private static final String MOVIE_HEADER_BOX = "mvhd";

    private static final String TRACK_BOX = "trak";

    public MovieHeaderBox getMvhdBox() {
        return mMvhdBox;
    }

    public List<TrackBox> getTrakBox() {
        return mTrakBox;
    }

    private MovieBox(MovieHeaderBox mvhdBox, List<TrackBox> trakBox) {
        mMvhdBox = mvhdBox;
        mTrakBox = trakBox;
    }

    private final MovieHeaderBox mMvhdBox;

    private final List<TrackBox> mTrakBox;

    static MovieBox parse(FileChannel channel, long boxSize)
        throws IOException, UnsupportedEncodingException, ParseException, BufferUnderflowException {

        long read = 0;
        MovieHeaderBox mvhdBox = null;
        List<TrackBox> trakBox = new ArrayList<TrackBox>();
        // Stops once the summed child sizes reach boxSize, or at end of data.
        while (read < boxSize) {
            try {
                ByteBuffer header = BufferReader.readBuffer(channel, BOX_HEADER_SIZE);
                long size = ValueReader.readUInt32(header);

                // The upper bound is the bytes left in the whole file, not in this moov box, so a
                // child is rejected only if it runs past the file end.
                if (size < BOX_HEADER_SIZE
                    || size - BOX_HEADER_SIZE > channel.size() - channel.position()) {
                    // The header has already been consumed, so stepping back eight bytes reports
                    // where the bad box starts.
                    throw new ParseException("Box size is cannot read!",
                        (int)(channel.position() - (long)BOX_HEADER_SIZE));
                }
                String type = ValueReader.readFourCC(header);

                long contentSize = size - BOX_HEADER_SIZE;

                read += size;

                if (type.equals(MOVIE_HEADER_BOX)) {
                    mvhdBox = MovieHeaderBox.parse(channel, contentSize);
                } else if (type.equals(TRACK_BOX)) {
                    TrackBox track = TrackBox.parse(channel, contentSize);
                    trakBox.add(track);
                } else {
                    // skip unsupported data
                    channel.position(channel.position() + contentSize);
                }
            } catch (EOFException e) {
                // End of data stops parsing, but the mandatory-box check below still applies.
                break;
            }
        }

        // A later mvhd replaces an earlier one; every trak is kept in file order.
        if (mvhdBox == null || trakBox.size() <= 0) {
            throw new ParseException("Mandatory boxes are not found!", (int)boxSize);
        }
        return new MovieBox(mvhdBox, trakBox);
    }
}
