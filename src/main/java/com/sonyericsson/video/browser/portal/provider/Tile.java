package com.sonyericsson.video.browser.portal.provider;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserActivity;
import com.sonyericsson.video.browser.BrowserOptionMenuSettings;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.ContextMenuBuilder;
import com.sonyericsson.video.browser.ContextMenuListener;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.dlna.DeviceHistoryForgetDialog;
import com.sonyericsson.video.dlna.DeviceHistoryUpdater;
import com.sonyericsson.video.dlna.DeviceInfo;
import com.sonyericsson.video.dlna.WakeOnLanHelper;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A tile of content collection items.
 */
public class Tile {

    /** Size of gallery items */
    public enum SizeType {
        /** Small size items. */
        SMALL,
        /** Large size items. */
        LARGE
    }

    /**
     * Ids come from a static counter that starts at 10. The first tile created gets id 10, the
     * next gets 11, and so on. The counter restarts with the process, so ids are unique only
     * within one run.
     */
    private static int sUniqueIdCounter = 10;

    private final String mText;
    private final int mTextId;
    private final int mIndicatorIcon;
    protected final long mUniqueId;
    /**
     * Tiles start selectable. setUnselectable is one-way and nothing sets this back to true.
     */
    private boolean mIsSelectable = true;
    /**
     * Shared group id for the context menu items added by the nested device tiles.
     */
    private static int TILE_MENU_GROUPID = 120;
    protected final Context mContext;
    private boolean mIsPersistent;

    /**
     * Creates a new Tile instance.
     *
     * @param context The context
     * @param textId The id of the tile's text resource
     * @param indicatorIcon The id of the tile's indicator icon resource
     */
    public Tile(Context context, int textId, int indicatorIcon) {
        // This is the resource-based variant. getText resolves mTextId on every call, so the text
        // follows the current resources.
        mContext = context;
        mTextId = textId;
        mText = null;
        mUniqueId = sUniqueIdCounter;
        sUniqueIdCounter++;
        mIndicatorIcon = indicatorIcon;
        mIsPersistent = true;
    }

    /**
     * Creates a new Tile instance.
     *
     * @param context The context
     * @param text The text
     * @param indicatorIcon The id of the tile's indicator icon resource
     */
    public Tile(Context context, CharSequence text, int indicatorIcon) {
        // This is the text-based variant. mTextId is 0 here, so getText always returns mText,
        // which may be null.
        mContext = context;
        mTextId = 0;
        mText = text == null ? null : text.toString();
        mUniqueId = sUniqueIdCounter;
        sUniqueIdCounter++;
        mIndicatorIcon = indicatorIcon;
        mIsPersistent = true;
    }

    /**
     * Returns the text of the tile.
     *
     * @return The text
     */
    public String getText() {
        // Ids above 0 are read as string resources. Tiles built from text have id 0 and fall back
        // to mText.
        return mTextId > 0 ? mContext.getString(mTextId) : mText;
    }

    /**
     * Returns the indicator icon resource id.
     *
     * @return The icon resource id
     */
    public int getIndicatorIcon() {
        return mIndicatorIcon;
    }

    /**
     * Returns the sub text of the tile. Default implementation returns null.
     *
     * @return The sub text
     * @see {@link #getText()}
     */
    public String getSubText() {
        return null;
    }

    /**
     * Returns the sub image of the tile. Default implementation returns null.
     *
     * @return The sub image
     */
    public Drawable getSubImage() {
        return null;
    }

    /**
     * @return return true to cache tile.
     */
    public boolean isPersistent() {
        // Both constructors set this to true. The device tiles clear it, so they are not cached.
        return mIsPersistent;
    }

    /**
     * Checks if the tile can be clicked or not.
     *
     * @return true if the tile is available otherwise false, default implementation is true.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Checks if the tile contains long click action or not.
     *
     * @return true if the tile has long click action otherwise false, default implementation is
     *         false.
     */
    public boolean hasLongClickAction() {
        return false;
    }

    /**
     * Action which happens when the item is long clicked.
     *
     * @param anchor This view that this menu is "anchored" to.
     * @param menuBuilder The ContextMenuBuilder to handle context menu.
     *
     * @return true if the action can be handled otherwise false, by default false always return.
     */
    public boolean performLongClickAction(View anchor, ContextMenuBuilder menuBuilder) {
        return false;
    }

    /**
     * One-way switch. Once cleared, isSelectable stays false for the life of the tile.
     */
    public final void setUnselectable() {
        mIsSelectable = false;
    }

    /**
     * Returns the drawable of the tile. Default implementation returns null.
     *
     * @param sizeType The size type of the item see size constants.
     * @return The drawable. Can be null.
     */
    public Drawable getDrawable(SizeType sizeType) {
        return null;
    }

    /**
     * Returns the unique id of the Tile.
     *
     * @return The Tile id.
     */
    public long getId() {
        return mUniqueId;
    }

    /**
     * Click action that is invoked when the tile is clicked. Default implementation does nothing.
     *
     * @return true If an action was performed, false otherwise.
     */
    public boolean performClickAction() {
        return false;
    }

    /**
     * Called when the activity which hosts this Tile resumes.
     */
    public void onResume() {
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * Deletes the Tile.
     */
    public void delete() {
        // Base tiles cannot be deleted. A subclass that supports deletion must override this.
        throw new UnsupportedOperationException("Delete not allowed");
    }

    /**
     * Called by the adapter when the tile is removed from cache and not shown anymore.
     */
    public void destroy() {
    }

    /**
     * Used for live content: registers a content observer to get notified about changes to live
     * content.
     */
    public void registerContentObserver() {
    }

    /**
     * Tile for managing device.
     */
    public static class OfflineDeviceTile extends Tile {

        private static final int MENU_ID_FORGET = 100;
        private final Activity mActivity;
        private DeviceInfo mDeviceInfo;

        /**
         * Package-private. Use create, which rejects null arguments before deviceInfo is
         * dereferenced here.
         */
        OfflineDeviceTile(Activity activity, DeviceInfo deviceInfo) {
            super(activity, deviceInfo.getDeviceName(), -1);
            // Device tiles are never persistent, so they are not cached like regular tiles.
            super.mIsPersistent = false;
            mActivity = activity;
            mDeviceInfo = deviceInfo;
        }

        @Override
        public boolean performClickAction() {
            // Clicking a sleeping device only sends a wake request. Returning false reports that
            // no action was performed.
            WakeOnLanHelper.sendRequest(mActivity, mDeviceInfo.getDeviceName(),
                    mDeviceInfo.getMacAddress());
            return false;
        }

        @Override
        public boolean equals(Object that) {
            // Equality stays identity-based, so two tiles built for the same device are not equal.
            return super.equals(that);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String getSubText() {
            return mActivity.getResources().getString(R.string.mv_shc_sleeping_sub_txt);
        }

        @Override
        public boolean isAvailable() {
            // Reported as not clickable. The long-click forget menu below still works.
            return false;
        }

        @Override
        public boolean hasLongClickAction() {
            return true;
        }

        @Override
        public boolean performLongClickAction(View anchor, ContextMenuBuilder menuBuilder) {
            menuBuilder.build(anchor, new ContextMenuListener() {
                @Override
                public boolean onContextItemSelected(MenuItem item) {
                    // This is the only item added in onCreateContextMenu.
                    if (item.getItemId() == MENU_ID_FORGET) {
                        launchForgetDialog();
                    }
                    return false;
                }

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(TILE_MENU_GROUPID, MENU_ID_FORGET, 0, R.string.mv_context_list_forget_txt);
                    menu.setHeaderTitle(mDeviceInfo.getDeviceName());
                }
            });
            return true;
        }

        /**
         * @param activity activity
         * @param devInfo device info
         * @return instance of {@link OfflineDeviceTile}
         */
        public static OfflineDeviceTile create(Activity activity, DeviceInfo devInfo) {
            // Both arguments are dereferenced in the constructor, so they are checked here with a
            // clear message.
            if (devInfo == null || activity == null) {
                throw new IllegalArgumentException("devInfo or activity cannot be null!");
            }
            return new OfflineDeviceTile(activity, devInfo);
        }

        private void launchForgetDialog() {
            // If no fragment manager is returned, the forget dialog is skipped without notice.
            final FragmentManager fm = mActivity.getFragmentManager();
            if (fm != null) {
                final DialogFragment newFragment = DeviceHistoryForgetDialog.newInstance(
                        mDeviceInfo.getDeviceId(), mDeviceInfo.getDeviceName());
                newFragment.show(fm, DeviceHistoryForgetDialog.TAG_HISTORY_FORGET_DIALOG);
            }
        }

        @Override
        public Drawable getDrawable(SizeType sizeType) {
            // The same default icon is used for every size type.
            return mContext.getResources().getDrawable(
                    R.drawable.mv_shortcuts_device_default_icn);
        }
    }

    /**
     * Tile for managing device.
     */
    public static class DeviceTile extends Tile {

        private static final int MENU_ID_DEVICE_SETTING = 120;
        private final Activity mActivity;
        private final String mAuthority;
        private DeviceInfo mDeviceInfo;
        private final Drawable mIcon;

        DeviceTile(Activity activity, Drawable icon, String authority, DeviceInfo deviceInfo) {
            super(activity, deviceInfo.getDeviceName(), -1);
            // Device tiles are never persistent, so they are not cached.
            super.mIsPersistent = false;
            mActivity = activity;
            mAuthority = authority;
            mDeviceInfo = deviceInfo;
            mIcon = icon;
        }

        @Override
        public boolean performClickAction() {
            // The order matters. The first-visit check must see the old last-browsed time, so the
            // timestamp is updated only after navigation.
            if (!startViewPresentationUriIfNecessary()) {
                startBrowserFragment();
            }
            // DeviceInfo is rebuilt, not modified in place. The new instance replaces the field
            // and is passed to DeviceHistoryUpdater.
            mDeviceInfo = mDeviceInfo.buildUpon().setLastBrowsedTime(System.currentTimeMillis())
                    .build();
            DeviceHistoryUpdater.update(mActivity, mDeviceInfo);
            return true;
        }

        @Override
        public boolean equals(Object that) {
            return super.equals(that);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String getSubText() {
            return null;
        }

        @Override
        public boolean hasLongClickAction() {
            // The settings item only opens the presentation URI, so long click is offered only
            // when one exists.
            return mDeviceInfo.getPresentationUri() != null;
        }

        @Override
        public boolean performLongClickAction(View anchor, ContextMenuBuilder menuBuilder) {
            menuBuilder.build(anchor, new ContextMenuListener() {
                @Override
                public boolean onContextItemSelected(MenuItem item) {
                    if (item.getItemId() == MENU_ID_DEVICE_SETTING) {
                        startViewPresentationUri();
                    }
                    return false;
                }

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(TILE_MENU_GROUPID, MENU_ID_DEVICE_SETTING, 0,
                            R.string.mv_context_list_device_settings_txt);
                    menu.setHeaderTitle(mDeviceInfo.getDeviceName());
                }
            });
            return true;
        }

        /**
         * @param activity activity
         * @param devInfo device info
         * @return instance of {@link DeviceTile}
         */
        public static DeviceTile create(Activity activity, Drawable d, String authority, DeviceInfo devInfo) {
            // authority must be non-empty because it is sent as the "dlna_authority" parameter
            // when browsing.
            if (devInfo == null || activity == null || TextUtils.isEmpty(authority)) {
                throw new IllegalArgumentException(
                        "devInfo, activity, authority or cannot be null nor empty!");
            }
            return new DeviceTile(activity, d, authority, devInfo);
        }

        private boolean startViewPresentationUriIfNecessary() {
            // Applies only on the first visit (last browsed time 0) and only if a presentation URI
            // exists. Returns false when no activity starts, and the caller then falls back to the
            // browser.
            return (mDeviceInfo.getPresentationUri() != null && mDeviceInfo.getLastBrowsedTime() == 0) ? startViewPresentationUri()
                    : false;
        }

        private boolean startViewPresentationUri() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(mDeviceInfo.getPresentationUri());
            boolean started = false;
            // Starting an intent with no matching activity would throw ActivityNotFoundException.
            // Here it just returns false.
            if (IntentHelper.isIntentAvailable(mActivity, intent)) {
                mActivity.startActivity(intent);
                started = true;
            }
            return started;
        }

        private void startBrowserFragment() {
            EasyTrackerWrapper.getInstance().trackPageView(
                    mActivity.getString(R.string.category_connected_devices));
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dlna_authority", mAuthority);
            // mActivity must be a BrowserActivity. Any other activity fails here with
            // ClassCastException.
            BrowserTransitionManager transitionManager = ((BrowserActivity) mActivity).getBrowserTransitionManager();
            Intent intent = new Intent("com.sonyericsson.video.action.SHOW_CATEGORY",
                    BrowserUris.Default.getDlnaItemsUri(mContext, parameters, mDeviceInfo));
            intent.putExtra("key_title", mDeviceInfo.getDeviceName());
            intent.putExtra("key_is_category_child", true);
            intent.putExtra("key_option_menu_mode", BrowserOptionMenuSettings.CDS_MODE);
            intent.putExtra("key_is_network_usage", true);
            transitionManager.start(mActivity,intent);
        }

        @Override
        public Drawable getDrawable(SizeType sizeType) {
            // Falls back to the default device icon when create was given a null drawable.
            // sizeType is ignored.
            return mIcon != null ? mIcon : mContext.getResources().getDrawable(
                    R.drawable.mv_shortcuts_device_default_icn);
        }
    }
}
