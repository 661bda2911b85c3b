/*
 * Lists devices in a single column, using a DevicePortalAdapter wrapped in a MergedAdapter.
 * onCreateView sets up the action bar, registers with the drawer controller and creates the option
 * menu controller. onViewCreated then builds the adapters, the context menu builder and the
 * loading and no-device indicators, and a loader listener swaps these indicators when loading
 * ends. onResume either shows the network-usage dialog or starts monitoring and device loading,
 * which onPause stops, and onDestroyView releases the views and adapters. Orientation and window
 * size changes re-apply the list's top padding and the navigation bar margin.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.DrawerControllerMonitorable;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WifiManagerWrapper;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.settings.NetworkUsageDeniedDialogFragment;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.MergedAdapter;

import java.util.ArrayList;
import java.util.List;

/** Fragment class for showing the shortcuts to network devices.
 *
 */
public class ShortcutsFragment extends Fragment implements DrawerControllerMonitorable {

    /**
     * One column, so each device tile takes its own row in the list.
     */
    private static final int NUM_OF_COLUMNS = 1;

    static final String FRAGMENT_TAG = "ShortcutsFragment";

    private WifiManagerWrapper mWifiManager;

    private ListView mListView;

    private DevicePortalAdapter mDevicesAdapter;

    private ContextMenuListener mContextMenuListener;

    private MergedAdapter mAdapter;

    private Configuration mConfiguration;

    private Activity mActivity;

    private WindowSizeChangeNotifier mWindowSizeChangeNotifier;

    private DrawerController mDrawerController;

    private BrowserOptionMenuController mOptionMenuController;

    private View mRootView;

    /**
     * Window size changes re-apply the same padding and margin as an orientation change.
     */
    private WindowSizeChangeNotifier.OnWindowSizeChangeListener mOnWindowSizeChangeListener =
            new WindowSizeChangeNotifier.OnWindowSizeChangeListener() {

                @Override
                public void onWindowSizeChanged(int w, int h, boolean isWindow, int flag) {
                    adjustViewMarginAndPadding();
                }
            };

    /**
     * Runs when the devices adapter finishes loading; a count of zero or less shows the no-device
     * view.
     */
    private final BrowserAdapter.LoaderListener mLoaderListener =
            new BrowserAdapter.LoaderListener() {
                @Override
                public void onLoadFinished(BrowserAdapter adapter) {
                    setLoadingIconVisibility(View.GONE);
                    showNoDeviceView(adapter.getCount() <= 0);
                }
            };

    /**
     * Does nothing once the fragment is detached, because mActivity is then null. Otherwise it
     * sets the list's top padding to the action bar height and moves the root view clear of the
     * navigation bar.
     */
    private void adjustViewMarginAndPadding() {
        if (mActivity != null) {
            if (mRootView != null) {
                adjustLayoutWithNaviBar(mActivity, mRootView);
            }
            if (mListView != null) {
                mListView.setPaddingRelative(mListView.getPaddingStart(),
                        ActionBarWrapper.getActionBarHeight(mActivity),
                        mListView.getPaddingEnd(), mListView.getPaddingBottom());
            }
        }
    }

    private void showNoDeviceView(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        setNoDevicesVisibility(visibility);
    }

    static ShortcutsFragment newInstance() {
        return new ShortcutsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the rest of the lifecycle; onAttach runs before onCreate, so
        // onCreate can already pass it to the Wi-Fi wrapper.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that arrive after detaching, such as the dialog dismiss handler in
        // onResume, can tell the fragment is gone.
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWifiManager = new WifiManagerWrapper(mActivity);
        setHasOptionsMenu(true);
        EasyTrackerWrapper.getInstance().trackPageView(getString(R.string.category_devices));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain this list, so the fragment fails at once without it.
        mListView = (ListView)view.findViewById(R.id.browse_list);
        if (mListView == null) {
            throw new IllegalArgumentException(
                    "ListView cannot be null");
        }
        // The list itself is not focusable but its items are, so focus moves between the tiles'
        // own views.
        mListView.setFocusable(false);
        mListView.setItemsCanFocus(true);

        setActionBar();
        mListView.setPaddingRelative(mListView.getPaddingStart(),
                ActionBarWrapper.getActionBarHeight(mActivity),
                mListView.getPaddingEnd(), mListView.getPaddingBottom());
        ContextMenuBuilder contextMenuBuilder = new ContextMenuBuilder(
                ShortcutsFragment.this);

        // -1 removes the item cap in PortalAdapterBase, so every device the adapter loads is
        // listed.
        mDevicesAdapter = new DevicePortalAdapter(mActivity, mWifiManager,
                DeviceTilesTask.TileSelectionMode.NO_SELECTION, contextMenuBuilder,
                NUM_OF_COLUMNS, PortalAdapterBase.ViewType.LIST, -1);
        List<BrowserAdapter> adapters =
                new ArrayList<BrowserAdapter>();
        adapters.add(mDevicesAdapter);

        mAdapter = new MergedAdapter(mActivity, adapters);
        mAdapter.init();
        mDevicesAdapter.registerLoaderListener(mLoaderListener);
        mListView.setAdapter(mAdapter);

        setContextMenuListener(contextMenuBuilder);

        // Without network consent the loading icon stays hidden and the no-device view shows from
        // the start; onResume then shows the consent dialog.
        boolean isAgreeNetwork = UserSetting.getInstance(mActivity).isNetworkUsageAccepted();
        setLoadingIconVisibility(
                isAgreeNetwork ? View.VISIBLE : View.GONE);
        showNoDeviceView(isAgreeNetwork ? false : true);

        if (Config.isEnableWindowSizeChangeNotifier()) {
            mWindowSizeChangeNotifier = new WindowSizeChangeNotifier(view,
                    mOnWindowSizeChangeListener);
        }

        // A copy of the current configuration, kept so onConfigurationChanged can diff against it.
        mConfiguration = new Configuration(getResources().getConfiguration());
        adjustLayoutWithNaviBar(mActivity, view);
        // Stored so that later size and orientation changes can adjust this view's margin again.
        mRootView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consent is checked on every resume, so once it has been granted the next resume starts
        // the search.
        if (!UserSetting.getInstance(mActivity).isNetworkUsageAccepted()) {
            NetworkUsageDeniedDialogFragment.show(mActivity,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The dismiss may arrive after the fragment has detached, hence the
                            // check. The activity is expected to be a BrowserActivity, which
                            // supplies the transition manager used to open the categories screen.
                            if (mActivity != null) {
                                BrowserTransitionManager transitionManager =
                                        ((BrowserActivity) mActivity).getBrowserTransitionManager();
                                Intent intent = new Intent(
                                        "com.sonyericsson.video.action.SHOW_CATEGORIES",
                                        BrowserUris.Default.getCategoriesUri());
                                transitionManager.start(mActivity, intent);
                            }
                        }
                    });
        } else {
            // Refreshes the list and restarts the Wi-Fi monitor and the device loading that
            // onPause stopped.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mWifiManager != null) {
                mWifiManager.startWifiMonitor();
            }
            if (mDevicesAdapter != null) {
                mDevicesAdapter.resume();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops what onResume started; each step skips a null field, so pausing before the view
        // exists does nothing.
        if (mWifiManager != null) {
            mWifiManager.stopWifiMonitor();
        }
        if (mDevicesAdapter != null) {
            mDevicesAdapter.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWifiManager = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBar();
        // The drawer controller, if the activity provides one, reports drawer events to this
        // fragment until onDestroyView removes it.
        mDrawerController = DrawerControllerAccessable.Accessor.get(mActivity);
        if (mDrawerController != null) {
            mDrawerController.addDrawerControllerMonitorable(this);
        }
        mOptionMenuController = new BrowserOptionMenuController(mActivity);
        mOptionMenuController.setMode(1);
        return inflater.inflate(R.layout.shortcuts_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDrawerController != null) {
            mDrawerController.removeDrawerControllerMonitorable(this);
        }

        if (mListView != null) {
            // The list drops its adapter before the merged adapter is destroyed.
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mWindowSizeChangeNotifier != null) {
            mWindowSizeChangeNotifier.destroy();
            mWindowSizeChangeNotifier = null;
        }
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
            // The devices adapter is released together with the merged adapter that wraps it.
            mDevicesAdapter = null;
        }
        mContextMenuListener = null;
        if (mOptionMenuController != null) {
            mOptionMenuController = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built only while the activity reports browser option menu mode, and the
        // action bar is then refreshed to match that mode.
        if (mOptionMenuController != null && isBrowserOptionMenuMode()) {
            mOptionMenuController.onCreateOptionsMenu(menu);
            setActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mOptionMenuController != null && isBrowserOptionMenuMode()) {
            mOptionMenuController.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mContextMenuListener != null) {
            mContextMenuListener.onCreateContextMenu(menu, v, menuInfo);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Without a context menu listener the selection falls back to the default handling.
        return mContextMenuListener != null
                ? mContextMenuListener.onContextItemSelected(item)
                        : super.onContextItemSelected(item);
    }

    private void setContextMenuListener(ContextMenuListener contentMenuListener) {
        this.mContextMenuListener = contentMenuListener;
    }

    private void setLoadingIconVisibility(int visibility) {
        // getView is null before the view is created and after it is destroyed, in which case
        // nothing changes.
        View view = getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.loading_videos);
            if (loadingView != null) {
                loadingView.setVisibility(visibility);
            }
        }
    }

    private void setNoDevicesVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.no_device_found);
            if (loadingView != null) {
                loadingView.setVisibility(visibility);
            }
        }
    }

    /** Implementation of {@link DrawerControllerMonitorable}.
     */
    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerSliding(boolean isOpen, float slideOffset) {
    }

    @Override
    public void onDrawerClosed() {
    }
    /**
     * Moves the view so that it does not overlap the navigation bar area.
     */
    private void adjustLayoutWithNaviBar(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        WindowUtils.adjustMarginEndForNavibar(view, activity);
    }

    private boolean isBrowserOptionMenuMode() {
        OptionMenuInfoHolder holder = OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        // An activity that does not provide the holder counts as not being in browser option menu
        // mode.
        return holder == null ? false : holder.isBrowserOptionMenuMode();
    }

    private void setActionBar() {
        ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
        if (actionBarWrapper != null) {
            actionBarWrapper.setHomeAction(true, null);
            actionBarWrapper.setTitle(R.string.mv_drawer_home_network_txt);
            boolean isBrowserOptionMenuMode = isBrowserOptionMenuMode();
            // The background colour depends on whether browser option menu mode is active.
            actionBarWrapper.setBackgroundColor(mActivity, isBrowserOptionMenuMode);
            actionBarWrapper.resetScrollPosition();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mConfiguration != null) {
            // Only orientation changes trigger the adjustment, and the stored configuration is
            // replaced each time so the next diff compares against this one.
            int diff = mConfiguration.diff(newConfig);
            if ((diff & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                adjustViewMarginAndPadding();
            }
            mConfiguration = new Configuration(newConfig);
        }
    }
}
