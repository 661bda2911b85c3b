package com.sonyericsson.video.player.abs;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains track selecting infos.
 */
public final class TrackSelectingInfo {

    /**
     * Indicates the AdaptationSet is not selected.<br>
     */
    public static final String ADAPT_ID_NONE = "";

    /**
     * Selections are kept per stream type in maps keyed by period id, so each period holds at most
     * one selection per type.
     */
    private final Map<String, Period> mAudioPeriods = new HashMap<String, Period>();

    private final Map<String, Period> mSubtitlePeriods = new HashMap<String, Period>();

    private final Map<String, Period> mVideoPeriods = new HashMap<String, Period>();

    /**
     * Sets Period infos of current Period.
     *
     * @param selectData select data of audio.
     */
    void setAudio(Period selectData) {
        if (selectData == null) {
            throw new IllegalArgumentException("selectData should not be null.");
        }
        // A later call for the same period id replaces the earlier selection.
        mAudioPeriods.put(selectData.getId(), selectData);
    }

    /**
     * Gets Period infos of current Period.
     *
     * @param periodid The current period id
     * @return select data of audio.
     */
    Period getAudio(String periodid) {
        if (periodid == null) {
            throw new IllegalArgumentException("periodid should not be null.");
        }

        // A period with nothing stored gets a new placeholder carrying ADAPT_ID_NONE. The
        // placeholder is not stored, so isSelectAudio stays false for that id.
        Period period = mAudioPeriods.get(periodid);
        if (period == null) {
            period = new Period(periodid, ADAPT_ID_NONE);
        }
        return period;
    }

    /**
     * Return true if track of AdaptationSet is selected.
     *
     * @param periodid The current period id
     * @return True if selected, false otherwise.
     */
    boolean isSelectAudio(String periodid) {
        if (periodid == null) {
            throw new IllegalArgumentException("periodid should not be null.");
        }

        boolean result = false;
        // False when setAudio never stored a Period for this id. The placeholder returned by
        // getAudio does not count.
        Period p = mAudioPeriods.get(periodid);
        if (p != null && p.getAdaptationSetId() != null) {
            result = true;
        }
        return result;
    }

    /**
     * Sets Period infos of current Period.
     *
     * @param selectData select data of subtitle.
     */
    void setSubtitle(Period selectData) {
        if (selectData == null) {
            throw new IllegalArgumentException("selectData should not be null.");
        }
        mSubtitlePeriods.put(selectData.getId(), selectData);
    }

    /**
     * Gets Period infos of current Period.
     *
     * @param periodid The current period id
     * @return select data of subtitle.
     */
    Period getSubtitle(String periodid) {
        if (periodid == null) {
            throw new IllegalArgumentException("periodid should not be null.");
        }

        // Same fallback as getAudio. The placeholder is not stored.
        Period period = mSubtitlePeriods.get(periodid);
        if (period == null) {
            period = new Period(periodid, ADAPT_ID_NONE);
        }
        return period;
    }

    /**
     * Return true if track of AdaptationSet is selected.
     *
     * @param periodid The current period id
     * @return True if selected, false otherwise.
     */
    boolean isSelectSubtitle(String periodid) {
        if (periodid == null) {
            throw new IllegalArgumentException("periodid should not be null.");
        }

        boolean result = false;
        // False when setSubtitle never stored a Period for this id.
        Period p = mSubtitlePeriods.get(periodid);
        if (p != null && p.getAdaptationSetId() != null) {
            result = true;
        }
        return result;
    }

    /**
     * Sets Period infos of current Period.
     *
     * @param selectData select data of video.
     */
    void setVideo(Period selectData) {
        // A null argument ends in a NullPointerException from getId, not an
        // IllegalArgumentException as in setAudio and setSubtitle.
        mVideoPeriods.put(selectData.getId(), selectData);
    }

    /**
     * Gets Period infos of current Period.
     *
     * @param periodid The current period id
     * @return select data of video.
     */
    Period getVideo(String periodid) {
        if (periodid == null) {
            throw new IllegalArgumentException("periodid should not be null.");
        }

        // Same fallback as getAudio. The placeholder is not stored.
        Period p = mVideoPeriods.get(periodid);
        if (p == null) {
            p = new Period(periodid, ADAPT_ID_NONE);
        }
        return p;
    }

    /**
     * Return true if track of AdaptationSet is selected.
     *
     * @param periodid The current period id
     * @return True if selected, false otherwise.
     */
    boolean isSelectVideo(String periodid) {
        if (periodid == null) {
            throw new IllegalArgumentException("periodid should not be null.");
        }

        boolean result = false;
        // False when setVideo never stored a Period for this id.
        Period p = mVideoPeriods.get(periodid);
        if (p != null && p.getAdaptationSetId() != null) {
            result = true;
        }
        return result;
    }

    /**
     * Provides the Period information.
     */
    public static class Period {
        /**
         * @see #getId()
         */
        private final String mId;
        /**
         * @see #getAdaptationSetId()
         */
        private final String mAdaptationSetId;

        /**
         * Constructor.
         *
         * @param periodid period id, should not be null.
         * @param adaptId adapt id, should not be null.
         */
        public Period(String periodid, String adaptId) {
            // Both ids are required. An adaptation set that is not selected is written as
            // ADAPT_ID_NONE, never as null.
            if (periodid == null || adaptId == null) {
                throw new IllegalArgumentException("input parameter should not be null.");
            }
            mId = periodid;
            mAdaptationSetId = adaptId;
        }

        /**
         * Accessor to period id.
         *
         * @return period id.
         */
        public String getId() {
            return mId;
        }

        /**
         * Accessor to adaptation id.
         *
         * @return adapt id.
         */
        public String getAdaptationSetId() {
            return mAdaptationSetId;
        }
    }
}
