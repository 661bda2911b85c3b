/*
 * Holds the shared values used across the app's screens and services: sentinels such as -1, time
 * and size units, preference and bundle keys, URI schemes, package and class names, and player
 * refresh intervals. The nested Intent class keeps the intent action and extra names, some built
 * by joining private prefixes. Neither class can be instantiated. Nearly every field is a
 * compile-time constant that the compiler copies into each caller, so a changed value reaches a
 * caller only when that caller is recompiled. The exceptions are the two arrays and the color
 * built by Color.rgb.
 */
package com.sonyericsson.video.common;

import android.graphics.Color;

/**
 * All constants that shared between multi-activities/classes
 */
public final class Constants {
    // Cannot instantiate
    private Constants() {
    }

    /**
     * General constants
     */
    public static final int UNUSED = 0;

    /**
     * Marks an int that holds no valid value. It is negative, so it stays apart from zero-based
     * indices and counts.
     */
    public static final int NOT_VALID = -1;

    /**
     * Booleans stored as ints: 1 here means true, and 0 in INT_BOOLEAN_FALSE means false. Readers
     * must compare against these exact values and not test for non-zero.
     */
    public static final int INT_BOOLEAN_TRUE = 1;

    public static final int INT_BOOLEAN_FALSE = 0;

    public static final long UNUSED_LONG = 0;

    /**
     * The long and float forms of the same -1 sentinel. -1 converts exactly to -1.0f, so equality
     * checks against NOT_VALID_FLOAT hold.
     */
    public static final long NOT_VALID_LONG = -1;

    public static final float NOT_VALID_FLOAT = -1;

    /**
     * Zero-length arrays have no elements to write, so every caller can share one instance instead
     * of allocating a new empty array.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * Unit factors: 1000 milliseconds per second here. ONE_MIN_IN_SEC (60) and ONE_HOUR_IN_SEC
     * (3600) count seconds, while ONE_MINUTE and the lines after it count milliseconds.
     */
    public static final int ONE_SEC_IN_MILLS = 1000;

    public static final int ONE_MIN_IN_SEC = 60;

    public static final int ONE_HOUR_IN_SEC = 3600;

    /**
     * In milliseconds, ONE_MINUTE is 60,000, ONE_HOUR is 3,600,000 and ONE_DAY is 86,400,000. All
     * stay below the int maximum of 2,147,483,647, but 25 * ONE_DAY in int arithmetic is
     * 2,160,000,000 and overflows, so multiples of a day need long math.
     */
    public static final int ONE_MINUTE = 60 * 1000; // 60s * 1000 msec

    public static final int ONE_HOUR = 60 * ONE_MINUTE; // 60m * one min

    public static final int ONE_DAY = 24 * ONE_HOUR; // 24h * one hour

    /**
     * Width and height bounds in pixels for standard definition: 854 by 480.
     */
    public static final int ABS_SD_WIDTH_MAX = 854;

    public static final int ABS_SD_HEIGHT_MAX = 480;

    /**
     * The 4K width window of 3200 to 4800 equals WIDTH_4K_BASE minus and plus WIDTH_TOLERANCE_4K
     * (4000 - 800 and 4000 + 800). The bounds are written as literals, though, so changing the
     * base or the tolerance does not move them.
     */
    public static final int MAX_WIDTH_4K = 4800;

    public static final int MIN_WIDTH_4K = 3200;

    private static final int WIDTH_TOLERANCE_4K = 800;

    private static final int WIDTH_4K_BASE = 4000;

    /**
     * A count of milliseconds held as a long. The L suffix is required, because without it the
     * literal exceeds the int range and does not compile.
     */
    public static final long GRACENOTE_TERMINATION_DATE_MILLIS = 1522540800000L;

    public static final int DEFAULT_CONTROLLERS_DELAY = 3000;

    /**
     * 30,000 ms is 30 seconds.
     */
    public static final long DEFAULT_TIMEOUT = 30000L; // in milliseconds

    /**
     * 1000 ms is one second.
     */
    public static final int LOADING_DISPLAY_DELAYED_TIME = 1000; // in milliseconds

    public static final int NO_DELAY = 0;

    /**
     * File system constants
     */
    public static final String VOLUME_NAME = "external"; // MediaStore.VOLUME_EXTERNAL
    // Internal storage location
    public static final String INT_SD_CARD_EXT = "/sdcard";
    // External storage location
    public static final String MNT_EXT = "/mnt";
    /**
     * These path prefixes have no trailing slash, so a child path needs its own separator, as in
     * INT_SD_CARD_EXT + "/name".
     */
    public static final String EXT_SD_CARD_EXT = "/ext_card";

    // Image panel width ratios
    public static final float IMAGE_PANEL_NORMAL_WIDTH_RATIO = 1.0f;
    /**
     * 16.0f makes this a float division, about 1.7778. Written as 16 / 9, integer division would
     * give 1, the same as the normal ratio.
     */
    public static final float IMAGE_PANEL_WIDE_WIDTH_RATIO = 16.0f / 9;
    /**
     * A ratio of zero gives the panel no width.
     */
    public static final float IMAGE_PANEL_HIDE_WIDTH_RATIO = 0.0f;

    /**
     * Message type constants
     */
    public static final int TIMESTAMP_AVAILABLE = 0;

    /**
     * Preference key constants
     */
    public static final String PREFS_KEY = "USER_PREFERENCES";

    /**
     * An HTML numeric character reference. It becomes the single mark only where the text is
     * parsed as HTML; shown as plain text, it stays as these seven characters.
     */
    public static final String RIGHT_TO_LEFT_MARK = "&#8207;";

    /**
     * Holds two space characters, not one.
     */
    public static final String SPACE = "  ";

    /**
     * A vertical bar with one space on each side, used to separate items.
     */
    public static final String DIVIDER = " | ";

    /**
     * A charset name for APIs that take the encoding as a string.
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Each string below is the key under which a preference is stored. Renaming a field is
     * harmless, but changing its text leaves any value already saved under the old text
     * unreachable.
     */
    public static final String IS_PREVIEW_DISABLE_PREFS =
            "is_preview_disable_prefs";

    public static final String ONLINE_MODE_PREFS = "online_mode_prefs";

    public static final String HIDE_UPDATE_BANNER_UNTIL_TIME_PREFS =
            "hide_update_banner_until_time_prefs";

    public static final String CAPABILITY_PREFS = "capability_prefs";

    public static final String USER_LEARNED_DRAWER_PREFS = "user_learned_drawer_prefs";

    public static final String IS_NETWORK_USAGE_ACCEPTED_PREFS =
            "is_network_usage_accepted_prefs";

    public static final String IS_BANNER_HIDDEN_PREFS =
            "is_banner_hidden_prefs";

    public static final String ASK_VU_STORAGE_LOCATION_PREFS =
            "should_ask_vu_storage_location_prefs";

    public static final String VU_STORAGE_LOCATION_PREFS = "vu_storage_location_prefs";

    public static final String IS_MY_STREAM_STOP_ANNOUNCE_DONE_PREFS =
            "is_my_stream_stop_announce_done_prefs";

    public static final String DEBUG_MY_STREAM_VIDEO_QUALITY =
            "debug_mystreaming_video_quality_prefs";

    public static final String CAMERA_SORT_TYPE_PREFS = "camera_sort_type_prefs";

    public static final String ODEKAKE_SORT_TYPE_PREFS = "odekake_sort_type_prefs";

    public static final String FOLDER_SORT_TYPE_PREFS = "folder_sort_type_prefs";

    public static final String SORT_TYPE_RECORD_DATE = "record_date";

    public static final String BROWSER_TAB_PAGE_ID_PREFS =
            "browser_tab_page_id_prefs";

    /**
     * The old key is singular and the new one is plural, so they name two separate stored entries.
     */
    public static final String OLD_BROWSER_GRID_ZOOM_LEVEL_PREFS =
            "browser_grid_zoom_level_prefs";

    public static final String BROWSER_GRID_ZOOM_LEVELS_PREFS =
            "browser_grid_zoom_levels_prefs";

    public static final String UPDATE_BANNER_SHOW_SETTING_PREFS =
            "update_banner_show_setting_prefs";

    public static final String CUSTOMIZATION_BANNER_SHOW_SETTING_PREFS =
            "customization_banner_show_setting_prefs";

    /**
     * The stored key text contains "deny" while the field name says "granted". The entry is found
     * by the text, so both readers and writers must use this field.
     */
    public static final String IS_PERMISSION_DUID_READ_PROVIDER_GRANTED_PREFS =
            "is_permission_duid_read_provider_deny_prefs";

    public static final String CHANNEL_SETTING_PREFS =
            "channel_setting_prefs";

    public static final String IS_NETWORK_USAGE_NOT_SHOW_AGAIN_PREFS =
            "is_network_usage_not_show_again_prefs";

    public static final String FIRST_TIME_WELCOME_SCREEN_SHOWN_PREFS =
            "first_time_welcome_screen_shown_prefs";

    public static final String FIRST_TIME_DISCLAIMER_SHOWN_PREFS =
            "first_time_disclaimer_shown_prefs";

    public static final String VU_BIRTHDAY_PREFS =
            "vu_birthday_prefs";

    public static final String IS_OPEN_PLAYER_CONTROLLER_EXPAND_PREFS =
            "is_open_player_controller_expand_prefs";

    public static final String IS_ENABLED_SUBTITLE_CUSTOM_VALUES_PREFS =
            "is_enabled_subtitle_custom_values_prefs";

    public static final String IS_BACKGROUND_PLAY_PREFS =
            "is_background_play_prefs";

    public static final String PLAY_MODE_PREFS =
            "play_mode_prefs";

    public static final String DEBUG_FEED_API_ENV_PREFS =
            "debug_feed_api_env_prefs";

    public static final String DEBUG_GENRE_FILTER_PREFS =
            "debug_genre_filter_prefs";

    public static final String DEBUG_GTM_DEV_CONTAINER_PREFS =
            "debug_gtm_dev_container_prefs";

    /**
     * Two different content provider authorities. A content URI built on one reaches only a
     * provider registered under that same authority.
     */
    public static final String VU_PROVIDER_AUTHORITY = "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider";

    public static final String VU_PROVIDER_AUTHORITY_INTERNAL =
            "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";

    public static final String WIFI_FOR_PURCHASE_DIALOG_NOT_SHOW_AGAIN_PREFS =
            "wifi_for_purchase_dialog_not_show_again_prefs";

    public static final String WOL_NOTIFICATION_DIALOG_NOT_SHOW_AGAIN_PREFS =
            "wol_notification_dialog_not_show_again_prefs";

    public static final String STAMINA_MODE_DIALOG_NOT_SHOW_AGAIN_PREFS =
            "stamina_mode_dialog_not_show_again_prefs";

    public static final String STREAMING_VIDEO_DIALOG_NOT_SHOW_AGAIN_PREFS =
            "streaming_video_dialog_not_show_again_prefs";

    public static final String IS_VU_WELCOME_BANNER_NOT_SHOW_AGAIN_PREFS =
            "is_vu_welcome_banner_not_show_again_prefs";

    public static final String IS_VU_USER_COMMERCIAL_RESTRICTED_TO_WIFI_PREFS =
            "is_vu_user_commercial_restricted_to_wifi_prefs";

    public static final String IS_VU_USER_PREVIEW_RESTRICTED_TO_WIFI_PREFS =
            "is_vu_user_preview_restricted_to_wifi_prefs";

    public static final String IS_VU_AVAILABLE_PREFS =
            "is_vu_available_prefs";

    public static final String IS_VU_LINK_AVAILABLE_PREFS =
            "is_vu_link_available_prefs";

    /**
     * Action constants
     */
    public static final String INTENT = "intent";

    /**
     * Keys for values passed between components in bundles and intents.
     */
    public static final String CONTENT_URI = "content_uri";

    public static final String FILE_SIZE = "file_size";

    public static final String PLAYLIST_SEED = "playlist_seed";

    public static final String IS_PLAY_ALL = "is_play_all";

    public static final String MAC_ADDRESS = "mac_address";

    public static final String TYPE = "type";

    public static final String NAME = "name";

    public static final String MPD_URL = "mpd_url";

    public static final String TITLE = "title";

    /**
     * The field is named ID, but the key text is "work_id".
     */
    public static final String ID = "work_id";

    public static final String SELECTION = "selection";

    public static final String DELETE_URI = "delete_uri";

    public static final String HELP_CATEGORY_MAIN = "Main";

    public static final String DTCPIP_EXTRA_DIDL_XML = "didl_xml";

    /**
     * Tracking bundle keys
     */
    public static final String BUNDLE_KEY_TRACK_SCREEN = "bundle_key_track_screen";

    /**
     * All the tracking keys share the "bundle_key_track_" prefix and differ only in the part after
     * it.
     */
    public static final String BUNDLE_KEY_TRACK_EVENT_TYPE = "bundle_key_track_event_type";

    public static final String BUNDLE_KEY_TRACK_EVENT_ACTION = "bundle_key_track_event_action";

    public static final String BUNDLE_KEY_TRACK_EVENT_LABEL = "bundle_key_track_event_label";

    public static final String BUNDLE_KEY_TRACK_EVENT_VALUE = "bundle_key_track_event_value";

    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int ONE_MB_IN_BYTES = 1 * 1024 * 1024;

    public static final int ONE_KB_IN_BYTES = 1 * 1024;

    /**
     * 1024 kilobytes per megabyte.
     */
    public static final int ONE_MB_IN_KBYTES = 1 * 1 * 1024;

    /**
     * 1024^3 = 1,073,741,824 bytes. This fits in an int, but doubling it in int arithmetic
     * overflows to -2,147,483,648, so larger sizes need long math.
     */
    public static final int ONE_GB_IN_BYTES = 1 * 1024 * 1024 * 1024;

    /**
     * 1,073,741,824 / 1024 = 1,048,576 kilobytes.
     */
    public static final int ONE_GB_IN_KBYTES = ONE_GB_IN_BYTES / 1024;

    /**
     * Built-in media player seek related constants
     */
    public static final int PROGRESS_REFRESH_INTERVAL = 250; // in milliseconds

    /**
     * Taps that fall within this 3000 ms window count as one multi-tap sequence.
     */
    public static final int PREV_MULTIPLE_TAP_INTERVAL = 3000; // in milliseconds

    /**
     * URL path constants
     */
    public static final String HTTP_SCHEME = "http";

    public static final String HTTPS_SCHEME = "https";

    public static final String RTSP_SCHEME = "rtsp";

    public static final String DLNA_SCHEME = "dlna";

    public static final String DLNA_AUTHORITY = "com.velnenor.dlna.provider.cds";

    public static final String DTCPIP_STREAMING_SCHEME = "dtcpip";

    public static final String URL_PRIVACY_POLICY =
            "http://account.sonyentertainmentnetwork.com/water/privacy-policy.action";

    /**
     * A file URL under android_res that WebView maps to a raw resource in the app package; it is
     * not a path on disk.
     */
    public static final String URL_EURA = "file:///android_res/raw/video_eura.html";

    /**
     * Query parameter names checked on dtcpip URIs.
     */
    public static final String DTCPIP_QUERY_PARAM_OFFLINE = "offline";

    public static final String DTCPIP_QUERY_PARAM_REMOTE_ACCESS = "remote_access";

    /**
     * DTCP player constants
     */
    public static final String APPLICATION_DTCP_MIME_TYPE = "application/x-dtcp1";

    /**
     * Both MIME types share the x-dtcp1 base; only the -nonsecure suffix tells them apart.
     */
    public static final String APPLICATION_DTCP_NONSECURE_MIME_TYPE =
            "application/x-dtcp1-nonsecure";

    public static final String DTCP_PLAYER_PACKAGE = "com.sonyericsson.dlna.dtcpplayer";

    /**
     * The fully qualified class name, which repeats the package, as needed to build an explicit
     * component together with DTCP_PLAYER_PACKAGE.
     */
    public static final String DTCP_PLAYER_ACTIVITY_CLASS_NAME =
            "com.sonyericsson.dlna.dtcpplayer.DtcpPlayerActivity";

    /**
     * PlayAnywhere service constants
     */
    public static final String PA_SERVICE_PACKAGE_NAME = "com.velnenor.playanywhere";

    public static final String PA_SERVICE_CLASS_NAME =
            "com.velnenor.playanywhere.player.PlayAnywherePlayerService";

    /**
     * A service is reached through its package, its class and its intent action; the package and
     * class names must stay in agreement.
     */
    public static final String PA_SERVICE_INTENT_ACTION =
            "com.velnenor.playanywhere.intent.action.PLAYANYWHERE_PLAYER_SERVICE";

    /**
     * The int literal 1 widens to 1.0f.
     */
    public static final float DEFAULT_SCALE_RATE = 1;

    /**
     * Color.rgb sets alpha to 255 and packs the color as 0xFFD91E17. Because this is a method
     * call, the field is set during class initialization rather than being a compile-time
     * constant, and it cannot serve as a switch case label.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(217, 30, 23);

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the smaller cache picked for low-RAM devices.
     */
    public static final int LOW_RAM_DEVICE_BITMAP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    /**
     * 20,971,520 bytes, twice the low-RAM size.
     */
    public static final int BITMAP_CACHE_SIZE = 20 * 1024 * 1024; // 20MB

    public static final int SS_BITMAP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    public static final int IMAGE_REQUEST_MAX_SIZE = 500;

    /**
     * Keys for the subtitle style settings: pen size, the foreground, edge and background
     * attributes, and the font.
     */
    public static final String KEY_SUBTITLE_PENSIZE = "subtitle_pensize";

    public static final String KEY_SUBTITLE_FG_OPACITY = "subtitle_fg_opacity";

    public static final String KEY_SUBTITLE_FG_COLOR = "subtitle_fg_color";

    public static final String KEY_SUBTITLE_EDGE_COLOR = "subtitle_edge_color";

    public static final String KEY_SUBTITLE_EDGE_TYPE = "subtitle_edge_type";

    public static final String KEY_SUBTITLE_BG_OPACITY = "subtitle_bg_opacity";

    public static final String KEY_SUBTITLE_BG_COLOR = "subtitle_bg_color";

    public static final String KEY_SUBTITLE_FONT = "subtitle_font";

    /**
     * Upper case, so exact-case comparisons must use "OFF".
     */
    public static final String STR_OFF_SETTING = "OFF";

    /**
     * The trailing slash lets an asset path be formed as ASSETS_FONT_DIR + fileName.
     */
    public static final String ASSETS_FONT_DIR = "fonts/";

    public static final String FONT_TYPE_ARIB = "font_type_arib";

    /**
     * ".M4T" is upper case while ".srt" is lower case. String.endsWith is case-sensitive, so
     * matching names with other casing needs a case-insensitive comparison.
     */
    public static final String EXTENSION_M4T = ".M4T";

    public static final String EXTENSION_SRT = ".srt";

    public static final String LF = "\n";

    public static final String CR = "\r";

    /**
     * CRLF equals CR + LF.
     */
    public static final String CRLF = "\r\n";

    /**
     * Type codes 0, 11 and 12. The numbers in between are not defined here.
     */
    public static final int SOMC_TYPE_DEFAULT = 0;

    public static final int SOMC_TYPE_120_FPS = 11;

    public static final int SOMC_TYPE_TIMESHIFT = 12;

    public static final int CHANGEABLE_AUDIO_STREAM_COUNTS = 2;

    public static final int CHANGEABLE_SUBTITLE_STREAM_COUNTS = 1;

    /**
     * Negative, so it cannot be taken for a real zero-based stream index.
     */
    public static final int INDEX_OF_STREAM_OFF = -1;

    /**
     * Refresh intervals in the same unit as the base interval of 250 ms: 3000 is twelve times
     * slower, 1000 is four times slower, and 100 for subtitle rendering is 2.5 times faster.
     */
    public static final int PROGRESS_REFRESH_INTERVAL_WHEN_HIDE = 3000;

    public static final int PROGRESS_REFRESH_INTERVAL_WHEN_BGPLAY = 1000;

    public static final int PROGRESS_REFRESH_INTERVAL_WHEN_SUBTITLE_RENDERING = 100;

    /**
     * Despite its name this is an empty string, not null, so method calls on it do not throw
     * NullPointerException.
     */
    public static final String NULL_STRING = "";

    /**
     * VU Values
     */
    public static final int TYPE_INVALID = -1;

    /**
     * The content type codes are -1, 0, 2, 4 and 5. They are neither contiguous nor in declaration
     * order, and 1 and 3 are not defined here.
     */
    public static final int TYPE_VU = 2;

    public static final int TYPE_VU_RENTAL = 4;

    public static final int TYPE_MOVIE = 0;

    public static final int TYPE_ITEMS = 5;

    /**
     * Intent actions and extra keys.
     */
    public static final class Intent {
        /**
         * The nested class is named Intent, so inside Constants that name means this class. A
         * caller that imports both this and android.content.Intent must qualify one of them.
         */
        public static final String KEY_VU_SALES_TYPE = "KEY_VU_SALES_TYPE";

        public static final String KEY_VU_SKUID = "SKU_ID";

        public static final String KEY_VU_PRICE = "PRICE";

        public static final String KEY_VU_PRODUCTID = "PRODUCT_ID";

        public static final String KEY_VU_FIRST_PLAY_EXPIRATION = "KEY_VU_FIRST_PLAY_EXPIRATION";

        public static final String KEY_VU_TIME_UNTIL_EXPIRATION = "KEY_VU_TIME_UNTIL_EXPIRATION";

        public static final String KEY_FORCE_PLAYER_MODE_CHANGE = "key_force_player_mode_change";

        public static final String KEY_DELAYED_INVOKE = "key_delayed_invoke";

        public static final String KEY_ONLY_WHEN_DRAGGING = "key_only_when_dragging";

        public static final String KEY_COPYRIGHT_BODY = "key_copyright_body";

        public static final String KEY_BG_COLOR = "bg_color";

        public static final String ACTION_SHOW_COPYRIGHT =
                "com.sonyericsson.video.action.SHOW_COPYRIGHT";

        public static final String KEY_REFRESH_POSITION = "key_refresh_position";

        public static final String ACTION_REFRESH_PLAYER =
                "com.sonyericsson.video.action.REFRESH_PLAYER";

        public static final String ACTION_SHOW_MINI_PLAYER =
                "com.sonyericsson.video.action.SHOW_MINI_PLAYER";

        public static final String KEY_SHOW_MINI_PLAYER = "key_show_mini_player";

        public static final String ACTION_SHOW_VIDEO_DETAIL =
                "com.sonyericsson.video.action.SHOW_VIDEO_DETAIL";

        public static final String ACTION_FINISH_PLAYER =
                "com.sonyericsson.video.action.FINISH_PLAYER";

        public static final String ACTION_SHOW_COLLECTION =
                "com.sonyericsson.video.action.SHOW_COLLECTION";

        public static final String KEY_GENRES = "key_genres";

        public static final String KEY_THUMBNAIL_IMAGE_RESOURCE =
                "key_thumbnail_image_resource";

        public static final String ACTION_SHOW_IMAGE_DIALOG =
                "com.sonyericsson.video.action.SHOW_IMAGE_DIALOG";

        public static final String ACTION_DISMISS_IMAGE_DIALOG =
                "com.sonyericsson.video.action.DISMISS_IMAGE_DIALOG";

        public static final String KEY_IMAGE_URIS = "key_image_uris";

        public static final String ACTION_GO_TO_FULL_PLAYER =
                "com.sonyericsson.video.action.GO_TO_FULL_PLAYER";

        public static final String ACTION_GO_TO_MINI_PLAYER =
                "com.sonyericsson.video.action.GO_TO_MINI_PLAYER";

        public static final String KEY_AUDIO_SESSION_ID = "key_audio_session_id";

        public static final String ACTION_ON_BACK_PRESSED =
                "com.sonyericsson.video.action.ON_BACK_PRESSED";

        public static final String ACTION_SOUND_SETTINGS =
                "com.sonyericsson.video.action.SOUND_SETTINGS";

        public static final String ACTION_REGISTER_TOP_ITEMS_OBSERVER =
                "com.sonyericsson.video.action.REGISTER_TOP_ITEMS_OBSERVER";

        public static final String ACTION_UNREGISTER_TOP_ITEMS_OBSERVER =
                "com.sonyericsson.video.action.UNREGISTER_TOP_ITEMS_OBSERVER";

        public static final String ACTION_REFRESH_TOP_ITEMS =
                "com.sonyericsson.video.action.REFRESH_TOP_ITEMS";

        public static final String ACTION_SHOW_TOAST =
                "com.sonyericsson.video.action.SHOW_TOAST";

        public static final String KEY_SHOW_TOAST_STRING_ID = "show_toast_string_id";

        public static final String KEY_SHOW_TOAST_DURATION = "show_toast_duration";

        public static final String KEY_LOOKUP_START_INFO = "lookup_start_info";

        public static final String KEY_IS_MYSTREAM_TYPE = "key_is_mystream_type";

        public static final String KEY_MYSTREAM_LAST_UPDATED = "key_mystream_last_updated";

        /**
         * Private prefixes. Concatenating compile-time constants is itself a compile-time
         * constant, so ACTION_START_PLAYBACK is ACTION_BASE followed by ".START_PLAYBACK", and
         * each EXTRA_BASE key is built the same way.
         */
        private static final String ACTION_BASE = "com.sonyericsson.video.action";

        private static final String EXTRA_BASE = "com.sonyericsson.video.extra";

        public static final String ACTION_START_PLAYBACK = ACTION_BASE +
                ".START_PLAYBACK";

        /**
         * Most actions are written out in full rather than built from ACTION_BASE, so changing the
         * prefix moves only ACTION_START_PLAYBACK and ACTION_LOOKUP.
         */
        public static final String ACTION_ABS_STREAMING_PLAYBACK =
                "com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK";

        public static final String ACTION_PROGRESSIVE_DL_PLAYBACK =
                "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK";

        public static final String ACTION_STARTED_RENTAL_CONTENT_PLAYBACK =
                "com.sonyericsson.video.action.STARTED_RENTAL_CONTENT_PLAYBACK";

        public static final String ACTION_PROGRESSIVE_DL_PLAYBACK_WITH_DETAIL =
                "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK_WITH_DETAIL";

        public static final String ACTION_START_VU_PREVIEW_PLAYBACK =
                "com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK";

        public static final String ACTION_START_VU_PREVIEW_PLAYBACK_WITH_DETAIL =
                "com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK_WITH_DETAIL";

        public static final String ACTION_START_DOWNLOAD =
                "com.sonyericsson.video.action.START_DOWNLOAD";

        public static final String ACTION_START_DLNA_PLAYBACK =
                "com.sonyericsson.video.action.DLNA_PLAYBACK";

        public static final String ACTION_CANCEL_DOWNLOAD =
                "com.sonyericsson.video.action.CANCEL_DOWNLOAD";

        /**
         * The action text ends with a space character. Intent action matching is exact, so senders
         * and receivers must use this constant rather than retyping the string.
         */
        public static final String ACTION_DLNA_SHOW_INFORMATION =
                "com.sonyericsson.video.action.DLNA_SHOW_INFORMATION ";

        /**
         * The key text says "start" while the field name says "show"; only the text matters when
         * reading the extra.
         */
        public static final String KEY_DLNA_SHOW_INFORMATION =
                "key_dlna_start_information";

        public static final String ACTION_DLNA_START_DOWNLOAD =
                "com.sonyericsson.video.action.DLNA_START_DOWNLOAD";

        public static final String KEY_DLNA_START_DOWNLOAD =
                "key_dlna_start_download";

        public static final String ACTION_DLNA_CANCEL_DOWNLOAD =
                "com.sonyericsson.video.action.DLNA_CANCEL_DOWNLOAD";

        public static final String ACTION_DOWNLOAD_DIALOG_CANCELED =
                "com.sonyericsson.video.action.DOWNLOAD_DIALOG_CANCELED";

        public static final String KEY_PRODUCT_ID = EXTRA_BASE +
                ".PRODUCT_ID";

        public static final String KEY_FIRST_TIME_PLAYING = EXTRA_BASE +
                ".FIRST_TIME_PLAYING";

        /**
         * Each _OLD key is a short, separate string that sits beside its prefixed counterpart. An
         * extra put under one is not found when reading the other.
         */
        public static final String KEY_FIRST_TIME_PLAYING_OLD = "first_playing";

        public static final String KEY_MPD_URL = EXTRA_BASE +
                ".MPD_URL";

        public static final String KEY_MPD_URL_OLD = "mpd_url";

        public static final String KEY_FIRST_PLAY_EXPIRE_TIME = EXTRA_BASE +
                ".EXPIRE_TIME_AFTER_PLAYED";

        public static final String KEY_FIRST_PLAY_EXPIRE_TIME_OLD = "expire_time";

        public static final String KEY_EXPIRATION = EXTRA_BASE +
                ".EXPIRATION";

        /**
         * This text matches the platform's standard title extra, so other apps that set that extra
         * fill this key as well.
         */
        public static final String KEY_TITLE = "android.intent.extra.TITLE";

        public static final String KEY_TITLE_OLD = "title";

        public static final String KEY_FILE_ID = EXTRA_BASE +
                ".FILE_ID";

        public static final String KEY_RESUME_PLAY = EXTRA_BASE +
                ".RESUME_PLAY";

        public static final String KEY_RESUME_PLAY_OLD = "resume_play";

        public static final String KEY_START_POSITION = EXTRA_BASE +
                ".START_POSITION";

        public static final String KEY_FILE_SIZE = EXTRA_BASE +
                ".SIZE";

        public static final String KEY_FILE_SIZE_OLD = "size";

        /**
         * Uses its own "intent.extra" prefix instead of EXTRA_BASE.
         */
        public static final String KEY_RENDERER_UDN =
                "com.sonyericsson.video.intent.extra.RENDERER_UDN";

        public static final String ACTION_LOOKUP = ACTION_BASE + ".LOOKUP";

        public static final String KEY_CONTENT_URL = EXTRA_BASE +
                ".CONTENT_URL";

        public static final String KEY_CONTENT_ID = EXTRA_BASE +
                ".CONTENT_ID";

        public static final String KEY_STREAMING_AVAILABLE = EXTRA_BASE +
                ".STREAMING_AVAILABLE";

        public static final String KEY_DTCP_IP_RECORD_DATE =
                "dtcp_ip_record_date";

        public static final String KEY_DTCP_IP_STATION_NAME =
                "dtcp_ip_station_name";

        public static final String KEY_DOWNLOAD_EXTRA = "DOWNLOAD_EXTRA";

        public static final String KEY_ATTACH_PLAYER = "attach_player";

        public static final String KEY_VU_CONTENT_TYPE = "vu_content_type";

        /**
         * Two distinct service actions. An intent built with one does not resolve to a service
         * that declares only the other.
         */
        public static final String ACTION_START_VU_SERVICE = "com.draratro.snei.vu.vuplugin.action.VU_SERVICE";

        public static final String ACTION_START_VU_SERVICE_INTERNAL =
                "com.sonyericsson.video.vuplugin.action.VU_SERVICE";

        public static final String ACTION_START_VU_SHOW_CATEGORY =
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY";

        /**
         * Prevents creating instances of Intent from outside Constants.
         */
        private Intent() {
            // Prevent class instantiation
        }
    }
}
