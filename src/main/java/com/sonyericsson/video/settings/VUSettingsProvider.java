/*
 * Exposes VU settings held in UserSetting and in Customization as single-value rows under content
 * URIs, and lets callers write the user-adjustable ones. URI_MATCHER maps each path to a code that
 * both query and update switch on. query returns a one-row MatrixCursor with Booleans encoded as 1
 * or 0, and update forwards the value column to UserSetting's async writers. A UserSetting
 * listener registered in onCreate turns key changes into notifyChange calls on the matching URI,
 * which reach cursors because query sets each cursor's notification URI.
 */
package com.sonyericsson.video.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;

/**
 * VUSettingsProvider. Provide access to VU settings.
 */
public class VUSettingsProvider extends ContentProvider {

    /**
     * Base for the URIs sent in change notifications; it must match the authority and paths used
     * in URI_MATCHER, or notifications target URIs no query cursor watches.
     */
    private static final String BASE_URI = "content://com.sonyericsson.video.settings"
                                            + ".vusettingsprovider/";

    private static final String URI_DEBUG_NP_ENV = BASE_URI + "vu_debug_np_env_prefs";

    private static final String URI_DEBUG_COUNTRY = BASE_URI + "vu_debug_country_prefs";

    private static final String URI_DEBUG_IGNORE_GEOFILTER = BASE_URI
                                          + "vu_debug_ignore_geofilter_prefs";

    private static final String BIRTHDAY = "birthday";

    private static final String URI_BIRTHDAY =  BASE_URI + BIRTHDAY;

    /**
     * Match codes; PREVIEW and COMMERCIAL report the Customization values and are read-only, while
     * the USER_ codes hold the user's own choice.
     */
    private static final int MATCH_PREVIEW = 1;
    private static final int MATCH_USER_PREVIEW = 2;
    private static final int MATCH_COMMERCIAL = 3;
    private static final int MATCH_USER_COMMERCIAL = 4;
    private static final int MATCH_ASK_STORAGE_LOCATION = 5;
    private static final int MATCH_STORAGE_LOCATION = 6;
    private static final int MATCH_BIRTHDAY = 7;
    private static final int MATCH_DEBUG_NP_ENV = 11;
    private static final int MATCH_DEBUG_COUNTRY = 12;
    private static final int MATCH_DEBUG_IGNORE_GEOFILTER = 13;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Used when the caller gives no projection, so the row has one column named value.
     */
    private static final String[] DEFAULT_PROJECTION = { "value" };

    private UserSetting mUserSetting;

    static {
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider", "preview",
                                MATCH_PREVIEW);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider", "user_preview",
                                MATCH_USER_PREVIEW);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider", "commercial",
                                MATCH_COMMERCIAL);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider", "user_commercial",
                                MATCH_USER_COMMERCIAL);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider",
                                "ask_storage_location", MATCH_ASK_STORAGE_LOCATION);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider",
                                "storage_location", MATCH_STORAGE_LOCATION);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider", BIRTHDAY,
                                MATCH_BIRTHDAY);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider",
                                "vu_debug_np_env_prefs", MATCH_DEBUG_NP_ENV);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider",
                                "vu_debug_country_prefs", MATCH_DEBUG_COUNTRY);
        URI_MATCHER.addURI("com.sonyericsson.video.settings.vusettingsprovider",
                                "vu_debug_ignore_geofilter_prefs", MATCH_DEBUG_IGNORE_GEOFILTER);
    }

    /**
     * Maps each changed UserSetting key to its content URI. An unmapped key leaves uri null, which
     * TextUtils.isEmpty treats as empty, so nothing is notified. PREVIEW and COMMERCIAL have no
     * entry because their values come from Customization.
     */
    private UserSetting.UserSettingListener mListener
                                = new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(String key) {
            String uri = null;
            if ("is_vu_user_preview_restricted_to_wifi_prefs".equals(key)) {
                uri = BASE_URI + "user_preview";
            } else if ("is_vu_user_commercial_restricted_to_wifi_prefs".equals(key)) {
                uri = BASE_URI + "user_commercial";
            } else if ("should_ask_vu_storage_location_prefs".equals(key)) {
                uri = BASE_URI + "ask_storage_location";
            } else if ("vu_storage_location_prefs".equals(key)) {
                uri = BASE_URI + "storage_location";
            } else if ("vu_birthday_prefs".equals(key)) {
                uri = URI_BIRTHDAY;
            } else if ("vu_debug_np_env_prefs".equals(key)) {
                uri = URI_DEBUG_NP_ENV;
            } else if ("vu_debug_country_prefs".equals(key)) {
                uri = URI_DEBUG_COUNTRY;
            } else if ("vu_debug_ignore_geofilter_prefs".equals(key)) {
                uri = URI_DEBUG_IGNORE_GEOFILTER;
            }

            if (!TextUtils.isEmpty(uri)) {
                // A null observer means every registered observer of the URI is notified.
                getContext().getContentResolver().notifyChange(Uri.parse(uri), null);
            }
        }
    };

    @Override
    public boolean onCreate() {
        // The listener is registered once when the provider is created.
        mUserSetting = UserSetting.getInstance(getContext());
        mUserSetting.addListener(mListener);
        return true;
    }

    /**
     * Insertion and deletion are not supported: insert returns null and delete reports zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        // A caller's projection is used as given; MatrixCursor.addRow rejects a row whose length
        // differs from the column count, so it must name exactly one column.
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        MatrixCursor cursor = new MatrixCursor(projection);

        // One slot, because every recognised URI yields exactly one row.
        Object values[] = new Object[1];
        switch (URI_MATCHER.match(uri)) {
            case MATCH_PREVIEW:
                // Booleans are encoded as integers. Example: with preview forced to Wi-Fi only the
                // row holds 1.
                values[0] = Customization.vuPreviewRestrictedToWifi(getContext()) ? 1 : 0;
                cursor.addRow(values);
                break;

            case MATCH_USER_PREVIEW:
                values[0] = mUserSetting.isVUUserPreviewRestrictedToWifi() ? 1 : 0;
                cursor.addRow(values);
                break;

            case MATCH_COMMERCIAL:
                values[0] = Customization.vuDownloadStreamingRestrictedToWifi(getContext()) ?
                                1 : 0;
                cursor.addRow(values);
                break;

            case MATCH_USER_COMMERCIAL:
                values[0] = mUserSetting.isVUUserCommercialRestrictedToWifi() ? 1 : 0;
                cursor.addRow(values);
                break;

            case MATCH_BIRTHDAY:
                // The birthday string is returned exactly as stored.
                values[0] = mUserSetting.getVUBirthday();
                cursor.addRow(values);
                break;

            case MATCH_ASK_STORAGE_LOCATION:
                values[0] = mUserSetting.shouldAskVUStorageLocation() ? 1 : 0;
                cursor.addRow(values);
                break;

            case MATCH_STORAGE_LOCATION:
                // The storage location is returned exactly as UserSetting holds it.
                values[0] = mUserSetting.getVUStorageLocation();
                cursor.addRow(values);
                break;

            case MATCH_DEBUG_NP_ENV:
                values[0] = mUserSetting.getDebugSetting().getNpEnv();
                cursor.addRow(values);
                break;

            case MATCH_DEBUG_COUNTRY:
                values[0] = mUserSetting.getDebugSetting().getCountry();
                cursor.addRow(values);
                break;

            case MATCH_DEBUG_IGNORE_GEOFILTER:
                values[0] = mUserSetting.getDebugSetting().getIgnoreGeoFilter() ? 1 : 0;
                cursor.addRow(values);
                break;

            default:
                // Closed before throwing so an unknown URI leaves no open cursor.
                cursor.close();
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        if (cursor != null) {
            // Registering the query URI lets the listener's notifyChange calls reach observers of
            // this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Null or empty values are rejected before matching; any column other than value is
        // ignored.
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("values can not be null");
        }
        int count = 0;
        // Only user-adjustable keys are writable; PREVIEW, COMMERCIAL and unknown paths fall to
        // default and throw.
        switch (URI_MATCHER.match(uri)) {
            case MATCH_USER_PREVIEW:
                // When Customization forces Wi-Fi only, the write is refused, a warning is logged
                // and 0 is returned.
                if (!Customization.vuPreviewRestrictedToWifi(getContext())) {
                    // getAsBoolean also converts string and number forms, and returns null when
                    // value is absent.
                    Boolean value = values.getAsBoolean("value");
                    mUserSetting.writeAsync(
                            "is_vu_user_preview_restricted_to_wifi_prefs", value);
                    count = 1;
                } else {
                    Logger.w("USER_PREVIEW is restricted by operator");
                }
                break;

            case MATCH_USER_COMMERCIAL:
                if (!Customization.vuDownloadStreamingRestrictedToWifi(getContext())) {
                    Boolean value = values.getAsBoolean("value");
                    mUserSetting.writeAsync(
                            "is_vu_user_commercial_restricted_to_wifi_prefs", value);
                    // The count is 1 once the write is handed off; it does not wait for the async
                    // write to finish.
                    count = 1;
                } else {
                    Logger.w("USER_COMMERCIAL is restricted by operator");
                }
                break;

            case MATCH_ASK_STORAGE_LOCATION:
                Boolean asyncEnabled = values.getAsBoolean("value");
                mUserSetting.writeAsync(
                        "should_ask_vu_storage_location_prefs", asyncEnabled);
                count = 1;
                break;

            case MATCH_STORAGE_LOCATION:
                // getAsInteger also accepts a numeric string, which is parsed.
                int storageLocation = values.getAsInteger("value");
                mUserSetting.writeIntAsync("vu_storage_location_prefs", storageLocation);
                count = 1;
                break;

            case MATCH_BIRTHDAY:
                String birthday = values.getAsString("value");
                // Stored as a plain string and read back by query through getVUBirthday.
                mUserSetting.writeStringAsync("vu_birthday_prefs", birthday);
                count = 1;
                break;

            case MATCH_DEBUG_NP_ENV:
                String npEnv = values.getAsString("value");
                mUserSetting.writeStringAsync("vu_debug_np_env_prefs", npEnv);
                count = 1;
                break;

            case MATCH_DEBUG_COUNTRY:
                String country = values.getAsString("value");
                mUserSetting.writeStringAsync("vu_debug_country_prefs", country);
                count = 1;
                break;

            case MATCH_DEBUG_IGNORE_GEOFILTER:
                boolean ignoreGeoFiler = values.getAsBoolean("value");
                mUserSetting.writeAsync("vu_debug_ignore_geofilter_prefs", ignoreGeoFiler);
                count = 1;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return count;
    }
}
