/*
 * Decides whether video download is limited to Wi-Fi from two rows of the VU settings content
 * provider, an operator row and a user row. The operator value is read once in the constructor.
 * The user value is queried on each call, and only the user URI gets the caller's observer, so the
 * caller can learn of user changes and must later pass the same observer to unregisterObserver. A
 * missing cursor, an empty result or a read error counts as restricted.
 */
package com.sonyericsson.video.vuplugin.config;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.vuplugin.Logger;

/**
 * A class that handles VU download restrictions.
 */
public class DownloadRestriction {

    private static final String AUTHORITY_VUSETTINGS_PROVIDER = "com.sonyericsson.video.settings.vusettingsprovider";

    private static final String COMMERCIAL = "commercial";

    private static final String USER_COMMERCIAL = "user_commercial";

    private static final String SCHEME = "content";

    public static final String COLUMN_VALUE = "value";

    private static final Uri BASE_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY_VUSETTINGS_PROVIDER)
            .build();

    private static final Uri URI_COMMERCIAL_RESTRICTED_TO_WIFI =
            Uri.withAppendedPath(BASE_URI, COMMERCIAL);
    private static final Uri URI_USER_COMMERCIAL_RESTRICTED_TO_WIFI =
            Uri.withAppendedPath(BASE_URI, USER_COMMERCIAL);

    private final Context mContext;
    private final boolean mIsRestrictedToWiFiByOperator;

    /**
     * Throws IllegalArgumentException on a null context or observer. The observer is registered
     * without descendants, so it only sees changes to the user URI itself.
     */
    public DownloadRestriction(Context context, ContentObserver observer) {
        if (context == null || observer == null) {
            throw new IllegalArgumentException("args must not be null!");
        }

        mContext = context;
        mContext.getContentResolver().registerContentObserver(
                URI_USER_COMMERCIAL_RESTRICTED_TO_WIFI, false, observer);

        mIsRestrictedToWiFiByOperator = isOperatorCommercialRestrictedToWifi();
    }

    public void unregisterObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Check if download of video is restricted to WiFi
     *
     * @return True if device is restricted to download on WiFi, false otherwise.
     */
    public boolean isCommercialRestrictedToWifi() {
        // An operator restriction wins outright; otherwise the current user row decides.
        return mIsRestrictedToWiFiByOperator ? true : isUserCommercialRestrictedToWifi();
    }

    /**
     * Reads the first row's value column: 0 gives false and any other integer gives true. A null
     * cursor, no rows, a missing column or an exception all leave the default true. The cursor is
     * closed whenever it is not null.
     */
    private boolean isOperatorCommercialRestrictedToWifi() {
        boolean ret = true;

        String[] projection = {COLUMN_VALUE};
        Cursor c = mContext.getContentResolver().query(
                URI_COMMERCIAL_RESTRICTED_TO_WIFI,
                projection, null, null, null);

        if (null != c) {
            if (c.moveToFirst()) {
                try {
                    int wifiOnly = c.getInt(c.getColumnIndex(COLUMN_VALUE));
                    if (0 == wifiOnly) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } catch (Exception e) {
                    Logger.e("isOperatorCommercialRestrictedToWifi", e);
                }
            }
            c.close();
        }

        return ret;
    }

    /**
     * Uses the same rules as the operator check, with the same default of true, but reads the user
     * URI and is queried again on each call.
     */
    private boolean isUserCommercialRestrictedToWifi() {
        boolean ret = true;

        String[] projection = {COLUMN_VALUE};
        Cursor c = mContext.getContentResolver().query(
                URI_USER_COMMERCIAL_RESTRICTED_TO_WIFI,
                projection, null, null, null);

        if (null != c) {
            if (c.moveToFirst()) {
                try {
                    int wifiOnly = c.getInt(c.getColumnIndex(COLUMN_VALUE));
                    if (0 == wifiOnly) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } catch (Exception e) {
                    Logger.e("isUserCommercialRestrictedToWifi", e);
                }
            }
            c.close();
        }

        return ret;
    }

}
