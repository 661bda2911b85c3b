/*
 * Hosts the video browser and decides when its content may first be shown. onCreate builds the
 * toolbar, drawer, transition manager, player-wrapper fragment and service connections. Content
 * start waits on two preprocess flags: database migration finished, and the first-time welcome
 * check finished. The network-usage check leads to the welcome check, and each path ends in
 * startFragments, which runs only when both flags are set and fragment transactions are allowed.
 * mFragmentTransactionAllowed is turned on in onCreate and onResume, turned off in onStop and
 * onSaveInstanceState, and copied to the helpers that load fragments. Permissions are checked on
 * every start, and key, back and several accessor calls go to the player-wrapper fragment, which
 * is found by its tag.
 */
package com.sonyericsson.video.browser;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapManagerAccessor;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Backable;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.MAPIWrapper;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.metadata.MetadataSyncController;
import com.sonyericsson.video.metadata.provider.DatabaseMigrationListener;
import com.sonyericsson.video.metadata.provider.MetadataProviderStatus;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.playanywhere.PlayAnywhereConnectionHandler;
import com.sonyericsson.video.player.MediaRouteManagerWrapperAccessable;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.player.PlayAnywhereHandleable;
import com.sonyericsson.video.player.PlayerServiceHandleable;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.player.ShutdownBroadcastReceiver;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;
import com.sonyericsson.video.security.IPermissionListener;
import com.sonyericsson.video.security.PermissionDuidReadChecker;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.PermissionManagerAccessable;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUServiceClientAccessible;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;
import com.sonyericsson.video.widget.VisibilityChangeNotifiableLinearLayout;

/**
 * Main activity. Will hold fragments like BrowserFragmentCategory.
 */
public final class BrowserActivity extends AppCompatActivity implements UserSetting.UserSettingListener,
        DatabaseMigrationListener, VUServiceClientAccessible, PlayerServiceHandleable,
        BrowserTransitionManagerAccessable, OptionMenuInfoHolderAccessable,
        PlayerTransitionManagerAccessible, PlayAnywhereHandleable,
        MediaRouteManagerWrapperAccessable, DrawerControllerAccessable,
        ActionBarWrapper.IActionBarWrapperAccessible, INaviBarShadowControllerAccessible,
        PermissionManagerAccessable {

    /**
     * Index into mPreprocessFinished for the database-migration step.
     */
    private static final int PREPROCESS_FINISHED_TYPE_MIGRATION = 0;

    /**
     * Index into mPreprocessFinished for the first-time welcome-screen step.
     */
    private static final int PREPROCESS_FINISHED_TYPE_FIRST_WELCOME_SCREEN = 1;

    /**
     * Bundle key for the drawer's selected id, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_DRAWER_SELECTED_ID = "key_drawer_selected_id";

    /**
     * Bundle key for whether the drawer was open, saved and restored alongside the selected id.
     */
    private static final String KEY_IS_DRAWER_OPENED = "key_is_drawer_opened";

    /**
     * One flag per preprocess step, indexed by the two constants above, so the length must stay at
     * least as large as the highest type plus one. isPreprocessFinished needs every entry true.
     */
    private boolean[] mPreprocessFinished = new boolean[2];

    /**
     * Playback intent received through onNewIntent; it is held until onPostResume so the
     * transition starts after the activity is fully resumed, then cleared.
     */
    private Intent mPlaybackIntent;

    /**
     * True between onResume and onPause; onMigrateFinished and showCategoryFromExternal only start
     * transitions while this is set.
     */
    private boolean mOnForeground;

    private ProgressDialogHandler mMigrationDialogHandler;

    private NetworkUsageController mNetworkUsageController;

    private AccountInfoSynchronizer mAccountInfoSynchronizer;

    private VideoPlayerServiceConnectionHandler mConnectHandler;

    private OptionMenuInfoHolder mOptionMenuInfoHolder;

    private BitmapManagerAccessor mBitmapManagerAccessor;

    private UserSetting mUserSetting;

    private DrawerController mDrawerController;

    private VUServiceClient mVUServiceClient;

    private BrowserTransitionManager mTransitionManager;

    private ShutdownBroadcastReceiver mShutdownBroadcastReceiver;

    private ActionBarWrapper mActionBarWrapper;

    private NaviBarShadowController mNaviBarShadowController;

    /**
     * Shared gate for fragment changes: set in onCreate and onResume, cleared in onStop and
     * onSaveInstanceState, and pushed to the receiver, network controller, welcome checker and
     * drawer at each change.
     */
    private boolean mFragmentTransactionAllowed;

    private MetadataSyncController mMetadataSyncController;

    private WelcomeScreenChecker mWelcomeScreenChecker;

    /**
     * Process-wide migration status; this activity registers as its migration listener in onCreate
     * and unregisters once migration is known to be finished or on destroy.
     */
    private MetadataProviderStatus mMetadataProviderStatus = MetadataProviderStatus.getInstance();

    private final PermissionManager mPermissionManager = new PermissionManager(this);

    private final PermissionListener mPermissionListener = new PermissionListener();

    /**
     * Gate for requestPermissions: armed in onCreate and when a permission result comes back
     * empty, cleared after the first M-or-later checkPermissions pass and on destroy, so a dialog
     * is requested only on the first start after creation or after an empty result.
     */
    private boolean mTriggerPermissionDialog;

    private final WelcomeScreenChecker.WelcomeScreenCheckerListener mWelcomeScreenCheckerListener =
            new WelcomeScreenChecker.WelcomeScreenCheckerListener() {

        @Override
        public void onFirstTimeWelcomeScreenCheckCompleted() {
            // Completes the second preprocess step, unlocks the drawer that
            // onNetworkUsageCheckCompleted locked for the welcome screen, and tries to start
            // content; startFragments still waits if migration has not finished.
            finishPreprocess(PREPROCESS_FINISHED_TYPE_FIRST_WELCOME_SCREEN);
            mDrawerController.lockDrawer(false);
            startFragments();
        }
    };

    private final NetworkUsageController.NetworkUsageCheckerListener mNetworkUsageCheckerListener =
            new NetworkUsageController.NetworkUsageCheckerListener() {

        @Override
        public void onNetworkUsageChecked() {
            // Network-usage check completion is the entry point of the preprocess chain that leads
            // to the welcome check or straight to startFragments.
            onNetworkUsageCheckCompleted();
        }
    };

    private final View.OnClickListener mNavigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Null check needed because this listener is handed to the drawer before the action
            // bar wrapper is created later in onCreate, and the wrapper is nulled in onDestroy.
            if (mActionBarWrapper != null) {
                mActionBarWrapper.onHomeAsUpClicked(v);
            }
        }
    };

    private final VisibilityChangeNotifiableLinearLayout.IVisibilityChangeListener mVisibilityChangeListener =
            new VisibilityChangeNotifiableLinearLayout.IVisibilityChangeListener() {

        @Override
        public void onVisibilityChanged(int visibility) {
            // Recomputes the navigation bar shadow whenever the browser container's visibility
            // changes.
            mNaviBarShadowController.update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.logVersionName();

        Intent intent = getIntent();
        // The mini player is shown only on a fresh launch whose action is not START_PLAYBACK; a
        // recreation after rotation (non-null saved state) or a playback launch gets false.
        if (intent != null) {
            intent.putExtra("key_show_mini_player", !"com.sonyericsson.video.action.START_PLAYBACK"
                    .equals(intent.getAction()) && savedInstanceState == null);
        }

        mUserSetting = getUserSetting();
        EasyTrackerWrapper easyTrackerWrapper = EasyTrackerWrapper.getInstance();
        // If settings are not loaded yet, tracking starts as if network usage were not accepted.
        boolean isNetworkUsageAccepted = mUserSetting.isLoaded() && mUserSetting.isNetworkUsageAccepted();
        easyTrackerWrapper.init(getApplicationContext(), isNetworkUsageAccepted);
        easyTrackerWrapper.startActivitySession();

        mMigrationDialogHandler = new ProgressDialogHandler(this);
        // The listener is registered with the main looper, so migration callbacks are tied to the
        // UI thread.
        mMetadataProviderStatus.registerDatabaseMigrationListener(this, getMainLooper());

        setContentView(R.layout.browser_activity);
        View rootView = findViewById(R.id.main_content);
        // Sets system UI visibility on the root content view before the toolbar is installed.
        SystemUiVisibilitySetter.set(this, rootView, true);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar starts hidden with no title; startFragments shows it once preprocessing
        // is complete.
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.hide();
        }

        mVUServiceClient = new VUServiceClient(this);
        mVUServiceClient.init();

        mWelcomeScreenChecker = new WelcomeScreenChecker(this, mUserSetting,
                mWelcomeScreenCheckerListener);

        mBitmapManagerAccessor = new BitmapManagerAccessor(this);
        mBitmapManagerAccessor.init();
        // Opened here for creation and again in each onResume; onPause closes it, so every resume
        // reopens it.
        mBitmapManagerAccessor.open();

        String authority = VUStoreProviderHelper.getProviderAuthority(this);
        mMetadataSyncController = new MetadataSyncController(this, authority);

        mConnectHandler = new VideoPlayerServiceConnectionHandler(this);
        mConnectHandler.connect();

        // Transactions are allowed from this point so the player wrapper fragment can be loaded
        // next.
        mFragmentTransactionAllowed = true;

        // The player wrapper is loaded before the transition manager and drawer exist;
        // getPlayerWrapperFragment later finds it by the tag used in startPlayerWrapperFragment.
        startPlayerWrapperFragment();

        // The transition manager is given the saved state so it can restore its own state after
        // recreation.
        mTransitionManager = new BrowserTransitionManager(R.id.browser_fragment_container,
                R.id.player_fragment_container, new ConnectedManagerWrapper(this),
                savedInstanceState);

        mOptionMenuInfoHolder = new OptionMenuInfoHolder(this);
        mOptionMenuInfoHolder.setType(OptionMenuInfoHolder.Type.Browser);

        mDrawerController = new DrawerController(this, mNavigationClickListener);
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        ListView categoriesDrawer = (ListView)findViewById(R.id.drawer_list);
        ListView extensionsDrawer = (ListView)findViewById(R.id.extensions_list);
        // -100 means no saved selection; syncDrawerSelection checks for this value to fall back to
        // the default drawer position.
        long selectedId = -100L;
        boolean isDrawerOpened = false;
        if (savedInstanceState != null) {
            isDrawerOpened = savedInstanceState.getBoolean(KEY_IS_DRAWER_OPENED);
            selectedId = savedInstanceState.getLong(KEY_DRAWER_SELECTED_ID);
        }
        // The drawer is initialised with the restored open state and selection, and it navigates
        // through the transition manager.
        mDrawerController.init(rootView, drawer, categoriesDrawer, extensionsDrawer, mTransitionManager,
                isDrawerOpened, selectedId);
        // The drawer observes category changes from the transition manager; onDestroy unregisters
        // it before destroying the drawer.
        mTransitionManager.registerCategoryObserver(mDrawerController);

        mUserSetting.addListener(this);

        // The controller is told whether this is a recreation, and its listener starts the
        // preprocess chain through onNetworkUsageCheckCompleted.
        mNetworkUsageController = new NetworkUsageController(this, mNetworkUsageCheckerListener,
                mConnectHandler, mUserSetting, savedInstanceState != null);

        mShutdownBroadcastReceiver = new ShutdownBroadcastReceiver(this);

        mAccountInfoSynchronizer = new AccountInfoSynchronizer();
        mAccountInfoSynchronizer.start(this);

        mActionBarWrapper = new ActionBarWrapper(this, R.id.main_content,
                R.style.MoviesActionBarTitleText);

        // Paired with the UNREGISTER broadcast sent in onDestroy.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.sonyericsson.video.action.REGISTER_TOP_ITEMS_OBSERVER"));

        VisibilityChangeNotifiableLinearLayout browserFragmentContainer =
                (VisibilityChangeNotifiableLinearLayout)
                findViewById(R.id.browser_fragment_container);
        if (browserFragmentContainer != null) {
            // Removed again in onDestroy using the same listener instance.
            browserFragmentContainer.addVisibilityChangeListener(mVisibilityChangeListener);
        }

        mNaviBarShadowController = new NaviBarShadowController(this,
                R.id.flow_navi_bar_background_view, R.id.browser_fragment_container);

        // Arms the permission dialog for the first onStart after creation.
        mTriggerPermissionDialog = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are checked on every start; a dialog is requested only while
        // mTriggerPermissionDialog is armed.
        checkPermissions();
        mShutdownBroadcastReceiver.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNaviBarShadowController.update();
        // Re-enables fragment changes after onStop or onSaveInstanceState and propagates the flag
        // to each helper.
        mFragmentTransactionAllowed = true;
        mShutdownBroadcastReceiver.setFragmentTransactionAllowed(true);
        mNetworkUsageController.setFragmentTransactionAllowed(true);
        // Tells the transition manager that state is no longer saved, undoing the mark set in
        // onSaveInstanceState.
        mTransitionManager.setIsSavedInstanceStateCalled(false);
        mWelcomeScreenChecker.resume();
        if (mDrawerController != null) {
            mDrawerController.update();
            mDrawerController.setTransactionAllowed(mFragmentTransactionAllowed);
        }
        mOnForeground = true;
        // While migration is still needed, a progress dialog is shown and the migration flag waits
        // for onMigrateFinished; otherwise the flag is set now and the listener is no longer
        // needed.
        if (mMetadataProviderStatus.isNeedMigration()) {
            mMigrationDialogHandler.show();
        } else {
            finishPreprocess(PREPROCESS_FINISHED_TYPE_MIGRATION);
            mMetadataProviderStatus.unregisterDatabaseMigrationListener();
        }
        // External collection requests are only honoured once preprocessing is complete and the
        // activity is in the foreground, which mOnForeground has just ensured.
        showCategoryFromExternal();
        invalidateOptionsMenu();
        mBitmapManagerAccessor.open();
        // Aligns the drawer highlight with whatever fragment is on top after resume.
        syncDrawerSelection();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A playback intent stored by onNewIntent is started here, after resume, and cleared so it
        // runs once.
        if (mPlaybackIntent != null) {
            mTransitionManager.start(this, mPlaybackIntent);
            mPlaybackIntent = null;
        }
    }

    @Override
    public OptionMenuInfoHolder getOptionMenuInfoHolder() {
        return mOptionMenuInfoHolder;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the open call in onResume.
        mBitmapManagerAccessor.close();
        mOnForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume no fragment transaction is started by this activity or
        // its helpers.
        mFragmentTransactionAllowed = false;
        mShutdownBroadcastReceiver.setFragmentTransactionAllowed(false);
        mNetworkUsageController.setFragmentTransactionAllowed(false);
        mWelcomeScreenChecker.setFragmentTransactionAllowed(false);
        if (mDrawerController != null) {
            mDrawerController.setTransactionAllowed(mFragmentTransactionAllowed);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Playback requests are deferred to onPostResume; any other intent replaces the activity
        // intent, and every action except ACTION_MAIN forces the mini player extra to true.
        if ("com.sonyericsson.video.action.START_PLAYBACK".equals(intent.getAction())) {
            mPlaybackIntent = intent;
        } else {
            if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
                intent.putExtra("key_show_mini_player", true);
            }
            setIntent(intent);
            // Handles collection actions immediately if the activity is already in the foreground
            // and preprocessing is done.
            showCategoryFromExternal();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, fragment changes are disallowed everywhere until onResume.
        mFragmentTransactionAllowed = false;
        mShutdownBroadcastReceiver.setFragmentTransactionAllowed(false);
        mNetworkUsageController.setFragmentTransactionAllowed(false);
        mWelcomeScreenChecker.setFragmentTransactionAllowed(false);
        mTransitionManager.setIsSavedInstanceStateCalled(true);
        mTransitionManager.onSaveInstanceState(outState);
        if (mDrawerController != null) {
            // Drawer open state and selection are saved under the keys that onCreate reads back.
            outState.putBoolean(KEY_IS_DRAWER_OPENED, mDrawerController.isDrawerOpened());
            outState.putLong(KEY_DRAWER_SELECTED_ID, mDrawerController.getSelectedId());
            mDrawerController.setTransactionAllowed(mFragmentTransactionAllowed);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration happens in onCreate through the transition manager and drawer, so nothing
        // extra is done here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player wrapper fragment gets the key first; super handles it only when the fragment
        // is absent or does not consume it.
        PlayerWrapperFragment fragment = getPlayerWrapperFragment();
        if (fragment == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            return fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same delegation as onKeyDown, applied to key releases.
        PlayerWrapperFragment fragment = getPlayerWrapperFragment();
        if (fragment == null) {
            return super.onKeyUp(keyCode, event);
        } else {
            return fragment.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Prevents any further permission dialog requests from this instance.
        mTriggerPermissionDialog = false;

        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.sonyericsson.video.action.UNREGISTER_TOP_ITEMS_OBSERVER"));

        View browserFragmentContainers = findViewById(R.id.browser_fragment_container);
        if (browserFragmentContainers != null) {
            // Drops the container's background drawable during teardown.
            browserFragmentContainers.setBackground(null);
        }

        if (mMetadataSyncController != null) {
            mMetadataSyncController.destroy();
            mMetadataSyncController = null;
        }

        // Tear-down mirrors creation: each helper is stopped or destroyed and most fields are
        // nulled, so no method that uses them may run after this.
        mShutdownBroadcastReceiver.unregister();
        mShutdownBroadcastReceiver = null;

        mWelcomeScreenChecker.destroy();
        mWelcomeScreenChecker = null;

        mAccountInfoSynchronizer.stop();
        mAccountInfoSynchronizer = null;
        mOptionMenuInfoHolder = null;

        // The network controller is destroyed before the user setting reference is released, since
        // it receives that setting.
        mNetworkUsageController.destroy(mUserSetting);
        mNetworkUsageController = null;
        if (mUserSetting != null) {
            mUserSetting.removeListener(this);
            mUserSetting = null;
        }
        if (mBitmapManagerAccessor != null) {
            mBitmapManagerAccessor.close();
            mBitmapManagerAccessor.destroy();
            mBitmapManagerAccessor = null;
        }
        mMetadataProviderStatus.unregisterDatabaseMigrationListener();

        EasyTrackerWrapper.getInstance().stopActivitySession();

        // Unregistered before destroy so the transition manager holds no observer pointing at a
        // destroyed drawer.
        mTransitionManager.unregisterCategoryObserver(mDrawerController);
        mDrawerController.destroy();

        mVUServiceClient.destroy();
        mConnectHandler.disconnect();
        mConnectHandler = null;

        mActionBarWrapper = null;

        VisibilityChangeNotifiableLinearLayout browserFragmentContainer =
                (VisibilityChangeNotifiableLinearLayout)
                findViewById(R.id.browser_fragment_container);
        if (browserFragmentContainer != null) {
            browserFragmentContainer.removeVisibilityChangeListener(mVisibilityChangeListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shadow, drawer and action bar all recompute their layout for the new configuration.
        mNaviBarShadowController.update();
        if (mDrawerController != null) {
            mDrawerController.onConfigurationChanged(newConfig);
        }
        if (mActionBarWrapper != null) {
            mActionBarWrapper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle state once the activity's views are fully created.
        mDrawerController.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; when transactions are disallowed, the item is
        // reported handled without being forwarded.
        if (!mDrawerController.onOptionsItemSelected(item)) {
            return mFragmentTransactionAllowed ? super.onOptionsItemSelected(item) : true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // For the support action bar feature id the call returns false instead of delegating to
        // super.
        return featureId == MAPIWrapper.FEATURE_SUPPORT_ACTION_BAR ? false :
                super.onMenuOpened(featureId, menu);
    }

    private UserSetting getUserSetting() {
        return UserSetting.getInstance(getApplication());
    }

    @Override
    public void onSharedPreferenceChanged(String key) {
        // Only the online-mode and network-usage keys matter; if the resulting setting is
        // disabled, MetadataService is asked to abort downloads with the flag passed as an extra.
        if ("online_mode_prefs".equals(key) || "is_network_usage_accepted_prefs".equals(key)) {
            boolean isGracenoteEnabled = getUserSetting().isGracenoteEnabled();
            if (!isGracenoteEnabled) {
                Intent intent = new Intent(this, MetadataService.class);
                intent.setAction("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ABORT");
                intent.putExtra("online_mode_prefs", isGracenoteEnabled);
                getApplicationContext().startService(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back order: close an open drawer, then let the player wrapper handle it, then a Backable
        // top fragment, and finally pop the back stack or finish.
        if (mDrawerController != null && mDrawerController.isDrawerOpened()) {
            mDrawerController.closeDrawer();
        } else {
            PlayerWrapperFragment playerWrapper = getPlayerWrapperFragment();
            boolean onBackHandled = false;
            if (playerWrapper != null) {
                onBackHandled = playerWrapper.onBackPressed();
            }
            if (!onBackHandled) {
                Fragment fragment = FragmentController.getTopFragmentFromBackStack(
                        getFragmentManager());
                if (fragment instanceof Backable) {
                    boolean ret = ((Backable)fragment).back();
                    if (ret) {
                        return;
                    }
                }

                // Before popping, the drawer selection is moved to what will be visible: the
                // default for a top category or shortcuts screen, or the parent category (back
                // stack index 1) for a child category.
                if (fragment != null && mDrawerController != null) {
                    if ("BrowserFragmentCategory".equals(fragment.getTag())
                            || "ShortcutsFragment".equals(fragment.getTag())) {
                        mDrawerController.setSelectedPositionToDefault();
                    } else if (fragment.getTag().startsWith("BrowserFragmentCategoryChild")) {
                        long childCategoryId = getFragmentCategoryId(1);
                        if (childCategoryId != -1) {
                            mDrawerController.onChange(childCategoryId);
                        }
                    }
                }
                // When transactions are disallowed the press is swallowed; with an empty back
                // stack super finishes the activity.
                if (mFragmentTransactionAllowed) {
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public void onMigrateStarted() {
        // Intended
    }

    @Override
    public void onMigrateFinished() {
        // Marks migration done, stops listening, closes the progress dialog, and starts content
        // only if the activity is in the foreground.
        finishPreprocess(PREPROCESS_FINISHED_TYPE_MIGRATION);
        mMetadataProviderStatus.unregisterDatabaseMigrationListener();
        mMigrationDialogHandler.dismiss();
        if (mOnForeground) {
            startFragments();
        }
    }

    @Override
    public VUServiceClient getVUServiceClient() {
        return mVUServiceClient;
    }

    @Override
    public VideoPlayerServiceConnectionHandler getServiceConnectionHandler() {
        return mConnectHandler;
    }

    @Override
    public BrowserTransitionManager getBrowserTransitionManager() {
        return mTransitionManager;
    }

    @Override
    public PlayerTransitionManager getPlayerTransitionManager() {
        // Null-safe so callers receive null instead of failing when the transition manager is not
        // yet created.
        return mTransitionManager == null ? null : mTransitionManager.getPlayerTransitionManager();
    }

    @Override
    public PlayAnywhereConnectionHandler getPlayAnywhereConnectionHandler() {
        // Returns null whenever the player wrapper fragment is not present in the fragment
        // manager.
        PlayerWrapperFragment playerWrapper = getPlayerWrapperFragment();
        return playerWrapper == null ? null : playerWrapper.getPlayAnywhereConnectionHandler();
    }

    @Override
    public MediaRouteManagerWrapper getMediaRouteManagerWrapper() {
        PlayerWrapperFragment playerWrapper = getPlayerWrapperFragment();
        return playerWrapper == null ? null : playerWrapper.getMediaRouteManagerWrapper();
    }

    @Override
    public DrawerController getDrawerController() {
        return mDrawerController;
    }

    private void startPlayerWrapperFragment() {
        Fragment fragment = PlayerWrapperFragment.newInstance(R.id.browser_fragment_container,
                 R.id.player_fragment_container);
        // Loads the wrapper into its own container under the tag that getPlayerWrapperFragment
        // looks up.
        FragmentController.loadFragment(getFragmentManager(),
                R.id.player_wrapper_fragment_container, fragment, "PlayerWrapperFragment",
                false, false);
    }

    private PlayerWrapperFragment getPlayerWrapperFragment() {
        // Returns null if the wrapper fragment has not been added.
        return (PlayerWrapperFragment)getFragmentManager().
                findFragmentByTag("PlayerWrapperFragment");
    }

    private void finishPreprocess(int type) {
        // Out-of-range types are ignored instead of throwing.
        if (type >= 0 && type < mPreprocessFinished.length) {
            mPreprocessFinished[type] = true;
        }
    }

    private boolean isPreprocessFinished() {
        boolean ret = true;
        // ANDs every flag: with migration done and the welcome check pending, {true, false} gives
        // false.
        for (boolean f : mPreprocessFinished) {
            ret &= f;
        }
        return ret;
    }

    private void startFragments() {
        // Called from the welcome listener, onNetworkUsageCheckCompleted and onMigrateFinished; it
        // proceeds only when transactions are allowed and both preprocess steps are finished.
        if (mFragmentTransactionAllowed && isPreprocessFinished()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            // Shows the action bar hidden in onCreate, opens the drawer introduction, then starts
            // navigation from the current activity intent.
            mDrawerController.openForDrawerIntroduction();
            mTransitionManager.start(this, getIntent());
        }
    }

    /**
     * Sync the drawer current selected item to the current top level fragment.
     */
    private void syncDrawerSelection() {
        if (mDrawerController != null) {
            // Uses the top back stack fragment; if it has no category id and the drawer still
            // holds the -100 sentinel, the default position is selected.
            long categoryId = getFragmentCategoryId(0);
            if (categoryId != -1L) {
                mDrawerController.onChange(categoryId);
            } else if (mDrawerController.getSelectedId() == -100L) {
                mDrawerController.setSelectedPositionToDefault();
            }
        }
    }

    /**
     * Get the category id from the specified fragment type.
     * @param stackIndex 0 is the top level fragment, 1 is the second level fragment.
     * @return The category id or -1.
     */
    private long getFragmentCategoryId(int stackIndex) {
        // Index 0 is the top entry and 1 the one below; only shortcuts and category fragments map
        // to an id, and any other fragment or an empty stack gives -1.
        Fragment topFragment = FragmentController.getFragmentFromBackStack(getFragmentManager(),
                stackIndex);
        if (topFragment == null) {
            return -1L;
        } else if ("ShortcutsFragment".equals(topFragment.getTag())) {
            // Shortcuts are reported under the preset devices id from resources.
            return getResources().getInteger(R.integer.browser_preset_id_devices);
        } else if ("BrowserFragmentCategory".equals(topFragment.getTag())) {
            return BrowserFragment.getCategoryIdFrom(topFragment);
        } else {
            return -1L;
        }
    }

    private void onNetworkUsageCheckCompleted() {
        // The drawer is locked while the welcome check runs and unlocked by its listener; without
        // a check, the step is marked finished and content starts directly.
        if (mWelcomeScreenChecker.shouldStartFirstTimeWelcomeScreenCheck()) {
            mDrawerController.lockDrawer(true);
            mWelcomeScreenChecker.startFirstTimeWelcomeScreenCheck();
        } else {
            finishPreprocess(PREPROCESS_FINISHED_TYPE_FIRST_WELCOME_SCREEN);
            startFragments();
        }
    }

    private void showCategoryFromExternal() {
        Intent intent = getIntent();
        // Requires an intent, foreground state and finished preprocessing; only the collection and
        // list actions start a transition here.
        if (intent != null && mOnForeground && isPreprocessFinished()) {
            String action = intent.getAction();
            if ("com.sonyericsson.video.action.SHOW_COLLECTION".equals(action) ||
                    "com.sonyericsson.dlna.intent.action.ODEKAKE_LIST".equals(action)) {
                mTransitionManager.start(this, intent);
            }
        }
    }

    @Override
    public ActionBarWrapper getActionBarWrapper() {
        return mActionBarWrapper;
    }

    @Override
    public NaviBarShadowController getNaviBarShadowController() {
        return mNaviBarShadowController;
    }

    @Override
    public PermissionManager getPermissionManager() {
        return mPermissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        // The manager processes the result first; empty permission or result arrays mean the
        // request did not complete, so the dialog trigger is re-armed for the next onStart.
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions.length > 0 && grantResults.length > 0) {
            // Permission requested.
        } else {
            // Permission not requested.
            mTriggerPermissionDialog = true;
        }
    }

    /**
     * Check all permission on M.
     */
    private void checkPermissions() {
        // Before M there are no runtime permissions, so metadata sync starts at once.
        if (!DeviceProperty.isMOrLater()) {
            // No runtime permissions before M.
            startMetadataSync();
        } else {
            // The same request code 4 that is checked here is the one requested when every result
            // is denied.
            PermissionManager.ResultList resultList = mPermissionManager
                    .checkPermissions(4);
            // When every permission is denied a single combined request is made; otherwise each
            // permission is handled on its own with its own request code.
            if (resultList.isAllDeny()) {
                // Initialize permission request when all grant is deny.
                requestPermissions(4);
            } else {
                // Check each permission.
                for (PermissionManager.Result result : resultList.getResults()) {
                    // Metadata sync needs external storage read; without it, request code 3 is
                    // used.
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(result.getPermission())) {
                        if (result.isGranted()) {
                            startMetadataSync();
                        } else {
                            requestPermissions(3);
                        }
                    }
                    if ("com.draratro.snei.np.android.account.provider.permission.DUID_READ_PROVIDER"
                            .equals(result.getPermission())) {
                        // The VU feed refresh is given the grant state; a missing grant also
                        // requests code 2.
                        PermissionDuidReadChecker.refreshVUFeedIfNeeded(mUserSetting,
                                result.isGranted());
                        if (!result.isGranted()) {
                            requestPermissions(2);
                        }
                    }
                }
            }
            // Disarms the trigger after one pass so later starts do not request again unless a
            // result comes back empty.
            mTriggerPermissionDialog = false;
        }
    }

    private void requestPermissions(int requestCode) {
        // Requests are dropped silently while the trigger is disarmed.
        if (mTriggerPermissionDialog) {
            mPermissionManager.requestPermissions(requestCode, mPermissionListener);
        }
    }

    private class PermissionListener implements IPermissionListener {

        @Override
        public void onPermissionResult(PermissionManager.ResultList resultList) {
            // Results come back from PermissionManager after a request made through
            // requestPermissions.
            for (PermissionManager.Result result : resultList.getResults()) {
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(result.getPermission())) {
                    // A storage grant after preprocessing has finished restarts the activity;
                    // break skips the remaining results because the activity is finishing.
                    if (result.isGranted() && isPreprocessFinished()) {
                        reboot();
                        break;
                    } else if (result.isGranted()) {
                        startMetadataSync();
                        LocalBroadcastManager.getInstance(BrowserActivity.this).sendBroadcast(
                                new Intent("com.sonyericsson.video.action.REFRESH_TOP_ITEMS"));
                    } else {
                        // A storage denial shows the required-permission dialog for request code
                        // 3.
                        mPermissionManager.showDenyRequiredDialog(3, true);
                    }
                } else if ("com.draratro.snei.np.android.account.provider.permission.DUID_READ_PROVIDER"
                        .equals(result.getPermission())) {
                    // The feed refresh check runs for both grant and denial of this provider
                    // permission.
                    PermissionDuidReadChecker.refreshVUFeedIfNeeded(mUserSetting,
                            result.isGranted());
                }
            }
        }
    }

    private void reboot() {
        Intent intent = getIntent();
        // Relaunches with the same intent, suppressing animations on both the finish and the new
        // start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void startMetadataSync() {
        // Null after onDestroy, when sync is skipped.
        if (mMetadataSyncController != null) {
            mMetadataSyncController.startSync();
        }
    }
}
