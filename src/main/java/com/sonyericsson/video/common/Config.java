package com.sonyericsson.video.common;

import android.os.Build;

/**
 * Configuration values of the application.
 */
public final class Config {
    /** Debug mode. To reduce debug message in release, default is false. */
    public static final boolean DEBUG = false;

    /** Extended Debug mode. Default is false. */
    public static final boolean DEBUG_EXTENDED = false;

    /** Type of enable StrictMode. Default is false */
    public static final boolean STRICTMODE = false;

    /** Type of enable KEEP_SCREEN_ON. Default is true */
    public static final boolean KEEP_SCREEN_ON = true;

    /** Type of enable SetMute. Default is false */
    public static final boolean SET_MUTE = false;

    /** Type of enable Register_Receivers. Default is true */
    public static final boolean REGISTER_RECEIVERS = true;

    /** Setup of sample rate to 100%. */
    public static final boolean GA_SAMPLE_RATE_100 = false;

    /**
     * The String of Grace Note debugging User id.
     */
    public static final String GRACENOTE_DEBUG_USERID = "GRACENOTE_DEBUG_USER_ID";

    /** Default constraint for "from start". */
    public static final int CONSTRAINT_FROM_START = 0;

    /** Default constraint for "from end". */
    public static final int CONSTRAINT_FROM_END = 0;

    /** Enable categorization after long touch on grid item of my stream. */
    public static final boolean ENABLE_CUSTOMIZED_CATEGORY = true;

    /**
     * Enable categorization after long touch on grid item of my stream in
     * landing page.
     */
    public static final boolean ENABLE_CUSTOMIZED_CATEGORY_IN_LANDING = true;

    /** Version info for log. */
    private static String sVersionName = "";

    /** Database version info for log. */
    private static int sDatabaseVersion = 0;

    /** Number of images to be shown as icons on categorized views.*/
    public static final int NUM_OF_IMAGE_OF_CATEGORY_VIEW = 4;

    /** Normal playback speed. */
    public static final float NORMAL_PLAY_SPEED = 1.0f;

    /** Default playback speed 1 for rewind. */
    public static final float REWIND_SPEED_1 = -10.0f;

    /** Default playback speed for fast forward. */
    public static final float FASTFORWARD_SPEED_1 = 10.0f;

    /** Return true if URI stream DTCP/IP is enabled for streaming video playback. */
    private static final boolean ENABLE_DTCP_IP_PLAYBACK = true;

    /** Trick-play(Pause state) of the first step */
    public static final float TRICK_PLAY_REWIND_SPEED_1 = -0.5f;

    /** Trick-play(Pause state) of the second step */
    public static final float TRICK_PLAY_REWIND_SPEED_2 = -10.0f;

    /** Trick-play(Pause state) of the first step */
    public static final float TRICK_PLAY_FASTFORWARD_SPEED_1 = 0.5f;

    /** Trick-play(Pause state) of the second step */
    public static final float TRICK_PLAY_FASTFORWARD_SPEED_2 = 10.0f;

    /** Return true if mini player is enabled for use in playback. */
    public static final boolean ENABLE_MINI_PLAYER = true;

    /**
     * Indicates if the call to the support DTV functionality shall be enabled
     * at application start or not.
     */
    private static final boolean ENABLE_DTV_FUNCTIONALITY = false;

    /** Return true if LocalStream VU is supposed to be used for VU playback. */
    private static final boolean ENABLE_VU_FUNCTIONALITY = true;

    /**
     * Return true if VU CSX is set to production server, otherwize use staging
     * server.
     */
    public static final boolean USE_CSX_PRODUCTION_SERVER = true;

    /**
     * Return true if show vu welcome banner.
     */
    public static final boolean ENABLE_VU_WELCOME_BANNER = false;

    /**
     * Return true if tap functionality in "Local" item in My Stream is
     * supported.
     */
    public static final boolean ENABLE_MY_STREAM_CATEGORY = true;

    /** Log tag to be used for downloading logs. */
    public static final String LOG_DOWNLOAD_TAG = "Provider_XML";

    /**
     * Return true is show and hide actionbar by scrolling feature is enabled.
     */
    private static final boolean ENABLE_SHOW_HIDE_ACTIONBAR_BY_SCROLLING = false;

    /**
     * Return true if Video implements IMinimumWidthEvent.
     */
    public static final boolean MULTIWINDOW_MINIMUM_SCREEN_SUPPORT = true;

    /**
     * Indicates if callback can be used for notifying window size change.
     */
    private static final boolean ENABLE_WINDOW_SIZE_CHANGE_NOTIFIER = false;

    /**
     * Indicates if blur bg on drawer feature shall be enabled or not.
     */
    private static boolean sIsEnableBlurBgOnDrawer = false;

    /**
     * Private constructor for config.
     */
    private Config() {
    }

    /**
     * Set version info for log only.
     *
     * @param versionName the version name.
     */
    public static void setVersionName(String versionName) {
        // versionName must not be null, because logVersionName calls isEmpty() on it.
        sVersionName = versionName;
    }

    /**
     * Set version of database info for log only.
     *
     * @param databaseVersion the database version name.
     */
    public static void setDatabaseVersion(int databaseVersion) {

        sDatabaseVersion = databaseVersion;

    }

    /**
     * Write db version name into log.
     */
    public static void logDatabaseVersion() {
        // Zero, the initial value, means the version was never set, and nothing is logged.
        if (sDatabaseVersion > 0) {
            Logger.i("databaseVersion (version " + sDatabaseVersion + ")");
        }

    }

    /**
     * Write version name into log.
     */
    public static void logVersionName() {
        // An empty name, the initial value, means the version was never set, and nothing is
        // logged.
        if (!sVersionName.isEmpty()) {
            Logger.i("logVersionName (version " + sVersionName + ")");
        }

    }

    /**
     * Indicates if blur bg drawer should be enable in Streaming Menu or not.
     *
     * @return true if enable, else false.
     */
    public static boolean isEnableBlurBgOnDrawer() {
        return sIsEnableBlurBgOnDrawer;
    }

    /**
     * Return true if DTCP/IP playback is enabled, otherwise false.
     *
     * @return true if DTCP/IP playback is enabled otherwise return false
     */
    public static boolean isEnableDtcpIpPlayback() {
        return ENABLE_DTCP_IP_PLAYBACK;
    }

    /**
     * Indicates if call to the support VU functionality shall enabled at
     * application start or not.
     *
     * @return True if VU is enabled and the platform is API level 21 or later.
     */
    public static boolean isEnableVuFunctionality() {
        // Both conditions must hold: the fixed flag, and a platform at API level 21 or later. On
        // older platforms this returns false even though the flag is true.
        return ENABLE_VU_FUNCTIONALITY && Build.VERSION.SDK_INT >= 21;
    }

    /**
     *
     * @return Returns app version name
     */
    public static String getAppVersion() {
        // Returns the empty string until setVersionName has been called.
        return sVersionName;
    }

    /**
     *
     * @return Returns Firmware display version from system device.
     */
    public static String getFirmwareVersion() {
        // This is read from the platform build on each call and is never cached.
        return Build.DISPLAY;
    }

    /**
     * Indicates if window size change notifier can be used or not.
     *
     * @return true if allowed, else false.
     */
    public static boolean isEnableWindowSizeChangeNotifier() {
        return ENABLE_WINDOW_SIZE_CHANGE_NOTIFIER;
    }
}
