/*
 * Wires the navigation drawer into the browser activity. It owns the DrawerLayout listener, the
 * toolbar navigation button, and the drawer and extension list adapters, and it forwards drawer
 * open, slide and close events to registered DrawerControllerMonitorable objects. The constructor
 * only stores the activity; most other calls do nothing until init has created the views and
 * adapters they check for, and destroy releases the adapters and the footer. The last slide offset
 * is tracked to judge slide direction and whether an animation is running. Whether the user has
 * learned the drawer is read from user settings and saved back after the first close.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.adapter.DrawerAdapter;
import com.sonyericsson.video.browser.adapter.ExtensionAdapter;
import com.sonyericsson.video.common.AccessibilityHelper;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.DrawerControllerMonitorable;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.widget.ImportantFooterLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the Navigation Drawer.
 *
 *
 */
class DrawerController implements BrowserTransitionManager.CategoryObserver {

    /**
     * Loader id shared by both adapters through one LoaderManagerWrapper.
     */
    private static final int LOADER_ID_DRAWER = 200;
    /**
     * Slide offsets within this margin of 0 or of SCALE_BASE count as closed or fully open.
     */
    private static final float ACTION_BAR_HIDE_SLIDE_POS_THRESHOLD = 0.02f;
    /** Define the maximum area of screen transition  */
    private static final float SCALE_BASE = 1.0f;

    private final Activity mActivity;
    private View mRootView;
    private DrawerLayout mDrawerLayout;
    private CustomIconActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter mDrawerAdapter;
    private ExtensionAdapter mExtensionAdapter;
    private ImportantFooterLayout mImportantFooterLayout;
    private final View.OnClickListener mNavigationClickListener;
    /**
     * Last offset seen by onDrawerSlide, running from 0 when closed to SCALE_BASE when open; set
     * to SCALE_BASE whenever the drawer is opened from code, so isDrawerAnimRunning reports no
     * animation.
     */
    private float mPreviousSlideOffset;

    /**
     * Loaded in init, then set to true and saved on the first close; while it is false,
     * openForDrawerIntroduction opens the drawer.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Copy of the last applied configuration, diffed against new ones; it is null before init and
     * after destroy, which makes onConfigurationChanged do nothing.
     */
    private Configuration mConfiguration;

    /**
     * Touch listener that consumes all touch events on the drawer wrap view.
     */
    private final View.OnTouchListener mDrawerWrapListener = new View.OnTouchListener() {
        // Returning true consumes every touch on the drawer wrap, so touches on the drawer's own
        // background are not passed on to views behind it.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // nop
            return true;
        }
    };

    /**
     * Listener for receiving focus change, used to close the drawer when focus changes.
     *
     * @see #closeDrawer()
     */
    private final View.OnFocusChangeListener mOnFocusChangeListener =
            new View.OnFocusChangeListener() {
        // Given to the adapters; when a view loses focus while the root view still holds focus,
        // focus has moved elsewhere in the layout, so the drawer closes.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && mRootView != null && mRootView.hasFocus()) {
                closeDrawer();
            }
        }
    };

    /**
     * Objects told of drawer open, slide and close, in insertion order; nulls and duplicates are
     * never added.
     */
    private final List<DrawerControllerMonitorable> mDrawerControllerMonitorableList =
            new ArrayList<DrawerControllerMonitorable>();

    /**
     * Constructor.
     *
     * @param activity {@link Activity}.
     * @param navigationClickListener the listener for navigation icon
     */
    DrawerController(Activity activity, final View.OnClickListener navigationClickListener) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity not allowed to be null.");
        }
        mActivity = activity;
        mNavigationClickListener = navigationClickListener;
    }

    /**
     * Initializes the drawer, all parameters are mandatory.
     *
     * @param rootview Activity layout.
     * @param drawerLayout {@link DrawerLayout}.
     * @param drawerList View for the drawer.
     * @param extensionList View for the extensions.
     * @param intentHandler Handles all the Intents.
     * @param isDrawerOpened boolean true if the drawer is opened.
     * @param selectedId The id of the selected fragment.
     */
    void init(View rootview, DrawerLayout drawerLayout, ListView drawerList,
            ListView extensionList, BrowserTransitionManager intentHandler,
            boolean isDrawerOpened, long selectedId) {
        // All views and the transition manager are required, and the activity must also contain
        // the toolbar view, because the drawer toggle looks it up.
        if (rootview == null
                || drawerLayout == null
                || drawerList == null
                || extensionList == null
                || intentHandler == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mRootView = rootview;
        mDrawerLayout = drawerLayout;

        mDrawerLayout.findViewById(R.id.drawer_wrap).setOnTouchListener(mDrawerWrapListener);

        mImportantFooterLayout = (ImportantFooterLayout)mDrawerLayout.findViewById(
                R.id.drawer_main);
        BidiUtils.adjustNavigationBarMargin(mDrawerLayout.findViewById(R.id.drawer_main),
                mActivity);

        // Read before the toggle is attached, because its close callback checks and updates this
        // flag.
        mUserLearnedDrawer = getUserSetting().isUserLearnedDrawer();
        // Creates mDrawerToggle, which the setDrawerIndicatorEnabled call below relies on.
        setUpNavigationDrawer();

        LoaderManagerWrapper loadMgr =
                new LoaderManagerWrapper(mActivity.getLoaderManager(), LOADER_ID_DRAWER);
        mDrawerAdapter = new DrawerAdapter(mActivity, drawerList, intentHandler,
                loadMgr, drawerLayout, selectedId, mOnFocusChangeListener);
        mDrawerAdapter.init();
        // The drawer adapter is monitored for drawer events; the extension adapter is not.
        addDrawerControllerMonitorable(mDrawerAdapter);

        mExtensionAdapter = new ExtensionAdapter(mActivity, extensionList,
                intentHandler, loadMgr, drawerLayout, mOnFocusChangeListener);
        mExtensionAdapter.init();

        // When restoring an open drawer, the action bar is hidden and the offset is set to fully
        // open, so the first slide is judged against the open position.
        if (isDrawerOpened) {
            ActionBarWrapper wrapper = ActionBarWrapper.get(mActivity);
            if (wrapper != null) {
                wrapper.hide(false);
            }
            mPreviousSlideOffset = SCALE_BASE;
        }

        // Runs after the drawer adapter exists, so its list picks up the same focusability.
        setFocusable(isDrawerOpened);
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Copied so that later diffs compare against this snapshot.
        mConfiguration = new Configuration(rootview.getResources().getConfiguration());
        setNavibarBackgroundVisibility(mConfiguration);
    }

    void onConfigurationChanged(Configuration newConfig) {
        if (null != mConfiguration) {
            Configuration diffConf = new Configuration(mConfiguration);
            // diff returns a bitmask of changed fields: a font scale change redraws both lists,
            // and an orientation change redoes the footer margins and the navigation bar
            // background.
            int diff = diffConf.diff(newConfig);
            if ((ActivityInfo.CONFIG_FONT_SCALE & diff) != 0) {
                if (mDrawerAdapter != null) {
                    mDrawerAdapter.invalidateViews();
                }
                if (mExtensionAdapter != null) {
                    mExtensionAdapter.invalidateViews();
                }
            }

            // Re-import footer margin considering configuration change
            if (((diff & ActivityInfo.CONFIG_ORIENTATION) != 0)) {
                if (mDrawerLayout != null && mImportantFooterLayout != null) {
                    BidiUtils.adjustNavigationBarMargin(mImportantFooterLayout, mActivity);
                    WindowUtils.adjustPaddingBottomForNavibar(mImportantFooterLayout, mActivity);
                    mImportantFooterLayout.requestLayout();
                    setNavibarBackgroundVisibility(newConfig);
                }
            }
            // Stored after handling, so the next change is diffed against this one.
            mConfiguration = new Configuration(newConfig);
        }
    }

    /**
     * Updates/refreshes all the lists in the drawer.
     */
    void update() {
        if (mExtensionAdapter != null) {
            mExtensionAdapter.update();
        }
    }

    /**
     * Destroys the drawer, it is mandatory to do this before replacing DrawerController.
     * For example when changing orientation.
     */
    void destroy() {
        // The adapter leaves the monitor list before it is destroyed, so no later drawer event
        // reaches it.
        if (mDrawerAdapter != null) {
            removeDrawerControllerMonitorable(mDrawerAdapter);
            mDrawerAdapter.destroy();
            mDrawerAdapter = null;
        }
        if (mExtensionAdapter != null) {
            mExtensionAdapter.destroy();
            mExtensionAdapter = null;
        }

        if (mImportantFooterLayout != null) {
            mImportantFooterLayout.destroy();
            mImportantFooterLayout = null;
        }
        mConfiguration = null;
    }

    /**
     * Opens drawer for drawer introduction.
     */
    void openForDrawerIntroduction() {
        // Acts only for a user who has not yet closed the drawer once, and only after init has set
        // the root view.
        if (!mUserLearnedDrawer && mRootView != null) {

            final View drawerWrapLayout = mDrawerLayout.findViewById(R.id.drawer_wrap);

            if (drawerWrapLayout != null) {
                mDrawerLayout.openDrawer(drawerWrapLayout);

                // Marks the drawer as fully open without waiting for slide callbacks.
                mPreviousSlideOffset = SCALE_BASE;
            }
        }
    }

    /**
     * Indicates if a transaction can be performed between fragments in the UI.
     *
     * @param allowed boolean, true if a transaction can be performed.
     */
    void setTransactionAllowed(boolean allowed) {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.setTransactionAllowed(allowed);
        }
    }

    boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (mDrawerToggle != null) {
            ret = mDrawerToggle.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Synchronizes the state of the drawer.
     */
    void syncState() {
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    boolean isDrawerOpened() {
        if (mDrawerLayout != null) {
            final View drawerWrapLayout = mDrawerLayout.findViewById(R.id.drawer_wrap);
            if (drawerWrapLayout != null) {
                return mDrawerLayout.isDrawerOpen(drawerWrapLayout);
            }
        }
        return false;
    }

    boolean isDrawerAnimRunning() {
        // True only for offsets strictly between the threshold and SCALE_BASE minus it; with 0.02,
        // an offset of 0.5 counts as animating, while 0.01 or 0.99 do not.
        if (mPreviousSlideOffset > ACTION_BAR_HIDE_SLIDE_POS_THRESHOLD
                && mPreviousSlideOffset < (SCALE_BASE - ACTION_BAR_HIDE_SLIDE_POS_THRESHOLD)) {
            return true;
        }
        return false;
    }

    void closeDrawer() {
        if (mDrawerLayout != null) {
            final View drawerWrapLayout = mDrawerLayout.findViewById(R.id.drawer_wrap);
            if (drawerWrapLayout != null) {
                mDrawerLayout.closeDrawer(drawerWrapLayout);
            }
        }
    }

    long getSelectedId() {
        // -100 is returned when init has not run or destroy has cleared the adapter.
        long ret = -100L;
        if (mDrawerAdapter != null) {
            ret = mDrawerAdapter.getSelectedId();
        }
        return ret;
    }

    void setSelectedPositionToDefault() {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.setSelectedPositionToDefault();
        }
    }

    void lockDrawer(boolean lock) {
        if (mDrawerLayout != null) {
            // Locking keeps the drawer closed and disables the indicator, so the toolbar
            // navigation button then calls the constructor's click listener instead of toggling.
            mDrawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                                                 : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(!lock);
        }
    }

    /**
     * Adds the {@link DrawerControllerMonitorable} object for monitoring the drawer state.
     * If the operation will succeed, the given object is held internally, so this call
     * will increase the reference count of the given object.
     *
     * @param drawerControllerMonitorable the object to monitor the drawer state.
     */
    void addDrawerControllerMonitorable(
            DrawerControllerMonitorable drawerControllerMonitorable) {
        // Null and already-present objects are ignored, so each monitor is told of each event
        // once.
        if (drawerControllerMonitorable != null
                && !mDrawerControllerMonitorableList.contains(drawerControllerMonitorable)) {
            mDrawerControllerMonitorableList.add(drawerControllerMonitorable);
        }
    }

    /**
     * Removes the ( @link DrawerControllerMonitorable} object which is a target of the monitoring
     * if the specified object exists.
     * If the operation will succeed, the given object will be removed internally, so this call
     * will decrease the reference count of the given object.
     *
     * @param drawerControllerMonitorable the object to stop monitoring.
     */
    void removeDrawerControllerMonitorable(
            DrawerControllerMonitorable drawerControllerMonitorable) {
        mDrawerControllerMonitorableList.remove(drawerControllerMonitorable);
    }

    /**
     * Sets the visibility of StatusBar view.
     * The drawer layout has own view which pretend to be the StatusBar area for expanding
     * background. This method set the visibility of it according to the show state of StatusBar.
     *
     * @param visible true to show the StatusBar view, false to hide it.
     */
    void setVisibleStatusBarView(boolean visible) {
        // Relies on init having set the drawer layout.
        final View statusBarView = mDrawerLayout
                .findViewById(R.id.drawer_status_bar);
        if (statusBarView != null) {
            statusBarView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the id from the transition manager's category callback to the drawer adapter as its
     * selection.
     */
    @Override
    public void onChange(long id) {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.setSelectedId(id);
        }
    }

    private void setUpNavigationDrawer() {
        //Create the CustomIconActionBarDrawerToggle.
        mDrawerToggle = new CustomIconActionBarDrawerToggle();

        //Set the listener to drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Besides registered monitors, the top fragment also hears of the opening if it is a monitor
     * and not already registered, so it is not told twice; only the open event reaches it this
     * way.
     */
    private void notifyDrawerOpened() {
        for (DrawerControllerMonitorable monitorable : mDrawerControllerMonitorableList) {
            monitorable.onDrawerOpened();
        }

        FragmentManager fragmentManager = mActivity.getFragmentManager();
        Fragment fragment = BrowserTransitionManager.getTopFragment(fragmentManager);
        if (fragment instanceof DrawerControllerMonitorable
                && !mDrawerControllerMonitorableList.contains(fragment)) {
            ((DrawerControllerMonitorable)fragment).onDrawerOpened();
        }
    }

    private void notifyDrawerSliding(boolean isOpen, float slideOffset) {
        for (DrawerControllerMonitorable monitorable : mDrawerControllerMonitorableList) {
            monitorable.onDrawerSliding(isOpen, slideOffset);
        }
    }

    private void notifyDrawerClosed() {
        for (DrawerControllerMonitorable monitorable : mDrawerControllerMonitorableList) {
            monitorable.onDrawerClosed();
        }
    }

    /**
     * Class for handing the {@link DrawerLayout}.
     */
    private class CustomIconActionBarDrawerToggle implements DrawerLayout.DrawerListener {
        /**
         * Starts true; while it is true, the navigation button and the home menu item toggle the
         * drawer.
         */
        private boolean mDrawerIndicatorEnabled = true;
        private final Drawable mNavigationIcon;
        private final Toolbar mToolBar;

        CustomIconActionBarDrawerToggle() {
            mNavigationIcon =
                    ResourceUtils.getDrawable(mActivity, R.drawable.drawer_icn);
            mToolBar = (Toolbar) mActivity.findViewById(R.id.toolbar);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the indicator disabled, the click goes to the listener passed to the
                    // outer constructor.
                    if (mDrawerIndicatorEnabled) {
                        toggle();
                    } else {
                        mNavigationClickListener.onClick(v);
                    }
                }
            });
            mToolBar.setNavigationContentDescription(
                    AccessibilityHelper.getNavigateButtonDescription(mActivity));
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // On opening, the drawer becomes focusable and, after the monitors have been told,
            // focus moves into it.
            setFocusable(true);
            notifyDrawerOpened();
            if (drawerView != null) {
                drawerView.requestFocus();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            setFocusable(false);
            notifyDrawerClosed();
            // The first close records that the user has learned the drawer and saves it
            // asynchronously, so the introduction does not open the drawer again.
            if (!mUserLearnedDrawer) {
                //remember that user has learned about drawer.
                mUserLearnedDrawer = true;
                getUserSetting().writeAsync("user_learned_drawer_prefs", mUserLearnedDrawer);
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            boolean isClosing;
            // Closing means the offset is below the threshold and still falling. Example: 0.05
            // then 0.01 reports closing, while 0.0 then 0.01 reports opening, as does any offset
            // at or above 0.02.
            if (slideOffset < ACTION_BAR_HIDE_SLIDE_POS_THRESHOLD
                    && slideOffset < mPreviousSlideOffset) {
                isClosing = true;
            } else {
                isClosing = false;
            }

            if (isClosing) {
                notifyDrawerSliding(false, slideOffset);
            } else {
                notifyDrawerSliding(true, slideOffset);
            }
            mPreviousSlideOffset = slideOffset;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        private void setDrawerIndicatorEnabled(boolean enable) {
            // Only enabling resets the icon; disabling changes the flag and leaves the current
            // icon in place.
            if (enable != mDrawerIndicatorEnabled) {
                if (enable) {
                    mToolBar.setNavigationIcon(mNavigationIcon);
                }
                mDrawerIndicatorEnabled = enable;
            }
        }

        private void syncState() {
            if (mDrawerIndicatorEnabled) {
                mToolBar.setNavigationIcon(mNavigationIcon);
            }
        }

        private boolean onOptionsItemSelected(MenuItem item) {
            // Handles the home item only while the indicator is enabled; otherwise it returns
            // false and leaves the item to the caller.
            if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled) {
                toggle();
                return true;
            }
            return false;
        }

        private void toggle() {
            // Uses the start edge, which follows layout direction, rather than the drawer wrap
            // view used elsewhere.
            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    private UserSetting getUserSetting() {
        return UserSetting.getInstance(mActivity);
    }

    /**
     * Called with true on open and false on close, so the drawer layout and its list are focusable
     * only while the drawer is open.
     */
    private void setFocusable(boolean focusable) {
        if (mDrawerLayout != null) {
            mDrawerLayout.setFocusable(focusable);
        }
        if (mDrawerAdapter != null) {
            mDrawerAdapter.setFocusable(focusable);
        }
    }

    private void setNavibarBackgroundVisibility(Configuration configuration) {
        View view = mDrawerLayout.findViewById(R.id.drawer_navi_bar_background_view);
        if (view != null) {
            // Phones in landscape hide the background view; tablets and any portrait layout show
            // it.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    !DeviceProperty.isTablet(mActivity.getResources())) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
