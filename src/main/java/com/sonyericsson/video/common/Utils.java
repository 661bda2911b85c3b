package com.sonyericsson.video.common;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.net.Uri;

import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;

/**
 * Utility class for the Video application.
 */
@SuppressWarnings("deprecation")
public final class Utils {

    /**
     * Used to launch internally from browser activity.
     */
    public static final String INTERNAL_LAUNCH = "internal_launch";

    /**
     * Defines the Package name of the video application.
     */
    public static final String VIDEO_PACKAGE_NAME = "com.sonyericsson.video";

    /**
     * Defines the class name of the browser activity.
     */
    public static final String BROWSER_CLASS_NAME = "com.sonyericsson.video.browser.BrowserActivity";

    /**
     * Defines the class name of the video player activity.
     */
    public static final String VIDEO_CLASS_NAME = "com.sonyericsson.video.player.PlayerActivity";

    private static final String TYPE_VIDEO_WILD = "video/*";

    private Utils() {
    }

    /**
     * Formats the duration to a string on the HH:MM:SS format.
     *
     * @param duration the duration in seconds.
     * @param isDisableHours The hour can be exclude or not.
     * @return The HH:MM:SS representation of the duration.
     */
    public static String formatDuration(int duration, boolean isDisableHours) {
        // Negative durations are shown as zero.
        int durationSecond = duration > 0 ? duration : 0;
        // XXX: Handle above 100 hours
        if (durationSecond >= 100 * 60 * 60) {
            // Durations of 100 hours (360000 s) or more are shown as zero, so the hour field never
            // needs more than two digits.
            durationSecond = 0;
        }
        // Example: 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
        int hours = durationSecond / 3600;
        int minutes = (durationSecond / 60) % 60;
        int seconds = durationSecond % 60;

        // Hours are dropped only when they are zero. 3725 s keeps the three-field form even with
        // isDisableHours set.
        if (isDisableHours && hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        }

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Time format.
     * 0-1 hour: mm:ss (0 - 59min 59sec)
     * 1-: h:mm:ss (1hour 0min 0sec - )
     * @param timeMillis time in millionseconds
     * @return true i less than 0-1 hour time format
     */
    public static boolean isLessThanOneHour(long timeMillis) {
        // Integer division truncates, so 3,599,999 ms gives 0 and counts as under an hour, while
        // 3,600,000 ms does not. Negative times also count as under an hour.
        int hh = (int) (timeMillis / 60 / 60 / 1000);
        return hh <= 0;
    }

    /**
     * @param duration the time elapse in millionseconds.
     * @return localized elapsed time.
     */
    public static String getDurationAsDays(long duration) {
        // Truncates toward zero, so 90,000,000 ms gives 1 day. Negative input gives "0".
        int days = duration < 0 ? 0 : (int) (duration / (1000 * 60 * 60 * 24));
        return getLocalizedNumber(days);
    }

    /**
     * @param duration the time elapse in millionseconds.
     * @return localized elapsed time.
     */
    public static String getDurationAsHours(long duration) {
        int hours = duration < 0 ? 0 : (int) (duration / (1000 * 60 * 60));
        return getLocalizedNumber(hours);
    }

    /**
     * @param duration the time elapse in millionseconds.
     * @return localized elapsed time.
     */
    public static String getDurationAsMinutes(long duration) {
        int minutes = duration < 0 ? 0 : (int) (duration / (1000 * 60));
        return getLocalizedNumber(minutes);
    }

    /**
     * @param duration the time elapse in millionseconds.
     * @return localized elapsed time.
     */
    public static String getDurationAsSeconds(long duration) {
        int seconds = duration < 0 ? 0 : (int) (duration / 1000);
        return getLocalizedNumber(seconds);
    }

    /**
     * @param number
     * @return localized number
     */
    public static String getLocalizedNumber(int number) {
        // Formats with the default locale, so the digits follow that locale.
        return String.format("%d", number);
    }

    /**
     * @param context the Context to use for file operations.
     * @return the path to the users External directory on the device.
     */
    public static String getExternalFilesDir(Context context) {
        File extFilesDir = context.getExternalFilesDir(null);
        // Returns null when the platform reports no external files directory.
        return extFilesDir != null ? extFilesDir.getAbsolutePath() : null;
    }

    /**
     * Enable/disable activate effect.
     * @param context application context.
     * @param audioSessionId audio session id.
     * @param enable if it is true, enable effect.
     */
    public static void enableSoundEnhancement(Context context, int audioSessionId,
            boolean enable) {
        // The audio effect control panel learns of this package and session only through this
        // broadcast. A session opened with enable set is closed by a later call with the same
        // session id.
        Intent intent = new Intent();
        if (enable) {
            intent.setAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        } else {
            intent.setAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        }
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, VIDEO_PACKAGE_NAME);
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MOVIE);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        context.sendBroadcast(intent);
    }

    /**
     * @param context the context.
     * @param uri uri to check.
     * @param mimeType MIME type of the content.
     * @return true, when screen capture can be taken with specified Uri.
     */
    public static boolean isScreenCaptureAllowed(Context context, Uri uri, String mimeType) {
        // DRM is checked first, so protected content is refused whatever its scheme or path.
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context, Uri should not be null.");
        }
        if (DrmChecker.isDrmContent(context, uri)) {
            return false;
        }
        // A uri without a path skips the remaining checks and is allowed.
        if (uri.getPath() != null) {
            if (VideoTypeChecker.isOdekakeContent(uri)) {
                return false;
            }
            if ("content".equals(uri.getScheme())) {
                if (mimeType == null || TYPE_VIDEO_WILD.equals(mimeType)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param metadata MetaData of the content.
     * @return True if the content is background playable, otherwise false.
     */
    public static boolean isBackgroundPlayable(VideoMetadata metadata) {
        if (metadata == null) {
            throw new IllegalArgumentException("Arguments should not be null.");
        }
        // Background play needs a uri and excludes VU and ABS content. DRM content is allowed only
        // when it is Odekake content. Before Lollipop, DTCP-IP and Odekake content are also
        // excluded.
        Uri uri = metadata.getUri();
        return uri != null && (!VUUtils.isVUContent(uri, metadata.getMimeType()))
                && !AbsUtils.isAbsContent(uri)
                && (VideoTypeChecker.isOdekakeContent(uri) || !metadata.isDrmContent())
                && (DeviceProperty.isLollipopOrLater()
                        || (!VideoTypeChecker.isDtcpIpContent(metadata.getMimeType())
                                && !VideoTypeChecker.isOdekakeContent(uri)));
    }
}
