package com.sonyericsson.video.browser.provider;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.sonyericsson.video.common.DispatchChangeController;
import com.sonyericsson.video.common.UserSetting;

/**
 * A CursorWrapper class that provides convenient way to override values of
 * the header_bg_image and header_items columns.
 */
class PresetCategoryCursorWrapper extends CursorWrapper {

    /**
     * Lets observers registered on this cursor be notified of banner setting changes, separately
     * from the wrapped cursor's own notifications.
     */
    private final DispatchChangeController mDispatchChangeController =
            new DispatchChangeController();
    private final UserSetting mUserSetting;
    /**
     * -1 means no override, so getBlob and getLong pass straight through to the wrapped cursor.
     */
    private long mCategoryId = -1;
    private long mHeaderItem;
    private byte[] mHeaderBgImage;
    private final ObserverProxy mProxy;

    /**
     * Notifies observers when a banner show setting changes.
     */
    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(String key) {
            if (mUserSetting == null) {
                return;
            }
            // Only the two banner preference keys trigger a change notification. Other keys are
            // ignored.
            if ("update_banner_show_setting_prefs".equals(key)
                    || "customization_banner_show_setting_prefs".equals(key)) {
                mDispatchChangeController.dispatchChange(null);
            }
        }
    };

    /**
     * Create an instance of PresetCategoryCursorWrapper.
     *
     * @param cursor The Cursor that created by query.
     * @param userSetting The user setting whose changes are observed.
     * @param proxy Observer proxy
     */
    PresetCategoryCursorWrapper(Cursor cursor, UserSetting userSetting, ObserverProxy proxy) {
        super(cursor);
        if (userSetting == null) {
            throw new IllegalArgumentException("userSetting not allowed to be null.");
        }
        mUserSetting = userSetting;
        // The listener is removed only in close(), so a wrapper that is never closed stays
        // registered with the UserSetting.
        mUserSetting.addListener(mUserSettingListener);
        mProxy = proxy;
    }

    /**
     * @param categoryId The ID for preset category.
     * @param headerItem The header items for preset category.
     * @param headerBgImage The header background image for preset category.
     */
    public void changeHeader(long categoryId, long headerItem, byte[] headerBgImage) {
        mCategoryId = categoryId;
        mHeaderItem = headerItem;
        mHeaderBgImage = headerBgImage;
    }

    /**
     * Returns the overridden header background image for the changed category.
     */
    @Override
    public byte[] getBlob(int columnIndex) {
        if ((mCategoryId != -1)
                && (columnIndex == getColumnIndex("header_bg_image"))) {
            // The override applies only to the row whose _id equals the changed category, and
            // other rows return stored values. _id is read through super.getLong.
            if (mCategoryId == super.getLong(getColumnIndex("_id"))) {
                return mHeaderBgImage;
            }
        }
        return super.getBlob(columnIndex);
    }

    /**
     * Returns the overridden header items for the changed category.
     */
    @Override
    public long getLong(int columnIndex) {
        if ((mCategoryId != -1)
                && (columnIndex == getColumnIndex("header_items"))) {
            if (mCategoryId == super.getLong(getColumnIndex("_id"))) {
                return mHeaderItem;
            }
        }
        return super.getLong(columnIndex);
    }

    @Override
    public void close() {
        // Observers held by the proxy for this cursor are dropped before the wrapped cursor
        // closes.
        if (mProxy != null) {
            mProxy.removeAll(this);
        }
        super.close();
        mHeaderBgImage = null;
        mDispatchChangeController.close();
        if (mUserSetting != null) {
            mUserSetting.removeListener(mUserSettingListener);
        }
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // With a proxy, the observer is registered through the proxy instead of the wrapped
        // cursor. In both cases a non-null observer is also given to the dispatch controller, so
        // banner setting changes reach it.
        if (mProxy != null) {
            mProxy.addObserver(this, observer);
        } else {
            super.registerContentObserver(observer);
        }
        if (observer != null) {
            mDispatchChangeController.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        if (mProxy != null) {
            mProxy.removeObserver(this, observer);
        } else {
            super.unregisterContentObserver(observer);
        }
        if (observer != null) {
            mDispatchChangeController.unregisterContentObserver(observer);
        }
    }
}
