package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserSortMenuInfo;
import com.sonyericsson.video.common.Backable;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;

/**
 * The option menu controller for browser.
 */
public final class BrowserOptionMenuController {

    private final Activity mActivity;

    private BrowserSortMenuInfo mSortInfo;

    private final BrowserOptionMenuSettings mSettings;

    /**
     * Constructor.
     * @param activity
     *            an Activity
     */
    public BrowserOptionMenuController(final Activity activity) {
        // The activity is used for inflation, route checks and launching screens, so it is
        // required.
        if (activity == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        mActivity = activity;
        mSettings = new BrowserOptionMenuSettings();
    }

    /**
     * Sets the mode number to switch menu visibility depending on the current
     * view.
     * @param mode
     *            the current mode number
     */
    public void setMode(final int mode) {
        mSettings.setMode(mode);
    }

    /**
     * Updates the provider for the sort info.
     * @param info
     *            the sort info provider
     */
    public void updateSortInfo(final BrowserSortMenuInfo info) {
        mSortInfo = info;
    }

    /**
     * Creates the option menu.
     * @param menu
     *            the menu instance
     * @return if a menu is shown or not
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Clearing first keeps repeated calls from adding a second copy of every inflated item.
        menu.clear();
        mActivity.getMenuInflater().inflate(R.menu.browser, menu);

        final MenuItem itemActionBarSearch = menu.findItem(R.id.actionbar_search);
        if (itemActionBarSearch != null) {
            itemActionBarSearch.setVisible(isItemSearchEnabled());
        }

        final MenuItem itemThrow = menu.findItem(R.id.menu_throw_option);
        if (itemThrow != null) {
            // Throw needs both the current mode to allow it and an available route. Both are
            // checked again each time the menu is created.
            itemThrow.setVisible(mSettings.isThrowEnabled() &&
                    MediaRouteManagerWrapper.isThrowAvailable(mActivity));
        }

        final MenuItem itemVideoQualitySetting = menu.findItem(R.id.menu_video_quality_setting);
        if (itemVideoQualitySetting != null) {
            itemVideoQualitySetting.setVisible(
                    mSettings.isVideoQualitySettingEnabled() &&
                    IntentHelper.ExternalApp.DLNA_VIDEO_QUALITY_SETTING.isAvailable(mActivity));
        }

        final MenuItem itemVideoDataStorageSetting =
            menu.findItem(R.id.menu_video_data_Storage_setting);
        if (itemVideoDataStorageSetting != null) {
            itemVideoDataStorageSetting.setVisible(
                    mSettings.isDataStorageSettingEnabled() &&
                    IntentHelper.ExternalApp.DLNA_VIDEO_DATA_STORAGE_SETTING.isAvailable(mActivity));
        }

        final MenuItem itemVideoHistoryAllClear = menu.findItem(R.id.menu_video_history_all_clear);
        if (itemVideoHistoryAllClear != null) {
            itemVideoHistoryAllClear.setVisible(mSettings.isHistoryAllClearEnabled());
        }

        final MenuItem itemSort = menu.findItem(R.id.menu_sort);
        // When the mode does not enable sort, the item keeps the visibility given in the inflated
        // menu resource. Only an enabled mode narrows it down to whether sort items exist.
        if (itemSort != null && mSettings.isSortEnabled()) {
            itemSort.setVisible(isSortAvailable());
        }

        final MenuItem itemSettings = menu.findItem(R.id.menu_settings);
        if (itemSettings != null) {
            itemSettings.setVisible(mSettings.isSettingsEnabled());
        }

        // Always true, so the menu is shown even when every item ends up hidden.
        return true;
    }

    /**
     * Handles an item is selected event in the option menu.
     * @param item
     *            the selected item
     * @return if the item has been handled
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only ids not listed below fall to the default branch and report false, so the caller can
        // pass them on.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onOptionsHomeSelected();
                break;
            case R.id.menu_throw_option:
                MediaRouteManagerWrapper.launchRemoteDeviceList(mActivity);
                break;
            // The search item is consumed without doing anything; it is never made visible here.
            case R.id.actionbar_search:
                break;
            case R.id.menu_video_quality_setting:
                IntentHelper.ExternalApp.DLNA_VIDEO_QUALITY_SETTING.startActivity(mActivity);
                break;
            case R.id.menu_video_data_Storage_setting:
                IntentHelper.ExternalApp.DLNA_VIDEO_DATA_STORAGE_SETTING.startActivity(mActivity);
                break;
            case R.id.menu_video_history_all_clear:
                HistoryClearConfirmationDialog.show(mActivity);
                break;
            case R.id.menu_settings:
                IntentHelper.startSettings(mActivity);
                break;
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Only a visible item has its enabled state changed. A hidden or absent item is left as it is.
     */
    public void setHistoryAllClearEnabled(Menu menu, boolean isEnabled) {
        final MenuItem itemVideoHistoryAllClear = menu.findItem(R.id.menu_video_history_all_clear);
        if (itemVideoHistoryAllClear != null &&
                itemVideoHistoryAllClear.isVisible()) {
            itemVideoHistoryAllClear.setEnabled(isEnabled);
        }
    }

    /**
     * Performs back function. If the main fragment has Backable, that can be
     * handled by the fragment. Otherwise, moves to the previous fragment from
     * the backstack. If we reach the top, finishes this activity.
     */
    private void onOptionsHomeSelected() {
        final FragmentManager fm = mActivity.getFragmentManager();
        final Fragment topFragment = FragmentController.getTopFragmentFromBackStack(fm);
        // A Backable top fragment gets the first chance. A true result consumes the home press.
        if (topFragment instanceof Backable) {
            final boolean ret = ((Backable) topFragment).back();
            if (ret) {
                return;
            }
        }

        if (fm.getBackStackEntryCount() != 0) {
            // With a null name and no flags, only the top back stack entry is popped.
            fm.popBackStack(null, 0);
        } else {
            mActivity.finish();
        }
    }

    /**
     * @return if search menu is enabled
     */
    private boolean isItemSearchEnabled() {
        // Search is always hidden.
        return false;
    }

    /**
     * @return if the sort menu is available
     */
    private boolean isSortAvailable() {
        // Sort needs sort info to have been set and to report at least one item. Zero items hides
        // it.
        return mSortInfo != null && 0 < mSortInfo.getNumOfSortMenuItems();
    }
}
