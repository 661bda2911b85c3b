package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DispatchChangeController;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.UserSetting;

/**
 * A {@link MatrixCursor} implementation, which provides banner items information for MyVideo's
 * first time welcome banner.<br>
 * This instance of banner item is initialized from the {@link Cursor} of a customized category.
 */
class CustomizationWelcomeBannerCursor extends MatrixCursor {

    /**
     * Only this category id gets the alternative description in getDescription. It equals the
     * factory's lowest customized id (10010), so it is the first id the customized selection can
     * return.
     */
    private static long CRACKLE_CATEGORY_ID = 10010;

    /**
     * Column names defined in this cursor.
     */
    private static final String[] COLUMN_NAMES = {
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

    private final DispatchChangeController mDispatchChangeController = new
            DispatchChangeController();

    private final UserSetting mUserSetting;

    private final UserSetting.UserSettingListener mUserSettingListener = new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(String key) {
            // Only a change of the show setting triggers a dispatch. This is how the write in
            // deleteBanner reaches registered observers so they can requery.
            if (mUserSetting != null &&
                    "customization_banner_show_setting_prefs".equals(key)) {
                mDispatchChangeController.dispatchChange(null);
            }
        }
    };

    /**
     * Defines whether the welcome banner is shown or not.
     *
     * @param context A Context.
     * @return {@code true} if the welcome banner is shown, {@code false} otherwise.
     */
    @SuppressWarnings("deprecation")
    static boolean isShowBanner(Context context) {
        // A stored 0 means the banner is shown; deleteBanner stores 1 to hide it.
        return UserSetting.getInstance(context)
                .getCustomizationBannerShowSetting() == 0;
    }

    /**
     * Creates a new banner cursor, which imformations are based on the given cursor of a customized
     * category.
     *
     * @param context A Context.
     * @param cursor The cursor of a customized category.
     * @return A {@link Cursor} instance.
     */
    static Cursor create(Context context, Cursor cursor) {
        Cursor ret = null;
        // Returns null when either argument is null. Values are read from the current row of the
        // given cursor, so the caller must have positioned it (the factory calls moveToFirst).
        if (context != null && cursor != null) {
            UserSetting userSettings =  UserSetting.getInstance(context);
            MatrixCursor bannerCursor = new CustomizationWelcomeBannerCursor(
                    COLUMN_NAMES, userSettings);
            // Falls back to -1 when the cursor has no _id column. That -1 then ends up in the row
            // id and in both intents.
            long categoryId = CursorHelper.getLong(cursor, "_id", -1);
            Object[] params = new Object[COLUMN_NAMES.length];

            int index = 0;
            // Values are stored in COLUMN_NAMES order so each array slot lines up with its column.
            // Unlisted columns (thumbnail, intent, track_event_info_*) fall through to null.
            for (String columnName : COLUMN_NAMES) {
                Object param = null;
                if ("_id".equals(columnName)) {
                    param = Long.valueOf(categoryId);
                } else if ("title".equals(columnName)) {
                    param = CursorHelper.getString(cursor, "title");
                } else if ("icon".equals(columnName)) {
                    param = null;
                } else if ("view_type".equals(columnName)) {
                    param = Integer.valueOf(BrowserColumns.Banner.ViewType.WELCOME);
                } else if ("description".equals(columnName)) {
                    param = getDescription(context, categoryId);
                } else if ("background_image".equals(columnName)) {
                    param = null;
                } else if ("button_title".equals(columnName)) {
                    param = context.getString(R.string.mv_ctm_banner_check_btn_txt);
                } else if ("button2_title".equals(columnName)) {
                    param = "";
                } else if ("button_intent".equals(columnName)) {
                    Bundle extras = new Bundle();
                    extras.putLong("key_category_id", categoryId);
                    param = BrowserBundleHelper.createIntentBlob(
                            "com.sonyericsson.video.action.SCROLL_TO_CATEGORY", null, null, extras);
                } else if ("button2_intent".equals(columnName)) {
                    param = null;
                } else if ("close_intent".equals(columnName)) {
                    // The close action carries this category's banner item uri under the top
                    // items. A DELETE_BANNER request can then identify which banner was dismissed.
                    String bannerItemUri = BrowserUris.Default.getBannerItemUri(
                            PresetIdHolder.getInstance(context).getTopItems(), categoryId).toString();
                    IntentHolder holder = new IntentHolder.Builder(
                            "com.sonyericsson.video.action.DELETE_BANNER", bannerItemUri).build();
                    param = holder.getByteArray();
                } else {
                    param = null;
                }
                params[index] = param;
                index++;
            }
            bannerCursor.addRow(params);
            // The single row is preselected, so callers can read it without moving first.
            bannerCursor.moveToFirst();
            ret = bannerCursor;
        }
        return ret;
    }

    private static String getDescription(Context context, long categoryId) {
        String description;
        if (categoryId == CRACKLE_CATEGORY_ID) {
            description = context.getString(R.string.mv_ctm_banner_check_sub_crackle_txt);
        } else {
            description = context.getString(R.string.mv_ctm_banner_check_sub_txt);
        }
        return description;
    }

    /**
     * Deletes the welcome banner item with the given id.
     *
     * @param context A Context.
     * @param id The id of the welcome banner item.
     */
    @SuppressWarnings("deprecation")
    static void deleteBanner(Context context, long id) {
        // The write is asynchronous, so isShowBanner may still return true right after this call.
        // Once stored, the listener dispatches a change to observers.
        UserSetting.getInstance(context).writeIntAsync(
                "customization_banner_show_setting_prefs", 1);
    }

    /**
     * The listener is attached here and removed only in close(), so every instance must be closed
     * to detach from the shared UserSetting.
     */
    private CustomizationWelcomeBannerCursor(String[] columnNames, UserSetting userSettings) {
        super(columnNames);
        mUserSetting = userSettings;
        mUserSetting.addListener(mUserSettingListener);
    }

    @Override
    public void close() {
        super.close();
        mDispatchChangeController.close();
        if(mUserSetting != null) {
            mUserSetting.removeListener(mUserSettingListener);
        }
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Observers are also given to the controller, because the controller's dispatchChange is
        // what notifies them when the show setting changes.
        super.registerContentObserver(observer);
        if(observer != null)
            mDispatchChangeController.registerContentObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        if(observer != null)
            mDispatchChangeController.unregisterContentObserver(observer);
    }

    /**
     * Returns track event bundle for customization welcome banner.
     * @param context A Context.
     * @param obj Object.
     * @param eventActionId Event action ID.
     * @return track event update {@link Bundle}.
     */
    private static Bundle createCustomizationTrackEvent(Context context, long obj, int eventActionId) {
        return createTrackEventBundle(context.getResources().getString(R.string.category_banner),
                context.getResources().getString(eventActionId),
                String.valueOf(obj));
        }

    /**
     * Returns track event bundle.
     * @param eventType Event type.
     * @param eventAction Event action.
     * @param label Event label.
     * @return track event {@link Bundle}.
     */
    private static Bundle createTrackEventBundle(String eventType, String eventAction, String label) {
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putString("bundle_key_track_event_label", label);
        // The event value is always 0; only type, action and label vary.
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }

}
