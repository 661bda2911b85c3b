/*
 * Parses a traf box's content into its tfdt box, its trun boxes in file order, and a copy of its
 * subs body. tfhd is read only for the default sample duration, which is passed to each trun box
 * parsed after it.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/*
 * aligned(8) class TrackFragmentBox extends Box('traf')
 */
public final class TrackFragmentBox {

    private final TrackFragmentBaseMediaDecodeTimeBox mTfdtBox;

    private final List<TrackFragmentRunBox> mTrunBox;

    private final ByteBuffer mSubsBox;

    private TrackFragmentBox(TrackFragmentBaseMediaDecodeTimeBox tfdtBox,
            List<TrackFragmentRunBox> trunBox, ByteBuffer subsBox) {
        mTfdtBox = tfdtBox;
        mTrunBox = trunBox;
        mSubsBox = subsBox;
    }

    public TrackFragmentBaseMediaDecodeTimeBox getTfdtBox() {
        return mTfdtBox;
    }

    public List<TrackFragmentRunBox> getTrunBox() {
        return mTrunBox;
    }

    /**
     * @return the content of the 'subs' box (after its box header), or null when there is none
     */
    public ByteBuffer getSubsBox() {
        return mSubsBox;
    }

    /**
     * @param content the traf content, after its box header
     */
    static TrackFragmentBox parse(ByteBuffer content)
            throws ParseException, UnsupportedEncodingException {
        TrackFragmentBaseMediaDecodeTimeBox tfdt = null;
        List<TrackFragmentRunBox> trun = new ArrayList<TrackFragmentRunBox>();
        ByteBuffer subs = null;
        // Stays 0 when tfhd lacks flag 0x8 or comes after a trun box.
        long defaultSampleDuration = 0;
        while (content.remaining() >= 8) {
            int start = content.position();
            long size = ValueReader.readUInt32(content);
            String type = ValueReader.readFourCC(content);
            if (size < 8 || size > content.limit() - start) {
                throw new ParseException("Box size is cannot read!", start);
            }
            if ("tfhd".equals(type)) {
                // The first 32 bits hold the version in the top 8 bits and the flags in the low
                // 24; the mask keeps the flags.
                int flags = (int) ValueReader.readUInt32(content) & 0xFFFFFF;
                // track_ID, then the optional base_data_offset and sample_description_index.
                content.position(content.position() + 4 + ((flags & 0x1) != 0 ? 8 : 0)
                        + ((flags & 0x2) != 0 ? 4 : 0));
                // For flags 0x9, the skip above is 4 + 8 = 12 bytes, and then the default duration
                // is read.
                if ((flags & 0x8) != 0) {
                    defaultSampleDuration = ValueReader.readUInt32(content);
                }
            } else if ("tfdt".equals(type)) {
                tfdt = TrackFragmentBaseMediaDecodeTimeBox.parse(content);
            } else if ("trun".equals(type)) {
                trun.add(TrackFragmentRunBox.parse(content, defaultSampleDuration));
            } else if ("subs".equals(type)) {
                // The subs body of size - 8 bytes is copied into its own buffer, so it does not
                // depend on the content buffer.
                subs = ByteBuffer.allocate((int) size - 8);
                content.get(subs.array());
            }
            // Continues at the next child whatever the branch above consumed.
            content.position(start + (int) size);
        }
        return new TrackFragmentBox(tfdt, trun, subs);
    }
}
