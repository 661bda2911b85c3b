/*
 * Serves timed-text subtitles from a fragmented CFF file. Initialisation parses the file, derives
 * a frame rate from the movie timescale and dimensions from the first track, then builds a table
 * of cue timings in milliseconds, one per valid movie fragment. getSubtitleData maps a playback
 * position to a cue, reads that fragment's mdat payload and sub-sample data, and decodes them with
 * TimedTextDecoder. initByUri or initByFileChannel must run before getSubtitleData, and destroy
 * releases the file. Fragment i is paired with mdat box i purely by index.
 */
package com.sonyericsson.video.player.subtitle.cff;

import android.net.Uri;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.ISubtitleAdapter;
import com.sonyericsson.video.player.subtitle.SubtitleData;
import com.sonyericsson.video.player.subtitle.TimedTextDecoder;
import com.sonyericsson.video.player.subtitle.cff.entries.TrackFragmentRunBoxEntry;
import com.sonyericsson.video.player.subtitle.timedtext.SubSamplesInfo;
import com.sonyericsson.video.player.subtitle.timedtext.TimedText;
import com.sonyericsson.video.player.subtitle.timedtext.TimedTextInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * MetadataRetriever for CFF(Common File Format) content.
 */
public class CffMetadataRetriever implements ISubtitleAdapter {

    /**
     * The frame rate is the timescale divided by this; for example, timescale 30000 gives about
     * 29970.03.
     */
    private static final float FRAMERATE_DENOMINATOR = 1.001f;

    private static final int INVALID_TIME = -1;

    private static final int INVALID_INDEX = -1;

    /**
     * Ordered by fragment index; searched by playback position.
     */
    private final List<SubtitleTimingInfo> mSubtitleTimingInfo
        = new ArrayList<CffMetadataRetriever.SubtitleTimingInfo>();

    private CFF mCff;

    private float mFramerate;

    private int mWidth;

    private int mHeight;

    /**
     * Index of the last cue served, used to try the following cue first.
     */
    private int mCurrentIndex = INVALID_INDEX;

    private final boolean mIsClosedCaption;

    /**
     * Creates CffMetadataRetriever.
     *
     * @param isClosedCaption Closed Caption subtitle.
     */
    public CffMetadataRetriever(boolean isClosedCaption) {
        mIsClosedCaption = isClosedCaption;
    }

    /**
     * Initializes this class with the specified URI.
     *
     * @param contentUri The URI of the input media. This must not be null.
     * @throws ParseException If the file is not found, mandatory boxes aren't found
     *             or it's not CFF data.
     */
    public void initByUri(Uri contentUri) throws ParseException {
        if (contentUri == null) {
            throw new IllegalArgumentException("contentUri not allowed to be null.");
        }

        FileChannel channel;
        try {
            // Opening happens here, but if parsing fails the channel is closed below and the same
            // exception is rethrown.
            channel = new FileInputStream(contentUri.getPath()).getChannel();
        } catch (FileNotFoundException e) {
            throw new ParseException("File not found!", 0);
        }

        try {
            initByFileChannel(channel);
        } catch (ParseException e) {
            try {
                channel.close();
            } catch (IOException closeException) {
                Logger.e("Failed to close channel.");
            }
            throw e;
        }
    }

    /**
     * Initializes this class with the specified FileChannel.
     *
     * @param channel The FileChannel of the input media. This must not be null.
     * @throws ParseException If mandatory boxes aren't found or it's not CFF data.
     */
    public void initByFileChannel(FileChannel channel) throws ParseException {
        if (channel == null) {
            throw new IllegalArgumentException("FileChannel not allowed to be null.");
        }

        // On success mCff owns the channel until destroy.
        mCff = CFF.parseFromFileChannel(channel);

        long timescale = mCff.getMoovBox().getMvhdBox().getTimescale();
        // Checked before the timescale is used as a divisor for the frame rate and the millisecond
        // timings.
        if (timescale <= 0) {
            throw new ParseException("Invalid timescale. ", (int)timescale);
        }
        mFramerate = timescale / FRAMERATE_DENOMINATOR;
        // MovieBox.parse guarantees at least one trak, so get(0) has an element; width and height
        // come from the first track only.
        mWidth = (int)mCff.getMoovBox().getTrakBox().get(0).getTkhdBox().getWidth();
        if (mWidth <= 0) {
            throw new ParseException("Invalid width. ", mWidth);
        }
        mHeight = (int)mCff.getMoovBox().getTrakBox().get(0).getTkhdBox().getHeight();
        if (mHeight <= 0) {
            throw new ParseException("Invalid height. ", mHeight);
        }

        // Timing is computed from the first track fragment of each moof.
        createSubtitleTimingInfo(mSubtitleTimingInfo, mCff, timescale);

    }

    /**
     * Destroys the allocated resources to initialize this class
     * and releases the mCff object.
     */
    public void destroy() {

        // After destroy mCff is null, so getSubtitleData throws until initialised again.
        if (mCff != null) {
            mCff.close();
            mCff = null;
        }

        mSubtitleTimingInfo.clear();
        mFramerate = 0;
        mWidth = 0;
        mHeight = 0;
        mCurrentIndex = INVALID_INDEX;
    }

    /**
     * Converts timescale ticks to milliseconds. Example: decode time 45000 and duration 180000 at
     * timescale 90000 give start 500 ms and duration 2000 ms. Invalid fragments are skipped, but
     * each entry keeps its own fragment index, so the mdat pairing stays correct.
     */
    private void createSubtitleTimingInfo(List<SubtitleTimingInfo> timingInfoList, CFF cff,
        long timescale) {
        for (int i = 0; i < cff.getMoofBoxCount(); ++i) {
            long baseMediaDecodeTime = getBaseMediaDecodeTime(cff, i);
            long sampleDuration = getSampleDuration(cff, i);
            if (baseMediaDecodeTime < 0 || sampleDuration <= 0) {
                Logger.e("Invalid Moof is found. index=" + i);
                continue;
            }

            // Multiplying before dividing keeps sub-second precision in long arithmetic before
            // truncating to int.
            int startTime = (int)(baseMediaDecodeTime * 1000 / timescale);
            int duration = (int)(sampleDuration * 1000 / timescale);

            SubtitleTimingInfo info
                = new SubtitleTimingInfo(i, startTime, duration);
            timingInfoList.add(info);
        }
    }

    /**
     * Takes the tfdt of the first traf; any missing level returns INVALID_TIME, which the caller
     * treats as invalid.
     */
    private long getBaseMediaDecodeTime(CFF cff, int index) {

        MovieFragmentBox moof = cff.getMoofBox(index);
        if (moof == null) {
            return INVALID_TIME;
        }

        List<TrackFragmentBox> trafBox = moof.getTrafBox();
        if (trafBox.size() == 0) {
            return INVALID_TIME;
        }

        TrackFragmentBaseMediaDecodeTimeBox tfdt = trafBox.get(0).getTfdtBox();
        if (tfdt == null) {
            return INVALID_TIME;
        }

        return tfdt.getBaseMediaDecodeTime();
    }

    /**
     * Uses only the first sample of the first trun, so one fragment yields one cue duration.
     */
    private long getSampleDuration(CFF cff, int index) {
        MovieFragmentBox moof = cff.getMoofBox(index);
        if (moof == null) {
            return INVALID_TIME;
        }

        List<TrackFragmentBox> trafBox = moof.getTrafBox();
        if (trafBox.size() == 0) {
            return INVALID_TIME;
        }

        List<TrackFragmentRunBox> trunBoxList = trafBox.get(0).getTrunBox();
        if (trunBoxList.size() == 0) {
            return INVALID_TIME;
        }

        List<TrackFragmentRunBoxEntry> trunEntries = trunBoxList.get(0).getEntries();
        if (trunEntries.size() == 0) {
            return INVALID_TIME;
        }

        return trunEntries.get(0).getSampleDuration();
    }

    @Override
    public SubtitleData getSubtitleData(int currentPosition) {
        if (mCff == null) {
            throw new IllegalStateException("not initialized.");
        }

        SubtitleData ret = null;

        int index;
        // Fast path for sequential playback: if the cue after the last one served covers the
        // position, it is used without scanning.
        if (mCurrentIndex != INVALID_INDEX
            && nextInfoIsAvailable(mSubtitleTimingInfo, mCurrentIndex, currentPosition)) {
            index = mCurrentIndex + 1;
        } else {
            // Otherwise a linear scan from the start finds the cue.
            index = find(mSubtitleTimingInfo, currentPosition);
        }

        // With no matching cue the result is null and mCurrentIndex keeps its previous value.
        if (index != INVALID_INDEX) {
            SubtitleTimingInfo info = mSubtitleTimingInfo.get(index);
            // The cue is decoded again on every call, re-reading its mdat data even when the index
            // has not changed.
            ret = createSubtitleData(mCff, info);
            mCurrentIndex = index;
        }
        return ret;
    }

    @Override
    public void clear() {
        // no processing.
    }

    /**
     * Checks the half-open range [start, start + duration) of the entry right after index.
     */
    private boolean nextInfoIsAvailable(List<SubtitleTimingInfo> timingInfoList, int index,
        int currentPosition) {
        boolean ret = false;
        if (index + 1 < timingInfoList.size()) {
            SubtitleTimingInfo info = timingInfoList.get(index + 1);
            if (currentPosition >= info.mStartTime
                && currentPosition < info.mStartTime + info.mDuration) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the first entry whose half-open range holds the position. Example: with [0, 2000)
     * and [2000, 4000), position 2000 gives index 1.
     */
    private int find(List<SubtitleTimingInfo> timingInfoList, int currentPosition) {
        int ret = INVALID_INDEX;
        for (int i = 0; i < timingInfoList.size(); ++i) {
            SubtitleTimingInfo info = timingInfoList.get(i);
            if (currentPosition >= info.mStartTime
                && currentPosition < info.mStartTime + info.mDuration) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    private SubtitleData createSubtitleData(CFF cff, SubtitleTimingInfo info) {
        TimedText timedText = createTimedText(cff, info.mMdatIndex);
        SubSamplesInfo subSamplesInfo = createSubSamplesInfo(cff, info.mMdatIndex);
        TimedTextInfo timedTextInfo = new TimedTextInfo(mFramerate, info.mStartTime,
            info.mDuration, 0, mWidth, mHeight, timedText, subSamplesInfo);
        return TimedTextDecoder.decode(timedTextInfo);
    }

    /**
     * Reads mdat box number index; on an IOException the null TimedText is passed on to the
     * decoder.
     */
    private TimedText createTimedText(CFF cff, int index) {
        TimedText text = null;
        ByteBuffer mdatData = null;
        try {
            mdatData = cff.getMdatData(index);
        } catch (IOException e) {
            return text;
        }
        byte[] mdatArray = mdatData.array();
        text = new TimedText(0, mdatArray, mdatArray.length);
        return text;
    }

    /**
     * The same index selects the moof, and the subs data comes from its first traf; without a traf
     * the result is null.
     */
    private SubSamplesInfo createSubSamplesInfo(CFF cff, int index) {
        SubSamplesInfo info = null;
        MovieFragmentBox moof = cff.getMoofBox(index);
        if (moof == null) {
            return info;
        }

        List<TrackFragmentBox> trafBox = moof.getTrafBox();
        if (trafBox.size() == 0) {
            return info;
        }

        byte[] subsArray = trafBox.get(0).getSubsBox().array();
        info = new SubSamplesInfo(subsArray, subsArray.length);
        return info;
    }

    /**
     * Start time and duration are in milliseconds; mMdatIndex indexes both the moof and the mdat
     * lists.
     */
    private static class SubtitleTimingInfo {
        private final int mMdatIndex;

        private final int mStartTime;

        private final int mDuration;

        public SubtitleTimingInfo(int mdatIndex, int startTime, int duration) {
            mMdatIndex = mdatIndex;
            mStartTime = startTime;
            mDuration = duration;
        }

    }

    @Override
    public SubtitleData.Type getDataType() {
        return SubtitleData.Type.TIMED_TEXT;
    }

    @Override
    public boolean isClosedCaptionSubtitle(int currentPosition) {
        // Fixed at construction, whatever the position.
        return mIsClosedCaption;
    }
}
