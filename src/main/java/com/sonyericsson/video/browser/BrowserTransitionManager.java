/*
 * Routes incoming Intents for the video browser screen to the matching handler. start() reads the
 * action, checks network connectivity for a set of store-related actions, and then takes one of
 * several paths: it swaps browser fragments in the activity's FragmentManager, shows a dialog,
 * runs a small background job, hands the Intent to a PlayerTransitionManager or
 * VUTransitionManager, or forwards it to another activity. Each category change it makes is sent
 * to the registered CategoryObserver instances. DLNA download, playback and information jobs stay
 * in a shared list until they report completion, so cancel() can stop whatever is still pending.
 * The owning activity forwards onSaveInstanceState and the saved-state flag, which go straight to
 * the player manager.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.snei.np.android.account.exception.AccountManagerException;
import com.draratro.snei.np.android.account.intent.NpAccountIntentCreator;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.adapter.BrowserCardCategoryInfo;
import com.sonyericsson.video.browser.provider.BrowserSortMenuInfo;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.browser.provider.TvTransferFolderShowIntent;
import com.sonyericsson.video.browser.vu.VUDeleteDialog;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.OnCompletionListener;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VersionChecker;
import com.sonyericsson.video.dlna.DlnaDownloadCanceler;
import com.sonyericsson.video.dlna.DlnaDownloadStarter;
import com.sonyericsson.video.dlna.DlnaInformationDialogCreator;
import com.sonyericsson.video.dlna.DlnaPlaybackStarter;
import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.download.FilenameParser;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.settings.NetworkUsageDeniedDialogFragment;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.NpamErrorConverter;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.vu.VUTransitionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the transitions from different entry points to the Browser UI.
 */
public class BrowserTransitionManager {
    /**
     * Action to show the category indicated by {@link Intent#getData()}.
     */
    public static final String ACTION_SHOW_CATEGORY = "com.sonyericsson.video.action.SHOW_CATEGORY";
    /**
     * Action to show all categories indicated by {@link Intent#getData()}.
     */
    public static final String ACTION_SHOW_CATEGORIES = "com.sonyericsson.video.action.SHOW_CATEGORIES";
    /**
     * Action to show all the devices, shortcuts, etc.
     */
    public static final String ACTION_SHOW_DEVICES = "com.sonyericsson.video.action.SHOW_DEVICES";
    /**
     * Action to clear the metadata of a video.
     */
    public static final String ACTION_CLEAR_METADATA = "com.sonyericsson.video.action.CLEAR_METADATA";
    /**
     * Action to clear the playback history of a video.
     */
    public static final String ACTION_CLEAR_FROM_HISTORY = "com.sonyericsson.video.action.CLEAR_FROM_HISTORY";
    /**
     * Action to delete a content.
     */
    public static final String ACTION_DELETE_CONTENT = "com.sonyericsson.video.action.DELETE_CONTENT";
    /**
     * Action to scroll to a category.
     */
    public static final String ACTION_SCROLL_TO_CATEGORY = "com.sonyericsson.video.action.SCROLL_TO_CATEGORY";
    /**
     * Action to delete banner.
     */
    public static final String ACTION_DELETE_BANNER = "com.sonyericsson.video.action.DELETE_BANNER";
    /**
     * Action to hide update banner.
     */
    public static final String ACTION_HIDE_UPDATE_BANNER = "com.sonyericsson.video.action.HIDE_UPDATE_BANNER";

    /**
     * Action to start SignIn.
     */
    public static final String ACTION_SIGNIN = "com.sonyericsson.video.action.SIGNIN";

    /**
     * The request code of starting NPAM activity.
     */
    public static final int REQ_CODE_SIGNIN = 0;

    /**
     * The "My Videos" category.
     */
    private static final Uri URI_MY_VIDEOS = BrowserUris.Default.getCategoriesUri()
            .buildUpon().appendQueryParameter("category_ids", "1100,1103")
            .build();

    private static final String CURSOR_DIR_VIDEO_TYPE = "vnd.android.cursor.dir/video";
    private static final String ACTION_BASE = "com.sonyericsson.video.action";
    /**
     * Holds the DLNA jobs started here that have not yet reported completion. The DLNA handlers
     * add entries, mOnCompletionListener removes them one at a time, and cancel() clears them all
     * at once. Unlike mObservers, access to this list is not locked.
     */
    private final List<Cancellable> mCancellableTask = new ArrayList<Cancellable>();
    /**
     * Every DLNA job this class starts shares this listener. When a job finishes, it drops itself
     * from mCancellableTask, so cancel() does not cancel a job that has already completed.
     * Removing an object that is not in the list changes nothing.
     */
    private final OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(Cancellable cancellable) {
            // The isEmpty check only skips the search. Calling remove on an empty list would also
            // return without any change.
            if (!mCancellableTask.isEmpty()) {
                mCancellableTask.remove(cancellable);
            }
        }
    };
    /**
     * Receives the store client, redeem, store detail, start download and cancel download actions
     * unchanged. Unlike mPlayerTransitionManager, it is built without the saved state.
     */
    private final VUTransitionManager mVUTransitionManager = new VUTransitionManager();
    /**
     * Guarded by its own monitor in register, unregister and notifyCategoryChange. Observers can
     * therefore be added or removed from other threads, and notifications are delivered while that
     * lock is held.
     */
    private final List<CategoryObserver> mObservers;
    /**
     * Owns the player side of the screen. Playback, lookup, detail, mini-player and saved-state
     * calls are all delegated to it.
     */
    private final PlayerTransitionManager mPlayerTransitionManager;
    /**
     * Container for the category and shortcut fragments loaded from intents. The home tab and
     * external-category paths use R.id.browser_fragment_container instead.
     */
    private final int mBrowserContainerViewId;
    /**
     * Queried only in start(), to decide whether network-dependent actions may proceed.
     */
    private final ConnectedManagerWrapper mConnectedManager;
    /**
     * The last offline toast shown. It is kept so that the next offline notice can cancel it,
     * which replaces the message instead of queuing several.
     */
    private Toast mOfflineToast;

    /**
     * Creates a new BrowserTransitionManager instance.
     *
     * @param browserContainerViewId the container id where the browser fragment is located
     * @param playerContainerViewId the container id where the player fragment is located
     * @param connectedManager the ConnectedManagerWrapper being used.
     * @param savedInstanceState the value of the savedInstanceState given to an Activity onCreate
     *
     * @throws IllegalArgumentException if connectedManager is null
     */
    public BrowserTransitionManager(int browserContainerViewId, int playerContainerViewId,
            ConnectedManagerWrapper connectedManager, Bundle savedInstanceState) {
        // A null wrapper is rejected here because start() calls isNetworkConnected on it without
        // checking again.
        if (connectedManager == null) {
            throw new IllegalArgumentException("params is null");
        }
        mBrowserContainerViewId = browserContainerViewId;
        mConnectedManager = connectedManager;
        mObservers = new ArrayList<CategoryObserver>();
        // The player manager receives the activity's saved state so it can restore its own state.
        // This class keeps nothing else from the bundle.
        mPlayerTransitionManager = new PlayerTransitionManager(playerContainerViewId,
                savedInstanceState);
    }

    /**
     * Starts handling the given Intent.
     *
     * @param activity the Activity to start the Intent from
     * @param intent the Intent to handle
     * @return {@code true} if the Intent was handled, {@code false} otherwise.
     */
    public boolean start(Activity activity, Intent intent) {
        boolean result = false;
        if (activity == null || intent == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        // Every branch counts as handled except the DLNA download and show-devices branches, which
        // overwrite result with their own outcome. The offline case returns false directly.
        result = true;
        String action = intent.getAction();
        // A null or empty action goes to the else branch and loads the home tab.
        if (!TextUtils.isEmpty(action)) {
            // The network check runs before dispatch. Only the actions listed in
            // isActionRelatedToVU are checked, so CANCEL_DOWNLOAD, SHOW_VU_DETAIL_AVAILABLE and
            // SHOW_VIDEO_DETAIL still pass through while disconnected. Returning false here also
            // skips the mini-player extra below.
            if (isActionRelatedToVU(action)) {
                if (!mConnectedManager.isNetworkConnected()) {
                    showOfflineNotification(activity);
                    return false;
                }
            }
            // Branch order matters because the first match wins. A VIEW intent with
            // internal_launch set to true is taken by the playback branch before
            // isCursorDirBaseType can send a cursor-dir VIEW to the home tab. An action that
            // matches nothing is forwarded to another activity.
            if (Intent.ACTION_MAIN.equals(action)) {
                handleActionMainIntent(activity, intent);
            } else if ("com.sonyericsson.video.action.SHOW_COLLECTION".equals(action)) {
                handleShowMyVideoIntent(activity, intent);
            } else if (ACTION_SHOW_CATEGORY.equals(action) || ACTION_SHOW_CATEGORIES.equals(action)) {
                handleShowCategoryIntent(activity, intent);
            } else if ("com.sonyericsson.video.action.LOOKUP".equals(action)) {
                handleLookupIntent(activity, intent);
            } else if (ACTION_CLEAR_METADATA.equals(action)) {
                handleClearMetadataIntent(activity, intent);
            } else if (ACTION_CLEAR_FROM_HISTORY.equals(action)) {
                handleClearFromHistoryIntent(activity, intent);
            } else if (ACTION_DELETE_CONTENT.equals(action)) {
                handleDeleteContent(activity, intent);
            } else if ("com.sonyericsson.video.action.DLNA_START_DOWNLOAD".equals(action)) {
                result = handleDlnaStartDownload(activity, intent);
            } else if ("com.sonyericsson.video.action.DLNA_CANCEL_DOWNLOAD".equals(action)) {
                handleDlnaCancelDownload(activity, intent);
            } else if (ACTION_SIGNIN.equals(action)) {
                handleNpamIntent(activity, intent);
            } else if ("com.sonyericsson.video.action.START_VU_STORE_CLIENT".equals(action)
                    || "com.sonyericsson.video.action.REDEEM_PREPAID_CARD".equals(action)
                    || "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY".equals(action)
                    || "com.sonyericsson.video.action.START_VU_DETAIL".equals(action)) {
                mVUTransitionManager.start(activity, intent);
            } else if (shouldHandleByStartPlayback(intent)) {
                handleStartPlaybackIntent(activity, intent);
            } else if ("com.sonyericsson.video.action.DLNA_PLAYBACK".equals(action)) {
                handleStartDlnaPlaybackIntent(activity, intent);
            } else if ("com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK".equals(action)) {
                handleABSStartPlaybackIntent(activity, intent);
            } else if ("com.sonyericsson.video.action.START_DOWNLOAD".equals(action)) {
                mVUTransitionManager.start(activity, intent);
            } else if ("com.sonyericsson.video.action.CANCEL_DOWNLOAD".equals(action)) {
                mVUTransitionManager.start(activity, intent);
            } else if ("com.sonyericsson.video.action.SHOW_VU_DETAIL_WITHOUT_PREVIEW".equals(action)
                    || "com.sonyericsson.video.action.SHOW_VU_DETAIL_AVAILABLE".equals(action)
                    || "com.sonyericsson.video.action.SHOW_VIDEO_DETAIL".equals(action)) {
                handleDetailWithoutPreview(activity, intent);
            } else if (ACTION_SHOW_DEVICES.equals(action)) {
                result = handleShowDevicesIntent(activity, intent);
            } else if (ACTION_DELETE_BANNER.equals(action)) {
                handleDeleteBanner(activity, intent);
            } else if (ACTION_HIDE_UPDATE_BANNER.equals(action)) {
                handleHideUpdateBanner(activity, intent);
            } else if (isCursorDirBaseType(activity, intent)) {
                handleShowMovieHomeIntent(activity);
            } else if (ACTION_SCROLL_TO_CATEGORY.equals(action)) {
                handleActionScrollTo(intent, activity.getFragmentManager());
            } else if ("com.sonyericsson.dlna.intent.action.ODEKAKE_LIST".equals(action)) {
                handleShowTVTransfer(activity);
            } else if ("com.sonyericsson.video.action.DLNA_SHOW_INFORMATION".equals(action)) {
                handleDlnaInformation(activity, intent);
            } else if ("com.sonyericsson.video.action.SHOW_COPYRIGHT".equals(action)) {
                handleShowCopyright(activity, intent);
            } else {
                // Unknown actions are forwarded as they are. checkAndStartActivity refuses any
                // that name this same activity class.
                checkAndStartActivity(activity, intent);
            }
        } else {
            handleShowMovieHomeIntent(activity);
        }

        // The mini player is opened after whatever the action did, including branches that
        // returned false. The extra is then removed, so handling the same Intent object again does
        // not open the mini player twice.
        if (intent.getBooleanExtra("key_show_mini_player", false)) {
            showMiniPlayer(activity);
            intent.removeExtra("key_show_mini_player");
        }
        return result;
    }

    /**
     * The four playback actions match unconditionally. The two VIEW-style actions match only when
     * internal_launch is true. Because && binds tighter than ||, each internal_launch test applies
     * only to the action directly beside it.
     */
    private boolean shouldHandleByStartPlayback(Intent intent) {
        String action = intent.getAction();
        return "com.sonyericsson.video.action.START_PLAYBACK".equals(action)
                || "com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL".equals(action)
                || "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK".equals(action)
                || "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK_WITH_DETAIL".equals(action)
                || Intent.ACTION_VIEW.equals(action)
                        && intent.getBooleanExtra("internal_launch", false)
                || "com.sonyericsson.dlna.dtcpipplayer.action.VIEW".equals(action)
                        && intent.getBooleanExtra("internal_launch", false);
    }

    /**
     * Registers a new {@link CategoryObserver}.
     *
     * @param observer the {@link CategoryObserver} to register
     */
    public void registerCategoryObserver(CategoryObserver observer) {
        // Duplicates are not filtered. An observer registered twice receives each change twice.
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    /**
     * Unregisters a {@link CategoryObserver}.
     *
     * @param observer the {@link CategoryObserver} to unregister
     */
    public void unregisterCategoryObserver(CategoryObserver observer) {
        // List.remove drops only the first matching registration, so an observer added twice needs
        // two calls.
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /**
     * Gets the {@link PlayerTransitionManager} associated with this instance.
     *
     * @return the {@link PlayerTransitionManager}
     */
    public PlayerTransitionManager getPlayerTransitionManager() {
        return mPlayerTransitionManager;
    }

    /**
     * Sets whether or not onSaveInstanceState has been called.
     *
     * @param isSavedInstanceStateCalled true if onSaveInstanceState has been called, false if not
     */
    public void setIsSavedInstanceStateCalled(boolean isSavedInstanceStateCalled) {
        // This is only forwarded. This class never reads the flag itself.
        mPlayerTransitionManager.setIsSavedInstanceStateCalled(isSavedInstanceStateCalled);
    }

    /**
     * Cancels every DLNA job still in mCancellableTask and then empties the list. Jobs that
     * already completed were removed by mOnCompletionListener and are not touched.
     */
    void cancel() {
        if (!mCancellableTask.isEmpty()) {
            for (Cancellable cancellable : mCancellableTask) {
                cancellable.cancel();
            }
            mCancellableTask.clear();
        }
    }

    /**
     * An explicit type is used when present. Otherwise resolveType asks the content provider of
     * the data URI. The result is true only for a VIEW action whose type is exactly
     * vnd.android.cursor.dir/video. An item type, a null type or any other action returns false.
     */
    private boolean isCursorDirBaseType(Context context, Intent intent) {
        String type = intent.getType();
        if (TextUtils.isEmpty(type)) {
            type = intent.resolveType(context);
        }
        return Intent.ACTION_VIEW.equals(intent.getAction())
                && type != null && CURSOR_DIR_VIDEO_TYPE.equals(type);
    }

    /**
     * Shared guard for player-bound intents. An intent whose component names the current activity
     * class is logged and dropped instead of being started.
     */
    private void checkAndStartPlayerTransition(Activity activity, Intent intent) {
        if (isLaunchBrowserActivity(activity, intent)) {
            // avoid infinite loop.
            Logger.e("try to launch BrowserActivity");
        } else {
            startPlayerTransition(activity, intent);
        }
    }

    /**
     * Player transitions run only if some component can handle the intent. Page-view tracking
     * follows the start, so only transitions that actually start are counted.
     */
    private void startPlayerTransition(Activity activity, Intent intent) {
        if (IntentHelper.isIntentAvailable(activity, intent)) {
            mPlayerTransitionManager.start(activity, intent);
            trackPageViewInAnotherActivity(activity, intent);
        } else {
            Logger.e("Can not start Activity.");
        }
    }

    /**
     * The three URI-grant flags are stripped before forwarding, so this call gives the started
     * activity no read, write or persistable access to the intent's URIs. For example, flags
     * 0x10000001 (new task plus read grant) become 0x10000000. Analytics are recorded only after
     * startActivity returns.
     */
    private void checkAndStartActivity(Activity activity, Intent intent) {
        if (isLaunchBrowserActivity(activity, intent)) {
            // avoid infinite loop.
            Logger.e("try to launch BrowserActivity");
        } else if (IntentHelper.isIntentAvailable(activity, intent)) {
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            activity.startActivity(intent);
            trackPageViewInAnotherActivity(activity, intent);
            trackEventInAnotherActivity(activity, intent);
        } else {
            Logger.e("Can not start Activity.");
        }
    }

    /**
     * Compares only the class name of the intent's explicit component with the running activity's
     * class. The package is ignored, and an intent without a component never matches.
     */
    private boolean isLaunchBrowserActivity(Activity activity, Intent intent) {
        boolean result = false;
        ComponentName name = intent.getComponent();
        if (name != null) {
            String targetClassName = name.getClassName();
            if (targetClassName != null
                    && targetClassName.equals(activity.getClass().getName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Used for sign-in, so the result comes back to the activity's onActivityResult with
     * REQ_CODE_SIGNIN. Unlike checkAndStartActivity, it has no self-launch check and leaves the
     * intent's flags as they are.
     */
    private void checkAndStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (IntentHelper.isIntentAvailable(activity, intent)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            Logger.e("Can not start Activity.");
        }
    }

    /**
     * Acts only when the top fragment is a BrowserFragment; otherwise the request is ignored. If
     * the key_category_id extra is missing, -1 is passed as the category to scroll to.
     */
    private void handleActionScrollTo(Intent intent, FragmentManager manager) {
        Fragment top = getTopFragment(manager);
        if (top instanceof BrowserFragment) {
            long scrollCategoryId = intent.getLongExtra("key_category_id", -1);
            ((BrowserFragment)top).scrollToCategory(scrollCategoryId);
        }
    }

    /**
     * A MAIN intent aimed at this app's own package shows the home tab. One naming another package
     * is forwarded. A MAIN intent with no component does nothing, although start() still reports
     * it as handled.
     */
    private void handleActionMainIntent(Activity activity, Intent intent) {
        if (intent != null) {
            ComponentName name = intent.getComponent();
            if (name != null) {
                String packageName = name.getPackageName();
                if ("com.sonyericsson.video".equals(packageName)) {
                    handleShowMovieHomeIntent(activity);
                } else {
                    checkAndStartActivity(activity, intent);
                }
            }
        }
    }

    /**
     * Observers hear about the home category only when loadFragment reports that the fragment was
     * actually loaded.
     */
    private void handleShowMovieHomeIntent(Activity activity) {
        int categoryId = activity.getResources().getInteger(R.integer.browser_preset_id_home_group);

        BrowserTabFragment browserTabFragment = new BrowserTabFragment();
        boolean loaded = FragmentController.loadFragment(activity.getFragmentManager(),
                R.id.browser_fragment_container, browserTabFragment,
                "BrowserFragmentMoviesTop", false, true);
        if (loaded) {
            notifyCategoryChange(categoryId);
        }
    }

    /**
     * Does nothing when the top back-stack fragment is already the My Videos category fragment, so
     * repeating the action does not reload or stack it. A null top fragment, a different tag or a
     * different category id all trigger a load. The title, empty-list text and description are
     * fixed resources instead of intent extras.
     */
    private void handleShowMyVideoIntent(Activity activity, Intent intent) {
        int categoryId = activity.getResources().getInteger(R.integer.browser_preset_id_vu_my_videos_group);
        Fragment topFragment = FragmentController.getTopFragmentFromBackStack(activity
                .getFragmentManager());
        if (topFragment == null
                || !"BrowserFragmentCategory".equals(topFragment.getTag())
                || BrowserFragment.getCategoryIdFrom(topFragment) != categoryId) {
            BrowserCardCategoryInfo.Builder builder = new BrowserCardCategoryInfo.Builder(
                    categoryId, URI_MY_VIDEOS);
            builder.setIsCategoryListQuery(true);
            builder.setTitle(activity.getResources().getString(R.string.mv_drawer_my_videos_txt));
            builder.setNoItemTextResId(R.string.mv_db_row_no_items_longer_txt);
            builder.setNoItemDescResId(R.string.mv_vu_no_items_sub_myvideos_txt);
            handleShowCategoryFromExternal(activity, builder.build());
            notifyCategoryChange(categoryId);
            EasyTrackerWrapper.getInstance().trackPageView(
                    activity.getString(R.string.category_my_videos));
        }
    }

    private void handleShowCategoryIntent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        // The bare categories root URI means return to the home tab. If the home fragment is
        // already in the manager, the back stack is popped to it; otherwise it is loaded. Any
        // other URI builds a BrowserFragment from the intent extras.
        if (BrowserUris.Default.getCategoriesUri().equals(uri)) {
            Fragment fragment = activity.getFragmentManager().
                    findFragmentByTag("BrowserFragmentMoviesTop");
            if (fragment != null) {
                FragmentController.popBackStackTo(activity.getFragmentManager(),
                        "BrowserFragmentMoviesTop");
                notifyCategoryChange(activity.getResources()
                                .getInteger(R.integer.browser_preset_id_home_group));
            } else {
                int categoryId = activity.getResources()
                        .getInteger(R.integer.browser_preset_id_home_group);
                BrowserTabFragment browserTabFragment = new BrowserTabFragment();
                boolean loaded = FragmentController.loadFragment(activity.getFragmentManager(),
                        R.id.browser_fragment_container, browserTabFragment,
                        "BrowserFragmentMoviesTop", true, true);
                if (loaded) {
                    notifyCategoryChange(categoryId);
                }
            }
        } else {
            BrowserCardCategoryInfo info = createBrowserCardCategoryInfo(activity, intent);
            Fragment browserFragment = BrowserFragment.newInstance(info);
            String gaScreenName = getGaScreenNameFromCategoryInfo(activity, info);
            boolean isChild = intent.getBooleanExtra("key_is_category_child", false);
            // A child category is pushed under a tag built from the URI's hash, so two child
            // intents with different URIs get distinct tags and can stay on the back stack
            // together. A non-child category always reuses the "BrowserFragmentCategory" tag and
            // pops back to home.
            if (isChild) {
                boolean loaded = FragmentController.loadFragment(activity.getFragmentManager(),
                        mBrowserContainerViewId, browserFragment,
                        "BrowserFragmentCategoryChild/" + info.getUri().hashCode(),
                        true, true);
                if (loaded) {
                    notifyCategoryChange(info.getId());
                    // Only the folders, history and My Videos URIs produce a screen name. Other
                    // categories are not tracked.
                    if (!TextUtils.isEmpty(gaScreenName)) {
                        EasyTrackerWrapper.getInstance().trackPageView(gaScreenName);
                    }
                }
            } else {
                FragmentController.replaceAndPopStackTo(activity.getFragmentManager(),
                        mBrowserContainerViewId, browserFragment,
                        "BrowserFragmentCategory", "BrowserFragmentMoviesTop", true);
                notifyCategoryChange(info.getId());
                if (!TextUtils.isEmpty(gaScreenName)) {
                    EasyTrackerWrapper.getInstance().trackPageView(gaScreenName);
                }
            }
        }
    }

    /**
     * Returns false when the user has not accepted network usage, showing the refusal dialog
     * instead of the shortcuts screen. start() passes this result on to its caller.
     */
    private boolean handleShowDevicesIntent(Activity activity, Intent intent) {
        boolean result = true;
        if (!UserSetting.getInstance(activity).isNetworkUsageAccepted()) {
            NetworkUsageDeniedDialogFragment.show(activity, null);
            result = false;
        } else {
            Fragment shortcutsFragment = ShortcutsFragment.newInstance();
            FragmentController.replaceAndPopStackTo(activity.getFragmentManager(),
                    mBrowserContainerViewId, shortcutsFragment,
                    "ShortcutsFragment", "BrowserFragmentMoviesTop", true);
            notifyCategoryChange(activity.getResources()
                    .getInteger(R.integer.browser_preset_id_devices));
        }
        return result;
    }

    /**
     * A lookup needs no change to the browser. The player manager handles it entirely.
     */
    private void handleLookupIntent(Activity activity, Intent intent) {
        mPlayerTransitionManager.start(activity, intent);
    }

    /**
     * Without key_video_db_id, the id passed is -1. The title is the file name taken from the data
     * URI.
     */
    private void handleClearMetadataIntent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        String title = FilenameParser.getFilename(uri);
        int id = intent.getIntExtra("key_video_db_id", -1);
        MetadataUtils.clearMetadata(activity, Video.CONTENT_URI, id, title, null);
    }

    /**
     * Requires a non-null data URI. The history deletion and the analytics event run on a
     * background thread. The toast appears from onPostExecute on the main thread, only after the
     * deletion has finished.
     */
    private void handleClearFromHistoryIntent(final Activity activity, final Intent intent) {
        if (activity != null && intent != null && intent.getData() != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... values) {
                    Uri uri = intent.getData();
                    PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(activity);
                    updater.delete(new VideoMetadata(uri, null));
                    EasyTrackerWrapper.getInstance().trackEvent(activity.getString(
                            R.string.category_option),
                            activity.getString(R.string.clear_from_history),
                            activity.getString(R.string.label_one),
                            0L);
                    return null;
                }

                @Override
                protected void onPostExecute(Void arg) {
                    Toast.makeText(activity, R.string.mv_toast_history_clear_txt,
                                    Toast.LENGTH_SHORT).show();
                };
            }.execute();
        }
    }

    /**
     * The intent's MIME type picks the dialog. The single type tested here uses VUDeleteDialog
     * with only the URI and id. Every other type uses DeleteDialog, which also receives the
     * optional delete URI and selection. Showing a dialog after the activity has saved its state
     * throws IllegalStateException, which is logged so the request is dropped instead of crashing
     * the app.
     */
    private void handleDeleteContent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        int videoId = intent.getIntExtra("key_video_db_id", -1);
        Uri deleteUri = intent.getParcelableExtra("key_delete_uri");
        String selection = intent.getStringExtra("key_selection");

        FragmentManager fm = activity.getFragmentManager();
        DialogFragment newFragment;
        if ("video/vnd.sony.mnv".equals(intent.getType())) {
            newFragment = VUDeleteDialog.newInstance(uri, videoId);
        } else {
            newFragment = DeleteDialog.newInstance(uri, videoId, deleteUri, selection);
        }
        try {
            newFragment.show(fm, DeleteDialog.TAG_DELETE_DIALOG);
        } catch (IllegalStateException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The starter is added to mCancellableTask after startDownload returns, and the shared
     * listener removes it on completion. The boolean from startDownload becomes the value that
     * start() returns.
     */
    private boolean handleDlnaStartDownload(Activity activity, Intent intent) {
        DlnaDownloadStarter starter = new DlnaDownloadStarter(activity);
        starter.setOnCompletionListener(mOnCompletionListener);
        boolean ret = starter.startDownload(intent);
        mCancellableTask.add(starter);
        return ret;
    }

    /**
     * The canceler is used once and is not added to mCancellableTask.
     */
    private void handleDlnaCancelDownload(Activity activity, Intent intent) {
        new DlnaDownloadCanceler(activity).cancelDownload(intent, false);
    }

    /**
     * Starts SignIn.
     * Show Google Play page if NPAM is not installed.
     *
     * @param activity the child activity
     * @param intent the intent to be handled
     */
    private void handleNpamIntent(Activity activity, Intent intent) {
        String action = intent.getAction();
        // Sign-in proceeds only at full support level; otherwise the intent is ignored. Without
        // NPAM2 support, the store settings screen opens instead. With it, the service version is
        // checked first, and sign-in starts only when no updater was launched.
        if(ACTION_SIGNIN.equals(action) && VUSupportLevel.isFullSupport(activity)) {
            if (!DeviceProperty.isNpam2Supported(activity)) {
                IntentHelper.startVUStoreSettings(activity);
            } else {
                boolean isUpdaterInvoked = VersionChecker.checkVUServiceVersionAndInvokeUpdater(activity);
                if(!isUpdaterInvoked) {
                    handleNpamIntentExceptNpam3(activity);
                }
            }
        }
    }

    /**
     * When the intent names this activity, the home tab is shown first, and the intent still
     * continues to startPlayerTransition in every case. An untyped intent carrying a playlist_seed
     * is pointed at PlayerActivity. If is_play_all is also true, the saved play mode is set to
     * sequential before playback. Typed intents and intents without a seed keep their component.
     */
    private void handleStartPlaybackIntent(Activity activity, Intent intent) {
        if (isLaunchBrowserActivity(activity, intent)) {
            handleShowMovieHomeIntent(activity);
        }
        String type = intent.getType();
        if (TextUtils.isEmpty(type)) {
            PlaylistSeed seed = intent.getParcelableExtra("playlist_seed");
            if (seed != null) {
                if (intent.getBooleanExtra("is_play_all", false)) {
                    // play all items in order
                    UserSetting.getInstance(activity).writePlayModeAsync(
                            "play_mode_prefs", UserSetting.PlayMode.PLAY_MODE_SEQUENTIAL);
                }
                intent.setComponent(
                        new ComponentName("com.sonyericsson.video",
                                "com.sonyericsson.video.player.PlayerActivity"));
            }
        }
        startPlayerTransition(activity, intent);
    }

    /**
     * The starter is recorded before start(), so cancel() can reach it while it is still running.
     * Its completion listener removes it from the list.
     */
    private void handleStartDlnaPlaybackIntent(Activity activity, Intent intent) {
        DlnaPlaybackStarter playbackStarter = new DlnaPlaybackStarter(activity,
                mOnCompletionListener, intent, mPlayerTransitionManager);
        mCancellableTask.add(playbackStarter);
        playbackStarter.start();
    }

    /**
     * Builds the category info entirely from extras. Missing extras fall back to: id -1, title
     * resource -1, preset strings for the no-item text and description, and button label -1. A
     * non-empty key_dlna_error_message replaces the no-item description. SHOW_CATEGORIES marks the
     * info as a category-list query; SHOW_CATEGORY does not.
     */
    private BrowserCardCategoryInfo createBrowserCardCategoryInfo(Activity activity,
            Intent intent) {
        BrowserCardCategoryInfo.Builder builder = new BrowserCardCategoryInfo.Builder(
                intent.getIntExtra("key_category_id", -1), intent.getData());
        builder.setTitle(intent.getStringExtra("key_title"));
        builder.setTitleResId(intent.getIntExtra("key_title_res_id", -1));
        builder.setImageRes(
                (ImageResource)intent.getParcelableExtra("key_icon_res"));
        builder.setProjection(
                intent.getStringArrayExtra("key_projection"));
        builder.setSelection(intent.getStringExtra("key_selection"));
        builder.setSelectionArgs(
                intent.getStringArrayExtra("key_selection_args"));
        builder.setIsCategoryListQuery(ACTION_SHOW_CATEGORIES.equals(intent.getAction()));
        builder.setIsNetworkUsage(
                intent.getBooleanExtra("key_is_network_usage", false));

        // An absent extra reads as -1, fails the > -1 test and selects
        // R.string.mv_db_row_no_items_longer_txt. Any supplied id of 0 or more is used as given.
        int noItemTextResId = intent.getIntExtra("key_no_item_text", -1);
        if (noItemTextResId > -1) {
            builder.setNoItemTextResId(noItemTextResId);
        } else {
            builder.setNoItemTextResId(R.string.mv_db_row_no_items_longer_txt);
        }

        String errorMessage = intent.getStringExtra("key_dlna_error_message");
        if (!TextUtils.isEmpty(errorMessage)) {
            builder.setErrorMessage(errorMessage);
        } else {
            int noItemDescResId = intent.getIntExtra("key_no_item_desc", -1);
            if (noItemDescResId > -1) {
                builder.setNoItemDescResId(noItemDescResId);
            } else {
                builder.setNoItemDescResId(R.string.mv_mycollection_no_items_txt);
            }
        }

        int noItemButtonResId = intent.getIntExtra("key_no_item_button_label", -1);
        builder.setNoItemButtonLabelResId(noItemButtonResId);

        BrowserSortMenuInfo sortMenuInfo = intent
                .getParcelableExtra("key_sort_menu_info");
        int mode = intent.getIntExtra("key_option_menu_mode", BrowserOptionMenuSettings.NORMAL_MODE);

        // The intent's key_sort_order takes effect only when no sort menu info was supplied.
        String defaultSortOrder = intent.getStringExtra("key_sort_order");
        builder.setSortOrder(createSortOrderString(activity, defaultSortOrder, sortMenuInfo));
        builder.setBrowserSortMenuInfo(sortMenuInfo);
        builder.setOptionMenuMode(mode);

        Intent noItemButtonIntent =
                (Intent)intent.getParcelableExtra("key_no_item_button_intent");
        builder.setNoItemButtonIntent(noItemButtonIntent);
        builder.setIsForceGridView(
                intent.getBooleanExtra("key_force_grid_view", false));

        return builder.build();
    }

    /**
     * If the version check launched an updater, the streaming playback intent is dropped.
     * Otherwise it passes through the self-launch guard to the player.
     */
    private void handleABSStartPlaybackIntent(Activity activity, Intent intent) {
        boolean isUpdaterInvoked = VersionChecker.checkVUServiceVersionAndInvokeUpdater(activity);
        if(!isUpdaterInvoked) {
            BrowserTransitionManager.this.checkAndStartPlayerTransition(activity, intent);
        }
    }

    /**
     * When sortMenuInfo is present, the user's saved sort type for its preference key wins and
     * defaultSortOrder is ignored. When sortMenuInfo is null, the intent's value is returned,
     * which may itself be null.
     */
    private String createSortOrderString(Activity activity, String defaultSortOrder,
            BrowserSortMenuInfo sortMenuInfo) {
        String ret = defaultSortOrder;
        if (sortMenuInfo != null) {
            ret = UserSetting.getInstance(activity)
                    .getSortType(sortMenuInfo.getSortTypePrefKey()).getSortOrder();
        }
        return ret;
    }

    /**
     * All three detail actions are rewritten to target PlayerActivity before the guarded
     * transition, replacing whatever component the sender set.
     */
    private void handleDetailWithoutPreview(Activity activity, Intent intent) {
        intent.setComponent(
                new ComponentName("com.sonyericsson.video",
                        "com.sonyericsson.video.player.PlayerActivity"));
        checkAndStartPlayerTransition(activity, intent);
    }

    /**
     * Membership in this list decides only the offline check in start(). It does not affect which
     * handler runs.
     */
    private boolean isActionRelatedToVU(String action) {
        boolean ret = false;
        if ("com.sonyericsson.video.action.START_VU_STORE_CLIENT".equals(action)
                || "com.sonyericsson.video.action.REDEEM_PREPAID_CARD".equals(action)
                || "com.sonyericsson.video.action.START_DOWNLOAD".equals(action)
                || "com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK".equals(action)
                || "com.sonyericsson.video.action.SHOW_VU_DETAIL_WITHOUT_PREVIEW".equals(action)
                || ACTION_SIGNIN.equals(action)
                || "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY".equals(action)
                || "com.sonyericsson.video.action.START_VU_DETAIL".equals(action)) {
                ret = true;
        }
        return ret;
    }

    /**
     * The toast is posted to the UI thread, so this can be called from any thread. The message
     * embeds the service name returned by VUBrandInformationAccessor.
     */
    private void showOfflineNotification(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOfflineToast != null) {
                    mOfflineToast.cancel();
                }
                String message = activity.getString(
                        R.string.mv_db_offline_text_sen_v_app,
                        VUBrandInformationAccessor.getServiceName(activity, true));
                mOfflineToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                mOfflineToast.show();
            }
        });
    }

    /**
     * Deletes only URIs whose authority is the app's own browser provider. Other authorities are
     * logged and ignored, and a null URI is ignored silently. The delete runs on a background
     * thread, and its row count is discarded.
     */
    private void handleDeleteBanner(final Activity activity, Intent intent) {
        final Uri uri = intent.getData();
        if (uri != null) {
            if (!"com.sonyericsson.video.browser.provider.BrowserProvider".equals(uri.getAuthority())) {
                Logger.e("Not allowed to access other provider");
            } else {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ContentResolver resolver = activity.getContentResolver();
                        if (resolver != null) {
                            resolver.delete(uri, null, null);
                        }
                        return null;
                    }

                }.execute();
            }
        }
    }

    private void handleHideUpdateBanner(Activity activity, Intent intent) {
        // hideTime is an offset in milliseconds added to the current time. For example, an offset
        // of 86400000 at time 1000000 stores a hide-until value of 87400000. A zero, negative or
        // missing value changes nothing. Both preferences are written asynchronously.
        long hideTime = intent.getLongExtra("key_banner_hide_time", 0);
        if (hideTime > 0) {
            long currentTime = System.currentTimeMillis();
            UserSetting setting = UserSetting.getInstance(activity);
            setting.writeLongAsync("hide_update_banner_until_time_prefs",
                    currentTime + hideTime);
            setting.writeIntAsync("update_banner_show_setting_prefs", 2);
        }
    }

    /**
     * Returns the top Fragment. The BackStack is checked first and if no Fragment is found there
     * the movies top fragment is searched for.
     *
     * @param fm The current FragmentManager
     * @return The Fragment, or null if none found
     *
     * @throws IllegalArgumentException if a parameter is null
     */
    public static Fragment getTopFragment(FragmentManager fm) {
        if (fm == null) {
            throw new IllegalArgumentException("parameter cannot be null");
        }
        // Returns null when the back stack is empty and no home fragment is found either.
        Fragment topFragment = FragmentController.getTopFragmentFromBackStack(fm);
        if (topFragment == null) {
            topFragment = fm.findFragmentByTag("BrowserFragmentMoviesTop");
        }
        return topFragment;
    }

    /**
     * Notifies all registered {@link CategoryObserver} about a category change.
     *
     * @param id the id of the category that caused the change
     */
    private void notifyCategoryChange(long id) {
        // -1 is the fallback category id when key_category_id is missing, and it suppresses
        // notification. Observers run on the calling thread while the list lock is held, so a
        // register or unregister call from another thread waits until the loop ends.
        if (id != -1) {
            synchronized (mObservers) {
                for (CategoryObserver observer : mObservers) {
                    observer.onChange(id);
                }
            }
        }
    }

    /**
     * Only the podcast channels action and intents recognised by
     * IntentHelper.isTvSideViewLaunchIntent produce a page view. Every other forwarded intent goes
     * untracked.
     */
    private void trackPageViewInAnotherActivity(Context context, Intent intent) {
        String gaCategory = null;
        if ("com.velnenor.podcast.action.SHOW_CHANNELS".equals(intent.getAction())) {
            gaCategory = context.getString(R.string.category_podcast);
        } else if (IntentHelper.isTvSideViewLaunchIntent(context, intent)) {
            gaCategory = context.getString(R.string.category_tv_side_view);
        }

        if (!TextUtils.isEmpty(gaCategory)) {
            EasyTrackerWrapper.getInstance().trackPageView(gaCategory);
        }
    }

    /**
     * Only the DLNA user guide action records a help event.
     */
    private void trackEventInAnotherActivity(Context context, Intent intent) {
        if ("com.sonyericsson.dlna.intent.action.USER_GUIDE".equals(intent.getAction())) {
            EasyTrackerWrapper.getInstance().trackEvent(context.getString(R.string.category_option),
                    context.getString(R.string.action_help),
                    context.getString(R.string.label_help_dlna),
                    0);
        }
    }

    /**
     * Compares the category URI first with the internal-memory items URI, then with the history
     * items URI, then with the category_ids query of URI_MY_VIDEOS. The first match names the
     * screen, and null means callers send no page view.
     */
    private String getGaScreenNameFromCategoryInfo(Activity activity, BrowserCardCategoryInfo info) {
        String ret = null;
        if (activity != null && info != null) {
            Resources res = activity.getResources();
            if (BrowserUris.Default
                    .getItemsUri(res.getInteger(R.integer.browser_preset_id_internal_memory))
                    .equals(info.getUri())) {
                ret = res.getString(R.string.category_folders);
            } else if (BrowserUris.Default.getItemsUri(res.getInteger(
                    R.integer.browser_preset_id_histroy)).equals(info.getUri())) {
                ret = res.getString(R.string.category_history);
            } else if (URI_MY_VIDEOS.getQueryParameter("category_ids")
                    .equals(info.getUri().getQueryParameter("category_ids"))) {
                ret = res.getString(R.string.category_my_videos);
            }
        }
        return ret;
    }

    /**
     * Tracking runs only if the add-account intent was created without throwing. NPAM_NOT_FOUND
     * forwards the install intent built by NpAccountIntentCreator. Every other error type shows a
     * long toast with the code in hex: reason code 255 gives "(0xff)", and -1 gives
     * "(0xffffffff)", because Integer.toHexString prints the unsigned value.
     */
    private void handleNpamIntentExceptNpam3(Activity activity) {
        try {
            Intent npamIntent = NpAccountIntentCreator.createIntentForAddAccount(activity,
                    null, null, null);
            checkAndStartActivityForResult(activity, npamIntent, REQ_CODE_SIGNIN);
            EasyTrackerWrapper.getInstance().trackPageView(
                    activity.getString(R.string.category_sen_signin));
        } catch (AccountManagerException e) {
            Logger.w("Error from NPAM: " + e.getReasonCode());
            NpamErrorConverter.ErrorType type = NpamErrorConverter.fromCode(e.getReasonCode());
            switch (type) {
                case NPAM_NOT_FOUND :
                    Intent npamIntent = NpAccountIntentCreator.createIntentForGooglePlay();
                    checkAndStartActivity(activity, npamIntent);
                    break;
                default:
                    String message = activity.getString(R.string.mv_error_unknown_error_txt)
                            + " (0x" + Integer.toHexString(e.getReasonCode()) + ")";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * The TV transfer folder is shown through the same path as external category requests.
     * Observers receive the internal-memory category id, not the id carried in the built info.
     */
    private boolean handleShowTVTransfer(Activity activity) {
        Intent launchIntent = TvTransferFolderShowIntent.create(activity).getIntent();
        handleShowCategoryFromExternal(activity, createBrowserCardCategoryInfo(activity,
                launchIntent));
        notifyCategoryChange(activity.getResources()
                .getInteger(R.integer.browser_preset_id_internal_memory));
        EasyTrackerWrapper.getInstance().trackPageView(
                activity.getResources().getString(R.string.category_odekake));
        return true;
    }

    /**
     * If no "BrowserFragmentCategory" fragment exists yet, the home tab is loaded first, so a home
     * fragment exists for replaceAndPopStackTo to pop back to. The activity's intent is then reset
     * to a bare MAIN intent, so later getIntent() calls no longer return this request.
     */
    private void handleShowCategoryFromExternal(Activity activity, BrowserCardCategoryInfo
            categoryInfo) {
        FragmentManager manager = activity.getFragmentManager();
        Fragment browserFragment = BrowserFragment.newInstance(categoryInfo);
        boolean isMyVideosLoaded = manager.findFragmentByTag("BrowserFragmentCategory")
                == null ? false : true;
        if (!isMyVideosLoaded) {
            handleShowMovieHomeIntent(activity);
        }
        FragmentController.replaceAndPopStackTo(manager,
                R.id.browser_fragment_container, browserFragment,
                "BrowserFragmentCategory", "BrowserFragmentMoviesTop", true);
        activity.setIntent(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * As with the DLNA download, the creator is added after its work starts and is removed by the
     * shared listener.
     */
    private void handleDlnaInformation(Activity activity, Intent intent) {
        DlnaInformationDialogCreator creator = new DlnaInformationDialogCreator(activity);
        creator.setOnCompletionListener(mOnCompletionListener);
        creator.showInformation(intent);
        mCancellableTask.add(creator);
    }

    /**
     * The body text comes from key_copyright_body. The dialog is built and shown immediately, with
     * a single OK button that dismisses it.
     */
    private void handleShowCopyright(Activity activity, Intent intent) {
        String message = intent.getStringExtra("key_copyright_body");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mv_context_list_copyright_txt);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The mini player is requested through the player manager with a new intent that carries only
     * the action.
     */
    private void showMiniPlayer(Activity activity) {
        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_MINI_PLAYER");
        mPlayerTransitionManager.start(activity, intent);
    }

    /**
     * Called to save the instance state. This method should be called from the Activity's
     * onSaveInstanceState.
     *
     * @param outState The Bundle into which to place the saved state.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Only the player manager contributes state. The bundle written here is what the
        // constructor should receive when the activity is recreated.
        mPlayerTransitionManager.onSaveInstanceState(outState);
    }

    /**
     * Observer pattern interface for Category change.
     */
    protected interface CategoryObserver {
        /**
         * Called everytime the selected category is changed.
         *
         * @param categoryId the category that has been changed to
         */
        void onChange(long categoryId);
    }
}
