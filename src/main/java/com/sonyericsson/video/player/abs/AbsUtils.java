package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.common.Customization;

/**
 * Utility class for ABS.
 */
public class AbsUtils {
    /**
     * scheme of ABS content
     */
    public static final String SCHEME_ABS = "abs";

    /**
     * scheme separator
     */
    private static final String SCHEME_SEPARATOR = ":///";

    /**
     * key of first time playing extra.
     */
    public static final String ABS_FIRST_TIME_PLAYING = "first_playing";

    /**
     * key of play expire time extra.
     */
    public static final String ABS_FIRST_PLAY_EXPIRE_TIME = "expire_time";

    /**
     * value of ABS scheme
     */
    public static final String ABS_SCHEME = "vuabs";

    /**
     * value of ABS SECURE scheme
     */
    public static final String ABSS_SCHEME = "vuabss";


    /**
     * Returns whether the uri is abs movie.
     *
     * @param uri the uri to check.
     * @return true if the uri is ABS content, otherwise false.
     */
    public static boolean isAbsContent(Uri uri) {
        boolean isAbsContent = false;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                // Scheme matching is case-sensitive and accepts "abs", "vuabs" and "vuabss". A URI
                // with no last path segment is rejected.
                if (scheme.equals(SCHEME_ABS) || scheme.equals(ABS_SCHEME)
                        || scheme.equals(ABSS_SCHEME)) {
                    String id = uri.getLastPathSegment();
                    if (id != null) {
                        isAbsContent = true;
                    }
                }
            }
        }
        return isAbsContent;
    }

    /**
     * Create Uri.
     *
     * @param contentId to create URI.
     */
    public static Uri createUri(String contentId) {
        String id = SCHEME_ABS + SCHEME_SEPARATOR + contentId;
        return Uri.parse(id);
    }

    /**
     * Gets content id.
     *
     * @param uri to obtain content id from.
     * @return content id.
     */
    public static String getContentId(Uri uri) {
        String id = null;
        if (uri != null && SCHEME_ABS.equals(uri.getScheme())) {
            String header = SCHEME_ABS + SCHEME_SEPARATOR;
            String uriString = uri.toString();
            if (uriString.startsWith(header)) {
                id = uriString.substring(header.length(), uriString.length());
            }
        }
        return id;
    }

    /**
     * Is error from VU.
     *
     * @param info
     *            of ABS error.
     * @return true if the info holds one of the ABS playback errors, otherwise false.
     */
    public static boolean isAbsPlaybackError(Bundle info) {
        if (info == null) {
            throw new IllegalArgumentException("info must not be null");
        }
        // The MIN_VALUE default means a missing key matches none of the listed codes.
        int error = info.getInt("abs_error", Integer.MIN_VALUE);
        return (error == -1091)
                || (error == -1092)
                || (error == -1094)
                || (error == -1095)
                || (error == -1093);
    }

    /**
     * Can get Metrics.
     *
     * @param context
     *            to Metrics.
     * @return true if Metrics can be get, otherwise false.
     */
    public static boolean canGetMetrics(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("info must not be null");
        }

        boolean result = Customization.vuEnableStreamingMetrix(context);

        return result;
    }

    /**
     * Returns a mpd file url from uri.
     * If Uri is a vuabs scheme or vuabss scheme, replace the scheme.
     *
     * @param uri the data source of playback.
     * @return returns mpd file url.
     */
    public static String getMpdUrl(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        String url = uri.toString();
        if (url.startsWith(ABS_SCHEME)) {
            url = url.replaceFirst(ABS_SCHEME, "http");
        } else if (url.startsWith(ABSS_SCHEME)) {
            url = url.replaceFirst(ABSS_SCHEME, "https");
        }
        return url;
    }
}
