package com.sonyericsson.video.settings;

/**
 * Contract of the VU Settings Provider.
 */
public final class VUSettings {
    /**
     * Permission used to protect the exposed access to the VU Settings provider.
     */
    public static final String PROVIDER_PERMISSION =
            "com.sonyericsson.video.permission.VU_SETTINGS";

    /**
     * Authority used to identify the provider.
     */
    public static final String AUTHORITY =
            "com.sonyericsson.video.settings.vusettingsprovider";

    /**
     * Version information of the provider behaviour.
     */
    public static final String VERSION =
            "com.sonyericsson.video.settings.vusettingsprovider.VERSION";

    private static final String BASE_URI = "content://" + AUTHORITY + "/";

    /**
     * Path segment appended to BASE_URI for USER_COMMERCIAL_RESTRICTED_TO_WIFI; the other short
     * names below are used the same way.
     */
    public static final String USER_COMMERCIAL = "user_commercial";

    public static final String USER_PREVIEW = "user_preview";

    public static final String COMMERCIAL = "commercial";

    public static final String PREVIEW = "preview";

    /**
     * Uri for user preferred commercial content.
     */
    public static final String USER_COMMERCIAL_RESTRICTED_TO_WIFI =
            BASE_URI + USER_COMMERCIAL;
    /**
     * Uri for user preferred preview content.
     */
    public static final String USER_PREVIEW_RESTRICTED_TO_WIFI =
            BASE_URI + USER_PREVIEW;
    /**
     * Uri for non-preferred content.
     */
    public static final String COMMERCIAL_RESTRICTED_TO_WIFI =
            BASE_URI + COMMERCIAL;
    /**
     * Uri for non-preferred preview.
     */
    public static final String PREVIEW_RESTRICTED_TO_WIFI =
            BASE_URI + PREVIEW;

    /**
    * Storage location property.
    */
    public static final String STORAGE_LOCATION = "storage_location";

    /**
     * Uri for the storage location property.
     */
    public static final String URI_STORAGE_LOCATION = BASE_URI + STORAGE_LOCATION;

    /**
     * Ask-every-time storage location property.
     */
    public static final String ASK_STORAGE_LOCATION = "ask_storage_location";

    /**
     * Uri for the ask-every-time storage location property.
     */
    public static final String URI_ASK_STORAGE_LOCATION = BASE_URI + ASK_STORAGE_LOCATION;

    /**
     * Column definitions.
     */
    public interface Columns {
        /**
         * The value for the Vu Setting.
         */
        String VALUE = "value";
    }
}
