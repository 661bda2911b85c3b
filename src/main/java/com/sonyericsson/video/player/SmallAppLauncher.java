package com.sonyericsson.video.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provides Small app launching things.
 */
final class SmallAppLauncher {

    /**
     * Small app start intent action.
     */
    private static final String ACTION_START_SMALL_APP =
            "com.velnenor.androidapp.smallmovies.PLAY_VIDEO";

    /**
     * Used both for the install check and to make the launch intent explicit.
     */
    private static final String SMALL_APP_PKG_NAME = "com.velnenor.androidapp.smallmovies";

    /**
     * Prefix match: "video/mp4" passes and "audio/mpeg" does not. The match is case-sensitive.
     */
    private static final String VIDEO_MIME_TYPE = "video/";

    private static final String SMALL_APP_EXTRA_EXTRA_TITLE =
            "com.velnenor.androidapp.smallmovies.EXTRA_TITLE";

    private static final String SMALL_APP_EXTRA_START_POSITION =
            "com.velnenor.androidapp.smallmovies.START_POSITION";

    private static final String SMALL_APP_EXTRA_AUTO_START_PLAYING =
            "com.velnenor.androidapp.smallmovies.AUTO_START_PLAYING";

    private SmallAppLauncher() {
        // To make the class non-instantiable
    }

    /**
     * Check the availability of Small app.
     *
     * @param context the Context.
     * @return true if Small app is available, otherwise false.
     */
    static boolean isSmallAppAvailable(final Context context) {
        boolean ret = false;
        if (context != null) {
            try {
                // A null context or NameNotFoundException (not installed) yields false.
                final ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(SMALL_APP_PKG_NAME, 0);
                if (info != null) {
                    ret = true;
                }
            } catch (final PackageManager.NameNotFoundException nnfe) {
                // Small app is not installed.
            }
        }
        return ret;
    }

    /**
     * Check whether the specified type of content is playable by
     * Small app or not.
     * Small app only supports to play a video content.
     *
     * @param uri the URI of the target content.
     * @param mimeType the MIME type of the target content.
     * @return true if the content is playable Small app, false otherwise.
     */
    static boolean isPlayableContent(final Uri uri, final String mimeType) {
        // A null URI, or a null or empty MIME type, is not playable.
        return uri != null
                && !TextUtils.isEmpty(mimeType)
                && mimeType.startsWith(VIDEO_MIME_TYPE);
    }

    /**
     * Launch Small app with specified resume information.
     *
     * @param context the Context.
     * @param resumePos the start position.
     * @param uri the URI of the video content.
     * @param mimeType the MIME type.
     * @param title the title of the video content.
     * @param isPlaying true to start playing automatically.
     */
    static void launchSmallApp(final Context context,
            final int resumePos,
            final Uri uri,
            final String mimeType,
            final String title,
            final boolean isPlaying) {
        // Sent to a service, not an activity. No availability or playability check is made here.
        final Intent intent = new Intent(ACTION_START_SMALL_APP);
        intent.setPackage(SMALL_APP_PKG_NAME);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra(SMALL_APP_EXTRA_START_POSITION,
                resumePos);
        intent.putExtra(SMALL_APP_EXTRA_EXTRA_TITLE,
                title);
        intent.putExtra(SMALL_APP_EXTRA_AUTO_START_PLAYING,
                isPlaying);

        context.startService(intent);
        // After the service start, the home screen is brought to the front.
        backToHome(context);
    }

    /**
     * Takes user to home screen.
     *
     * @param context the Context
     */
    private static void backToHome(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }
}
