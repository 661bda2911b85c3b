package com.sonyericsson.video.player.subtitle;

import android.content.Context;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.abs.AbsSubtitleDataCreator;
import com.sonyericsson.video.player.abs.Mpd;
import com.sonyericsson.video.vu.subtitle.VUSubtitleDecoder;

import java.util.LinkedList;

/**
 * A class manage subtitle type info and SubtitleData objects
 */
public class SubtitleDataAdapter implements ISubtitleAdapter, IPlayer.OnSubtitleDataListener,
        SubtitleDecodeTask.OnDecodeCompleteListener {
    /**
     * Keeps at most five decoded items. The oldest by decode completion, not by start time, is
     * evicted first.
     */
    private static final int CACHE_SIZE = 5;

    /**
     * Every access synchronizes on this list itself.
     */
    private final LinkedList<SubtitleData> mSubtitleDataList = new LinkedList<SubtitleData>();

    private SubtitleTypes mType = SubtitleTypes.SUBTITLE_TYPE_UNKNOWN;

    private Mpd mMpd;

    private ISubtitleDecoder mDecoder = null;

    /**
     * Constructor
     * 
     * @param context the Context
     */
    public SubtitleDataAdapter(Context context) {
    }

    /**
     * Gets SubtitleData to display
     * 
     * @param position position which is waiting for subtitle to draw
     * @return subtitleData if the data according to the timing is available
     *         null if the data according to the timing is not available
     */
    @Override
    public SubtitleData getSubtitleData(int position) {
        SubtitleData ret = null;
        synchronized (mSubtitleDataList) {
            for (SubtitleData data : mSubtitleDataList) {
                // The end is exclusive: start 1000 with duration 2000 covers 1000..2999. When
                // items overlap, the first one in insertion order wins.
                if (position >= data.getStartTime()
                    && position < data.getStartTime() + data.getDuration()) {
                    ret = data;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Clear SubtitleData
     */
    @Override
    public void clear() {
        synchronized (mSubtitleDataList) {
            mSubtitleDataList.clear();
        }
    }

    /**
     * Get SubtitleData Type
     * 
     * @return Subtitle Data Type
     */
    @Override
    public SubtitleData.Type getDataType() {
        SubtitleData.Type ret;
        // Every type other than TTML, including unknown, reports SUBTITLE_IMAGE.
        if (mType == SubtitleTypes.SUBTITLE_TYPE_TTML) {
            ret = SubtitleData.Type.TIMED_TEXT;
        } else {
            ret = SubtitleData.Type.SUBTITLE_IMAGE;
        }
        return ret;
    }

    /**
     * Return whether the current subtitle is closed caption or not
     * 
     * @param position get the position which is waiting for subtitle to draw
     * @return whether the current subtitle at the position is closed caption
     */
    @Override
    public boolean isClosedCaptionSubtitle(int position) {
        return false;
    }

    /**
     * Set Mpd object
     * 
     * @param mpd Mpd object
     */
    public void setMpd(Mpd mpd) {
        mMpd = mpd;
    }

    /**
     * Set the format of this subtitle
     * 
     * @param mimeType MIME type
     */
    public void setType(String mimeType) {
        SubtitleTypes newType;
        // mimeType must be non-null, because equals is called on it. It is compared with the
        // enum's toString value.
        if (mimeType.equals(SubtitleTypes.SUBTITLE_TYPE_GRAP_TEXT.toString())) {
            newType = SubtitleTypes.SUBTITLE_TYPE_GRAP_TEXT;
        } else if (mimeType.equals(SubtitleTypes.SUBTITLE_TYPE_TTML.toString())) {
            newType = SubtitleTypes.SUBTITLE_TYPE_TTML;
        } else {
            Logger.e("Unknown subtitle format : " + mimeType);
            newType = SubtitleTypes.SUBTITLE_TYPE_UNKNOWN;
        }
        // The decoder is recreated only when the type changes. An unknown type sets it to null,
        // after which onSubtitleData ignores all data.
        if (mType != newType) {
            mType = newType;
            if (mType == SubtitleTypes.SUBTITLE_TYPE_GRAP_TEXT) {
                mDecoder = new VUSubtitleDecoder();
            } else if (mType == SubtitleTypes.SUBTITLE_TYPE_TTML) {
                mDecoder = new AbsSubtitleDataCreator();
            } else {
                mDecoder = null;
            }
        }
    }

    /**
     * Player callback delivering subtitle data.
     * 
     * @param mp the player that got the subtitle data from
     * @param data the subtitle data.
     */
    @Override
    public void onSubtitleData(IPlayer mp, com.sonyericsson.mediaproxy.player.SubtitleData data) {
        // Null or empty payloads, or having no decoder, are silently dropped.
        if (data != null && data.getData() != null && data.getData().length > 0
            && mDecoder != null) {
            long offsetTime = 0;
            if (mMpd != null) {
                // Converts microseconds to milliseconds.
                long startTime = data.getStartTimeUs() / 1000;
                // Start offset of the current period at the subtitle's start time
                offsetTime = mMpd.getCurrentPeriodStartOffset(startTime);
            }

            // Video size is read when the data arrives, not when decoding finishes.
            SubtitleDecodeTask task = new SubtitleDecodeTask(data, mp.getVideoWidth(),
                    mp.getVideoHeight(), offsetTime, mDecoder, this);
            task.execute();
        }
    }

    /**
     * Callback method of SubtitleDecodeTask
     * 
     * @param data Decoded SubtitleData
     */
    @Override
    public void onDecodeComplete(SubtitleData data) {
        // A null result is logged and not cached.
        if (data == null) {
            Logger.e("decoded data is null!");
        } else {
            synchronized (mSubtitleDataList) {
                mSubtitleDataList.add(data);
                while (mSubtitleDataList.size() > CACHE_SIZE) {
                    // remove() takes the head, which is the oldest entry.
                    mSubtitleDataList.remove();
                }
            }
        }
    }
}
