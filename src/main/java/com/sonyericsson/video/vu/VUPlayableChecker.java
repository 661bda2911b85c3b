package com.sonyericsson.video.vu;

import android.content.Context;

/**
 * VUPlayableChecker utility.
 */
public class VUPlayableChecker {

    /**
     * Static utility; both operations delegate to VUPlayableCheckerImpl.
     */
    private VUPlayableChecker() {

    }

    /**
     * Check playback content type.
     */
    public enum Type {
        /** Trailer, Preview of VOD.*/
        PREVIEW,
        /** ABS streaming.*/
        ABS_STREAMING,
        /** MBB Download.*/
        DOWNLOAD
    }

    /**
     * The result of NetworkPlaybackable check.
     */
    public enum Result {
        /** Playback allowed. */
        PlaybackOK(0),

        /** Restricted WiFi only, but WiFi is not connected.  */
        RestrictedWiFiAndUnconnected(1),

        /** Unrestricted WiFi only, but WiFi is not connected.  */
        UnrestrictedWiFiAndUnconnected(2),

        /** No network. */
        NetworkUnavailable(3);

        /**
         * Codes 0 to 3 are distinct, which fromCode relies on to map back.
         */
        private int mCode;
        Result(int code) { mCode = code; }

        /**
         * Get code.
         * @return code.
         */
        public int code() { return mCode; }

        /**
         * Create Result from Code.
         *
         * @param code Result code.
         * @return Result
         */
        public static Result fromCode(int code) {
            // Unknown codes fall back to PlaybackOK, e.g. fromCode(7) returns PlaybackOK rather
            // than failing.
            Result ret = PlaybackOK;

            for (Result r : values()) {
                if (code == r.code()) {
                    ret = r;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Can Playback or not.
     *
     * @param type Type of playback.
     * @param context context.
     * @return Playback Result.
     */
    public static Result canPlayback(Type type, Context context) {
        // Throws IllegalArgumentException if type or context is null.
        return VUPlayableCheckerImpl.canPlayback(type, context);
    }

    /**
     * Get User preview restricted to Wifi setting.
     *
     * @param context context.
     * @return true: Set, false: Not set.
     */
    public static boolean getUserPreviewRestrictedToWifi(Context context) {
        return VUPlayableCheckerImpl.getUserPreviewRestrictedToWifi(context);
    }
}
