/*
 * Holds the description of one adaptation set of an ABS period as a video, audio or subtitle
 * track. Each of the three static factories fixes the content type and which arguments apply,
 * passing null for the rest, and all of them go through one private constructor. Lists are copied
 * on the way in and on the way out, and a null list is stored as an empty one, so the held lists
 * can't be changed from outside and their getters never return null.
 */
package com.sonyericsson.video.player.abs;

import java.util.ArrayList;
import java.util.List;

/**
 * track info for ABS content
 */
public final class AbsTrackInfo {
    /**
     * Video.
     */
    public static final String VIDEO = "VIDEO";
    /**
     * Audio.
     */
    public static final String AUDIO = "AUDIO";
    /**
     * Subtitle.
     */
    public static final String SUBTITLE = "SUBTITLE";

    private final String mPeriodId;
    private final long mDuration;
    private final String mAdaptationSetId;
    /**
     * Filled only for video tracks; empty for audio and subtitle tracks.
     */
    private final List<RepresentationInfo> mRepresentationList;
    /**
     * Role and accessibility values are filled only for audio and subtitle tracks; both lists are
     * empty for video.
     */
    private final List<String> mRoleValueList;
    private final List<String> mAccessibilityValueList;
    private final String mLang;
    /**
     * Null for video and subtitle tracks, since only newInstanceForAudio passes a value.
     */
    private final String mAudioChannelConfigurationValue;
    /**
     * One of VIDEO, AUDIO or SUBTITLE, set by whichever factory built the instance.
     */
    private final String mContentType;
    private final int mAdaptationSetIndex;

    public static AbsTrackInfo newInstanceForVideo(String periodId, long duration,
            String adaptationSetId, List<RepresentationInfo> info,
            int adaptationSetIndex) {
        // Only the representation list is checked; periodId and adaptationSetId may be null.
        if (info == null) {
            throw new IllegalArgumentException("info cannot be null!");
        }
        return new AbsTrackInfo(periodId, duration, adaptationSetId, info,
                null, null, null, null, VIDEO, adaptationSetIndex);
    }

    public static AbsTrackInfo newInstanceForAudio(String periodId, long duration,
            String adaptationSetId, List<String> roleValueArray,
            List<String> accessibilityValueArray, String lang, String audioChValue,
            int adaptationSetIndex) {
        // Both lists are required here, though they may be empty, while lang and audioChValue may
        // be null.
        if (roleValueArray == null || accessibilityValueArray == null) {
            throw new IllegalArgumentException("input arrays cannot be null!");
        }
        return new AbsTrackInfo(periodId, duration, adaptationSetId, null, roleValueArray,
                accessibilityValueArray, lang, audioChValue, AUDIO, adaptationSetIndex);
    }

    /**
     * Same checks as the audio factory, but no audio channel value is stored.
     */
    public static AbsTrackInfo newInstanceForSubtitle(String periodId, long duration,
            String adaptationSetId, List<String> roleValueArray,
            List<String> accessibilityValueArray, String lang, int adaptationSetIndex) {
        if (roleValueArray == null || accessibilityValueArray == null) {
            throw new IllegalArgumentException("input arrays cannot be null!");
        }
        return new AbsTrackInfo(periodId, duration, adaptationSetId, null, roleValueArray,
                accessibilityValueArray, lang, null, SUBTITLE, adaptationSetIndex);
    }

    /**
     * Private so that the content type always matches the set of fields a factory fills in.
     */
    private AbsTrackInfo(String periodId, long duration,
            String adaptationSetId,
            List<RepresentationInfo> representationList,
            List<String> roleValueArray, List<String> accessibilityValueArray,
            String lang, String audioChValue,
            String contentType, int adaptationSetIndex) {
        mPeriodId = periodId;
        mDuration = duration;
        mAdaptationSetId = adaptationSetId;
        if (representationList != null) {
            // copy all elements, not reference.
            mRepresentationList = new ArrayList<RepresentationInfo>(representationList);
        } else {
            // A null list becomes empty rather than null, so getRepresentation returns an empty
            // copy for audio and subtitle tracks.
            mRepresentationList = new ArrayList<RepresentationInfo>();
        }
        if (roleValueArray != null) {
            // copy all elements, not reference.
            mRoleValueList = new ArrayList<String>(roleValueArray);
        } else {
            mRoleValueList = new ArrayList<String>();
        }
        if (accessibilityValueArray != null) {
            // copy all elements, not reference.
            mAccessibilityValueList = new ArrayList<String>(accessibilityValueArray);
        } else {
            mAccessibilityValueList = new ArrayList<String>();
        }
        mLang = lang;
        mAudioChannelConfigurationValue = audioChValue;
        mContentType = contentType;
        mAdaptationSetIndex = adaptationSetIndex;
    }

    /**
     * Returns Period id.
     *
     * @return period id.
     */
    public String getPeriodId() {
        return mPeriodId;
    }

    /**
     * Returns duration.
     *
     * @return duration.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Returns Adaptation Set id.
     *
     * @return adaptation set id.
     */
    public String getAdaptationSetId() {
        return mAdaptationSetId;
    }

    /**
     * Returns RepresentationInfo
     *
     * @return Representation list.
     */
    public List<RepresentationInfo> getRepresentation() {
        // copy all elements, not reference.
        return new ArrayList<RepresentationInfo>(mRepresentationList);
    }

    /**
     * Returns role value.
     *
     * @return role value list.
     */
    public List<String> getRoleValue() {
        // copy all elements, not reference.
        return new ArrayList<String>(mRoleValueList);
    }

    /**
     * Returns accessibility value.
     *
     * @return accessibility value list.
     */
    public List<String> getAccessibilityValue() {
        // copy all elements, not reference.
        return new ArrayList<String>(mAccessibilityValueList);
    }

    /**
     * Returns lang.
     *
     * @return lang value.
     */
    public String getLang() {
        // Always null for video tracks; for other kinds it is whatever the factory received,
        // possibly null.
        return mLang;
    }

    /**
     * Returns audio channel configration value.
     *
     * @return audio channel configration.
     */
    public String getAudioChannelConfigurationValue() {
        // Non-null only for audio tracks built with a non-null channel value.
        return mAudioChannelConfigurationValue;
    }

    /**
     * Returns content type.
     *
     * @return content type.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * Returns adaptation set index.
     *
     * @return index of adaptation set.
     */
    public int getAdaptationSetIndex() {
        return mAdaptationSetIndex;
    }
}
