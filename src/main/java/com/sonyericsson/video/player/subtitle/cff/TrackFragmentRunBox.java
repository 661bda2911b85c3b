/*
 * Parses the content of a track fragment run box into one entry per sample, keeping only each
 * sample's duration. parse reads the flags and the sample count, then skips the optional header
 * fields. For each sample it reads the duration or uses the default, and skips the other optional
 * per-sample fields. The buffer must therefore sit just after the box header and hold every field
 * the flags announce.
 */
package com.sonyericsson.video.player.subtitle.cff;

import com.sonyericsson.video.player.subtitle.cff.entries.TrackFragmentRunBoxEntry;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/*
 * aligned(8) class TrackFragmentRunBox extends FullBox('trun', version, tr_flags)
 */
public final class TrackFragmentRunBox {

    private final List<TrackFragmentRunBoxEntry> mEntries;

    private TrackFragmentRunBox(List<TrackFragmentRunBoxEntry> entries) {
        mEntries = entries;
    }

    public List<TrackFragmentRunBoxEntry> getEntries() {
        return mEntries;
    }

    /**
     * @param defaultSampleDuration the track fragment's default, used when samples carry no
     *            duration
     */
    static TrackFragmentRunBox parse(ByteBuffer content, long defaultSampleDuration) {
        // The first 32-bit word holds the version in its top byte and tr_flags in its low 24 bits,
        // and the mask drops the version. For example, 0x01000301 gives flags 0x301: a data_offset
        // is present, and so are a duration and a size for each sample.
        int flags = (int) ValueReader.readUInt32(content) & 0xFFFFFF;
        long sampleCount = ValueReader.readUInt32(content);
        // data_offset and first_sample_flags.
        content.position(content.position() + ((flags & 0x1) != 0 ? 4 : 0)
                + ((flags & 0x4) != 0 ? 4 : 0));
        List<TrackFragmentRunBoxEntry> entries = new ArrayList<TrackFragmentRunBoxEntry>();
        // Every skipped field is 4 bytes. With flags 0x301, each sample reads 4 bytes of duration
        // and skips 4 bytes of size, so it consumes 8 bytes. The count is read as unsigned into a
        // long, so the loop counter is a long too.
        for (long i = 0; i < sampleCount; i++) {
            long duration = (flags & 0x100) != 0
                    ? ValueReader.readUInt32(content) : defaultSampleDuration;
            // sample_size, sample_flags and sample_composition_time_offset.
            content.position(content.position() + ((flags & 0x200) != 0 ? 4 : 0)
                    + ((flags & 0x400) != 0 ? 4 : 0) + ((flags & 0x800) != 0 ? 4 : 0));
            entries.add(new TrackFragmentRunBoxEntry(duration));
        }
        return new TrackFragmentRunBox(entries);
    }
}
