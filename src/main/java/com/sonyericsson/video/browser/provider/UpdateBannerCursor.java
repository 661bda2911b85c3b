/*
 * Supplies a one-row banner cursor that asks the user to update the app, with one button that
 * hides the banner for a day and another that opens an update link. create fills that row column
 * by column, and deleteBanner records a dismissal in the update_banner_show_setting_prefs
 * preference. Each cursor listens to UserSetting from construction until close. When that
 * preference changes, it notifies the content observers registered on it through a
 * DispatchChangeController.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ApplicationUpdater;
import com.sonyericsson.video.common.DispatchChangeController;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.UserSetting;

// A cursor class which returns a line of local content updated banner.
class UpdateBannerCursor extends MatrixCursor {

    /**
     * Integer.MAX_VALUE is the row id, the id that deleteBanner matches and the id in the close
     * intent URI.
     */
    public static final int UPDATE_BANNER_ID = Integer.MAX_VALUE;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long HIDE_FOR_1DAY = 24 * 60 * 60 * 1000;

    private static final String[] COLUMN_NAMES = new String[] {
        "_id",
        "title",
        "view_type",
        "icon",
        "thumbnail",
        "intent",
        "description",
        "button_title",
        "button2_title",
        "background_image",
        "button_intent",
        "button2_intent",
        "close_intent",
        "track_event_info_button",
        "track_event_info_button2",
        "track_event_info_close"
    };

    /**
     * Kept so that close can remove the listener added in the constructor.
     */
    private final UserSetting mUserSetting;
    /**
     * Holds the observers that receive the dispatchChange calls made by the preference listener.
     */
    private final DispatchChangeController mDispatchChangeController =
            new DispatchChangeController();

    /**
     * Private constructor to prevent create an instance directly.
     * @see UpdateBannerCursor#create(Context, String)
     */
    private UpdateBannerCursor(final String[] columnName, final UserSetting userSetting) {
        super(columnName);
        mUserSetting = userSetting;
        // The listener stays added until close removes it, so each cursor should be closed.
        mUserSetting.addListener(mUserSettingListener);
    }

    /**
     * Create a instance of a cursor
     * @param context the context.
     * @param updateAppId the application id used for the update link.
     * @return an UpdateBannerCursor or null.
     */
    static Cursor create(final Context context, final String updateAppId) {
        // A null context gives a null cursor instead of an exception.
        if (context == null) {
            return null;
        }

        final UserSetting userSetting = UserSetting.getInstance(context);
        UpdateBannerCursor cursor = new UpdateBannerCursor(COLUMN_NAMES, userSetting);
        // Holds one value per column in COLUMN_NAMES order; any column not matched below, such as
        // icon, thumbnail, intent or the track_event_info columns, stays null.
        final Object[] values = new Object[COLUMN_NAMES.length];

        for (int i = 0; i < COLUMN_NAMES.length; i++) {
            String name = COLUMN_NAMES[i];
            if ("_id".equals(name)) {
                values[i] = Integer.valueOf(UPDATE_BANNER_ID);
            } else if ("title".equals(name)) {
                String text = context.getString(R.string.mv_banner_update_notif_main_txt);
                values[i] = text;
            } else if ("view_type".equals(name)) {
                values[i] = Integer.valueOf(BrowserColumns.Banner.ViewType.WELCOME);
            } else if ("description".equals(name)) {
                String txt = context.getString(R.string.mv_banner_update_notif_sub_mv_vd_txt);
                values[i] = txt;
            } else if ("button_title".equals(name)) {
                String txt = context.getString(R.string.mv_banner_update_notif_btn_notnow_txt);
                values[i] = txt;
            } else if ("button2_title".equals(name)) {
                String txt = context.getString(R.string.mv_banner_update_notif_btn_update_txt);
                values[i] = txt;
            } else if ("button_intent".equals(name)) {
                Bundle bundle = new Bundle();
                // The hide action carries HIDE_FOR_1DAY as the hide duration.
                bundle.putLong("key_banner_hide_time", HIDE_FOR_1DAY);
                values[i] = BrowserBundleHelper.createIntentBlob(
                        "com.sonyericsson.video.action.HIDE_UPDATE_BANNER", null, null, bundle);
            } else if ("button2_intent".equals(name)) {
                Uri uri = ApplicationUpdater.createUri(updateAppId);
                // When createUri returns null for the given app id, the update button gets no
                // intent.
                if (uri != null) {
                    values[i] = BrowserBundleHelper.createIntentBlob(
                            "android.intent.action.VIEW", null, uri.toString(), null);
                } else {
                    values[i] = null;
                }
            } else if ("close_intent".equals(name)) {
                // The delete action targets the banner item URI built from the top-items preset id
                // and UPDATE_BANNER_ID.
                values[i] = new IntentHolder.Builder("com.sonyericsson.video.action.DELETE_BANNER",
                        BrowserUris.Default.getBannerItemUri(
                                PresetIdHolder.getInstance(context).getTopItems(), UPDATE_BANNER_ID)
                                .toString()).build().getByteArray();
            } else {
                values[i] = null;
            }
        }
        cursor.addRow(values);
        // Moves to the single row so callers can read it without moving first.
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Delete banner from top items
     * @param context
     * @param id of the deleted banner
     */
    static void deleteBanner(Context context, long id) {
        // Only the update banner's id is handled, and any other id leaves settings unchanged; the
        // listener watches this preference key.
        if (id == UPDATE_BANNER_ID) {
            UserSetting.getInstance(context).writeIntAsync(
                    "update_banner_show_setting_prefs", 1);
        }
    }

    @Override
    public void close() {
        // Closes the base cursor, then the controller, then removes the listener so later
        // preference changes no longer reach this cursor.
        super.close();
        mDispatchChangeController.close();
        if (mUserSetting != null) {
            mUserSetting.removeListener(mUserSettingListener);
        }
    }

    @Override
    public void registerContentObserver(final ContentObserver observer) {
        // A non-null observer is added to both the base cursor and the controller, so preference
        // changes reach it through dispatchChange; a null observer goes only to the base cursor.
        super.registerContentObserver(observer);
        if (observer != null) {
            mDispatchChangeController.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(final ContentObserver observer) {
        // Undoes the registration above in the same way.
        super.unregisterContentObserver(observer);
        if (observer != null) {
            mDispatchChangeController.unregisterContentObserver(observer);
        }
    }

    private static Bundle createTrackEvent(Context context, int eventActionResId) {
        return createTrackEventBundle(
                context.getResources().getString(R.string.category_banner),
                context.getResources().getString(eventActionResId),
                "");
    }

    private static Bundle createTrackEventBundle(String eventType, String eventAction,
            String eventLabel) {
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putString("bundle_key_track_event_label", eventLabel);
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }

    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(final String key) {
            // Other keys are ignored; dispatchChange is called with a null URI.
            if (mUserSetting != null
                    && "update_banner_show_setting_prefs".equals(key)) {
                mDispatchChangeController.dispatchChange(null);
            }
        }
    };
}
