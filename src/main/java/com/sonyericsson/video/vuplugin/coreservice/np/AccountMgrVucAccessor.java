/*
 * Reads single account settings (sign-in id, password, account id, country, language, birthday and
 * two cached flags) from a settings content provider, one URI per setting. Every getter follows
 * the same path: it rejects a null Context, queries its URI for the index and value columns, takes
 * the value column of the first row, and closes the cursor in a finally block. Failures never
 * propagate: a null Context, a null or empty cursor and any exception all become null for string
 * getters and false for flag getters. Callers therefore cannot tell a missing setting from a
 * failed query. The class holds no state and cannot be instantiated.
 */
package com.sonyericsson.video.vuplugin.coreservice.np;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.vuplugin.Logger;

class AccountMgrVucAccessor {
    // === constants for accessing Setting Manager ===
    private static final String AUTHORITY = "com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider";
    private static final String SIGNIN_ID = "signin_id";
    private static final String SIGNIN_PASSWD = "signin_passwd";
    private static final String ACCOUNT_ID = "account_id";
    private static final String USER_ACCOUNT_CACHED = "user_account_cached";
    private static final String BIRTH_DAY = "birth_day";
    private static final String COUNTRY = "country";
    private static final String LANGUAGE = "language";
    private static final String GUEST_ACCOUNT_CACHED = "guest_account_cached";

    private static final Uri URI_SIGN_IN_ID = Uri.parse("content://" + AUTHORITY
            + "/" + SIGNIN_ID);
    private static final Uri URI_PASSWD = Uri.parse("content://" + AUTHORITY
            + "/" + SIGNIN_PASSWD);
    private static final Uri URI_ACCOUNT_ID = Uri.parse("content://" + AUTHORITY
            + "/" + ACCOUNT_ID);
    private static final Uri URI_USER_ACCOUNT_CACHED = Uri.parse("content://" + AUTHORITY
            + "/" + USER_ACCOUNT_CACHED);
    private static final Uri URI_BIRTH_DAY = Uri.parse("content://" + AUTHORITY
            + "/" + BIRTH_DAY);
    private static final Uri URI_COUNTRY = Uri.parse("content://" + AUTHORITY
            + "/" + COUNTRY);
    private static final Uri URI_LANGUAGE = Uri.parse("content://" + AUTHORITY
            + "/" + LANGUAGE);
    private static final Uri URI_GUEST_ACCOUNT_CACHED = Uri.parse("content://" + AUTHORITY
            + "/" + GUEST_ACCOUNT_CACHED);

    private static final String INDEX = "setting_index";
    private static final String VALUE = "setting_value";
    /**
     * Position of VALUE within COLUMNS_CURSOR; the getters read only this column, so reordering
     * the projection array would make them return the index column instead of the value.
     */
    private static final int COLUMNS_INDEX = 1;
    private static final String[] COLUMNS_CURSOR =
        new String[] {INDEX, VALUE};

    static final int INDEX_OF_YEAR = 0;
    static final int INDEX_OF_MONTH = 1;
    static final int INDEX_OF_DAY = 2;

    /**
     * Private constructor: all access goes through the static package-level getters.
     */
    private AccountMgrVucAccessor() {
    }

    /**
     * Returns the value from the first row only; any further rows are ignored.
     */
    static String getSigninId(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return null;
        }
        String signinId = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_SIGN_IN_ID,
                    COLUMNS_CURSOR, null, null, null);
            // getCount() is checked before moveToFirst(), so an empty result leaves signinId null
            // without moving the cursor; a null cursor from the resolver is handled the same way.
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                signinId = cursor.getString(COLUMNS_INDEX);
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException or a provider that is not installed, is
            // logged and swallowed, so the method returns null.
            Logger.e("Exception occurs when cached signin Id is gotten");
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return signinId;
    }

    static String getPassword(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return null;
        }
        String passwd = null;
        Cursor cursor = null;
        try {
            // Unlike the other getters, this query passes the string "true" as its selection
            // argument.
            cursor = context.getContentResolver().query(URI_PASSWD,
                    COLUMNS_CURSOR, Boolean.toString(true), null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                passwd = cursor.getString(COLUMNS_INDEX);
            }
        } catch (Exception e) {
            Logger.e("Exception occurs when cached password is gotten");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return passwd;
    }

    /**
     * Same query pattern as getSigninId against the account id URI; the result is null on any
     * failure.
     */
    static String getAccountId(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return null;
        }
        String accountId = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_ACCOUNT_ID,
                    COLUMNS_CURSOR, null, null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                accountId = cursor.getString(COLUMNS_INDEX);
            }
        } catch (Exception e) {
            Logger.e("Exception occurs when cached account Id is gotten");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountId;
    }

    static String getCountryCode(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return null;
        }
        String countryCode = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_COUNTRY,
                    COLUMNS_CURSOR, null, null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                countryCode = cursor.getString(COLUMNS_INDEX);
            }
        } catch (Exception e) {
            Logger.e("Exception occurs when cached country code is gotten");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countryCode;
    }

    static String getLanguage(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return null;
        }
        String language = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_LANGUAGE,
                    COLUMNS_CURSOR, null, null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                language = cursor.getString(COLUMNS_INDEX);
            }
        } catch (Exception e) {
            Logger.e("Exception occurs when cached languge is gotten");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return language;
    }

    /**
     * The birthday is returned as the provider's raw string; nothing here splits it into year,
     * month or day.
     */
    static String getBirthday(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return null;
        }
        String birthday = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_BIRTH_DAY,
                    COLUMNS_CURSOR, null, null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                birthday = cursor.getString(COLUMNS_INDEX);
            }
        } catch (Exception e) {
            Logger.e("Exception occured when cached birthday is gotten");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return birthday;
    }

    static boolean isUserAccountCached(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return false;
        }
        boolean isCached = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_USER_ACCOUNT_CACHED,
                    COLUMNS_CURSOR, null, null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Boolean.parseBoolean yields true only for the text "true" in any letter case; a
                // null value or any other text, for example "1" or "yes", gives false.
                isCached = Boolean.parseBoolean(cursor.getString(COLUMNS_INDEX));
            }
        } catch (Exception e) {
            Logger.e("Exception occurs while checking cache of user account");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isCached;
    }

    /**
     * Mirrors isUserAccountCached for the guest flag; false covers both "not cached" and every
     * failure case.
     */
    static boolean isGuestAccountCached(Context context) {
        if (context == null) {
            Logger.e("context is null!");
            return false;
        }
        boolean isCached = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_GUEST_ACCOUNT_CACHED,
                    COLUMNS_CURSOR, null, null, null);
            if (cursor != null &&
                    cursor.getCount() > 0 && cursor.moveToFirst()) {
                isCached = Boolean.parseBoolean(cursor.getString(COLUMNS_INDEX));
            }
        } catch (Exception e) {
            Logger.e("Exception occurs while checking cache of guest account");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isCached;
    }

}
