package com.sonyericsson.mediaproxy.player;

import android.text.TextUtils;

/**
 * Class containing information about available tracks for the player.
 */
public class TrackInfo {

    /**
     * Unknown track type.
     */
    public static final int TRACK_TYPE_UNKNOWN = 0;

    /**
     * Video track type.
     */
    public static final int TRACK_TYPE_VIDEO = 1;

    /**
     * Audio track type.
     */
    public static final int TRACK_TYPE_AUDIO = 2;

    /**
     * Timed text track type.
     */
    public static final int TRACK_TYPE_TIMEDTEXT = 3;

    /**
     * Subtitle type.
     */
    public static final int TRACK_TYPE_SUBTITLE = 4;

    public static final String SUBTITLE_TYPE_UNKNOWN = "unknown";

    /**
     * Shared zero-length array. It has no elements, so sharing it cannot expose changes.
     */
    public static final TrackInfo[] EMPTY_ARRAY = new TrackInfo[] {};

    private final int mTrackType;

    private final String mLanguage;

    private final String mMimeType;

    /**
     * Create a new TrackInfo.
     *
     * @param trackType type of the track
     * @param language language of the track
     * @param mimeType mimeType of the track (required for subtitle tracks)
     */
    public TrackInfo(int trackType, String language, String mimeType) {
        // Audio, subtitle and timed text tracks need a language. Video and unknown tracks may have
        // none. TextUtils.isEmpty rejects both null and "", despite the message mentioning only
        // null.
        if (((trackType == TrackInfo.TRACK_TYPE_AUDIO)
                || (trackType == TrackInfo.TRACK_TYPE_SUBTITLE)
                || (trackType == TrackInfo.TRACK_TYPE_TIMEDTEXT))
                && TextUtils.isEmpty(language)) {
            throw new IllegalArgumentException("language is not allowed to be null!");
        }

        // Only subtitle tracks require a mime type. Timed text tracks may have none.
        if ((trackType == TrackInfo.TRACK_TYPE_SUBTITLE) && TextUtils.isEmpty(mimeType)) {
            throw new IllegalArgumentException("mimeType is not allowed to be null!");
        }

        mTrackType = trackType;
        // Normalised to terminology form, so "ger" becomes "deu". A null language, allowed for
        // video tracks, stays null.
        mLanguage = ISO639Converter.get2TFrom2B(language);
        mMimeType = mimeType;
    }

    /**
     * Returns the track type.
     *
     * @return the track type.
     */
    public int getTrackType() {
        return mTrackType;
    }

    /**
     * Returns the language of the track, as an ISO 639-2/T code where a conversion exists.
     *
     * @return the language of the track.
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Returns the mime type of the track. Always set for subtitle tracks.
     *
     * @return the mime type of the track.
     */
    public String getMimeType() {
        return mMimeType;
    }

}
