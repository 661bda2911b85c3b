package com.sonyericsson.mediaproxy.player.common;

import android.media.MediaPlayer;
import android.util.Log;

import com.sonyericsson.mediaproxy.player.IPlayer;

import java.util.Locale;
import java.util.MissingResourceException;

public final class TrackSelectionUtil {
    public static final String STR_OFF_SETTING = "OFF";

    private TrackSelectionUtil() {
    }

    /**
     * Timed text and subtitle tracks both map to Subtitle; video and any other type give Unknown.
     */
    public static IPlayer.StreamType getStreamType(int androidTrackType) {
        IPlayer.StreamType streamType = IPlayer.StreamType.Unknown;

        switch (androidTrackType) {
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                streamType = IPlayer.StreamType.Audio;
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                streamType = IPlayer.StreamType.Subtitle;
                break;
            default:
        }
        return streamType;
    }

    /**
     * Find the index of a track based on an ISO language string.
     * @param languages The ISO language strings for the tracks
     * @param isoLanguage The requested ISO language string or STR_OFF_SETTING.
     * @return index of the matching track, Constants.INDEX_OF_STREAM_OFF if off or 0 as default value
     */
    public static int findTrackIndex(String[] languages, String isoLanguage) {
        // Checked first, so "OFF" means off even if a track is tagged with that string. All
        // matches are case-sensitive.
        if (STR_OFF_SETTING.equals(isoLanguage)) {
            return Constants.INDEX_OF_STREAM_OFF;
        }
        // A null request skips straight to the locale match; languages and its entries must be
        // non-null. An empty array still yields 0.
        if (isoLanguage != null) {
            for (int i = 0; i < languages.length; i++) {
                if (languages[i].equals(isoLanguage)) {
                    return i;
                }
            }
        }

        String localeIsoLanguage;
        try {
            // Three-letter codes, e.g. "eng" for English, so track languages must use that form to
            // match the locale.
            localeIsoLanguage = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            Log.w(Constants.LOG_TAG, "Cannot get getISO3Language()");
            return 0;
        }

        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(localeIsoLanguage)) {
                return i;
            }
        }

        // With no match, the first track is chosen by default.
        return 0;
    }

}
