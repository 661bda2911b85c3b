/*
 * Routes intents by their action string to player operations: starting playback in a new
 * PlayerFragment, switching between mini and full player, refreshing, finishing, showing toasts,
 * handing DTCP-IP content to an external player activity and opening sound enhancement. Any action
 * it does not recognize is passed to a DetailTransitionManager. Fragment transactions, listener
 * notification and saved-state handling are delegated to a FragmentTransitionController built from
 * the container ID and saved state. The detail manager is given an inner callback that forwards
 * back into this class, so playback started from detail screens takes the same handleStartVideo
 * path and uses the same controller.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.details.DetailTransitionManager;
import com.sonyericsson.video.details.FragmentTransactionCallback;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.vu.VUContentType;

/**
 * The transition manager of PlayerFragment. Handles intents and transitions
 * to/from the Player Fragment.
 *
 */
public class PlayerTransitionManager {

    /**
     * Holds the fragment state; fragment transactions, player status listeners and back-stack
     * queries in this class all go through it.
     */
    private final FragmentTransitionController mTransitionController;
    /**
     * Receives every action start does not recognize, plus the dismiss-image-dialog intent sent
     * before a player is replaced; its callback routes its fragment work back to
     * mTransitionController.
     */
    private final DetailTransitionManager mDetailTransitionManager;

    /**
     * Last toast shown by handleShowToastIntent, kept so a new toast request cancels the previous
     * one instead of waiting behind it.
     */
    private Toast mToast;

    /**
     * The status listener for player
     */
    public interface IPlayerStatusListener {
        /**
         * Notify when playback starting to load media
         * @param miniPlayer true if mini player is launched,
         *  otherwise false
         */
        void onStart(boolean miniPlayer);

        /**
         * Notify when playback is going to end
         */
        void onEnd();

        /**
         * Notify when playback is ready
         * @param intent The start playback intent
         */
        void onReadyForPlayback(Intent intent);

        /**
         * Notify when mode is changed
         * @param miniPlayer true if mini player is launched,
         *  otherwise false
         */
        void onModeChange(boolean miniPlayer);

        /**
         * Notify when player is replaced
         */
        void onPlayerReplace();
    }

    /**
     * Constructor.
     *
     * @param containerId The resource ID to be inserted into.
     * @param savedInstanceState If the system is being re-initialized, this Bundle
     * contains the most recent data supplied by onSaveInstanceState(Bundle).
     * Otherwise, it is null.
     */
    public PlayerTransitionManager(int containerId, Bundle savedInstanceState) {
        // The controller restores its state from savedInstanceState, which is null on a fresh
        // start.
        mTransitionController = new FragmentTransitionController(containerId, savedInstanceState);
        // The callback is an inner instance, so the detail manager's calls reach this manager's
        // controller and handleStartVideo.
        mDetailTransitionManager = new DetailTransitionManager(new FragmentTransactionCallbackImpl());
    }

    /**
     * Add status listener from player
     * @param listener The player status listener
     */
    public void addPlayerStatusListener(IPlayerStatusListener listener) {
        mTransitionController.addPlayerStatusListener(listener);
    }

    /**
     * Remove status listener from player
     * @param listener The player status listener
     */
    public void removePlayerStatusListener(IPlayerStatusListener listener) {
        mTransitionController.removePlayerStatusListener(listener);
    }

    /**
     * Sets the wrapper instance to be used for FragmentManager.
     * @param wrapper A wrapper instance of FragmentManager.
     */
    public void setFragmentManagerWrapper(IFragmentManagerWrapper wrapper) {
        mTransitionController.setFragmentManagerWrapper(wrapper);
    }

    /**
     * Starts the video contained in the intent or starts another fragment.
     *
     * @param activity The activity to handle the intent.
     * @param intent The intent to start video playback.
     *
     * @return {@code true} if the intent was handled, otherwise {@code false}.
     */
    public boolean start(Activity activity, Intent intent) {
        // Null arguments throw, whereas an empty action is only logged and reported as unhandled.
        if (activity == null || intent == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger.e("Action is empty!");
            return false;
        }

        // Only the back-press branch and the fallback branch can make the result false; every
        // other recognized action counts as handled whatever its handler did.
        boolean handled = true;
        if (Intent.ACTION_VIEW.equals(action)
                || "com.sonyericsson.video.action.START_PLAYBACK".equals(action)
                || "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK".equals(action)) {
            // These three actions are tagged as downloaded content, overwriting any type the
            // sender set; the preview and streaming actions below keep the sender's type.
            intent.putExtra("vu_content_type", VUContentType.Downloaded);
            handleStartVideo(activity, intent, false);

        } else if ("com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK".equals(action)
                || "com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK".equals(action)) {
            handleStartVideo(activity, intent, false);

        } else if ("com.sonyericsson.video.action.SHOW_TOAST".equals(action)) {
            handleShowToastIntent(activity, intent);

        } else if ("com.sonyericsson.dlna.dtcpipplayer.action.VIEW".equals(action)) {
            handleStartDtcpIpContent(activity, intent);

        } else if ("com.sonyericsson.video.action.SHOW_MINI_PLAYER".equals(action)) {
            handleShowMiniPlayer(activity);

        } else if ("com.sonyericsson.video.action.GO_TO_MINI_PLAYER".equals(action)) {
            handleGoingToMiniPlayer(activity, intent);

        } else if ("com.sonyericsson.video.action.GO_TO_FULL_PLAYER".equals(action)) {
            handleGoingToFullPlayer(activity, intent);

        } else if ("com.sonyericsson.video.action.REFRESH_PLAYER".equals(action)) {
            handleRefreshPlayer(activity, intent);

        } else if ("com.sonyericsson.video.action.ON_BACK_PRESSED".equals(action)) {
            // The controller's result is returned unchanged, so false means back was not consumed
            // here.
            handled = handleBackPressed(activity);

        } else if ("com.sonyericsson.video.action.FINISH_PLAYER".equals(action)) {
            handleFinishPlayer(activity);

        } else if ("com.sonyericsson.video.action.SOUND_SETTINGS".equals(action)) {
            handleStartSoundEnhancement(activity, intent);
        } else {
            // Unknown actions are offered to the detail manager, and its return value becomes the
            // result.
            handled = mDetailTransitionManager.start(activity, intent);
        }
        return handled;
    }

    /**
     * Set if onSaveInstanceState() is called or not.
     *
     * @param called true if onSaveInstanceState() was called, otherwise false.
     */
    public void setIsSavedInstanceStateCalled(boolean called) {
        mTransitionController.setIsSavedInstanceStateCalled(called);
    }

    /**
     * Get if onSaveInstanceState() is called or not.
     * @return true if onSaveInstanceState() was called, otherwise false.
     */
    public boolean isSavedInstanceStateCalled() {
        return mTransitionController.isSavedInstanceStateCalled();
    }

    /**
     * Looks up the same tag handleStartVideo uses when adding the player; null when no player is
     * attached.
     */
    private PlayerFragment getPlayerFragment(Activity activity) {
        return (PlayerFragment) mTransitionController.findFragmentByTag(activity,
                "PlayerFragment");
    }

    /**
     * Always builds a fresh PlayerFragment for the intent and swaps it in. The showDetail argument
     * only takes effect when there is no current player or the current player is mini; a full
     * player's own detail state overrides it. Example: the detail manager asks for show=true, but
     * the current full player has its detail hidden, so the new player starts with detail hidden.
     */
    private void handleStartVideo(Activity activity, Intent intent, boolean showDetail) {
        // Listeners hear about the intent before any fragment is created or replaced.
        mTransitionController.notifyReadyForPlayback(intent);

        // The HQ icon flag is carried over from the current player, and stays false when none
        // exists.
        boolean showHQIcon = false;
        PlayerFragment playerFragment = getPlayerFragment(activity);
        if (playerFragment != null) {
            showHQIcon = playerFragment.getHqPushAvailable();
            if (!playerFragment.isMiniPlayer()) {
                showDetail = playerFragment.isDetailShowing();
            }
        }

        // The remote check runs unless the intent sets key_check_remote_playback to false; an
        // activity without a wrapper counts as local playback.
        boolean isRemotePlaybackNow = false;
        boolean checkRemotePlayback = intent.getBooleanExtra(
                "key_check_remote_playback", true);
        if (checkRemotePlayback) {
            MediaRouteManagerWrapper mediaRouteManagerWrapper = getMediaRouteManagerWrapper(activity);
            if (mediaRouteManagerWrapper != null) {
                isRemotePlaybackNow = mediaRouteManagerWrapper.isRemotePlayback();
            }
        }

        // Replacement happens either when the intent asks for it or when the controller already
        // holds a player; in both cases the image dialog is dismissed through the detail manager
        // before the new fragment goes in.
        boolean replaceFragment = intent.getBooleanExtra(
                "key_replace_fragment", false);
        if (!replaceFragment) {
            PlayerFragment player = mTransitionController.getPlayerFragment(activity);
            replaceFragment = (player != null);
        }
        if (replaceFragment) {
            Intent dialogIntent = new Intent("com.sonyericsson.video.action.DISMISS_IMAGE_DIALOG");
            mDetailTransitionManager.start(activity, dialogIntent);
        }
        // When the extra is absent, the transaction goes onto the back stack.
        boolean addDetailFragmentToBackStack = intent.getBooleanExtra(
                "key_add_to_back_stack", true);
        playerFragment = PlayerFragment.newInstance(
                intent, isRemotePlaybackNow, showHQIcon, showDetail);
        String startPlayerMode = intent.getStringExtra("key_start_player_mode");
        // Only the exact value "mini_player" starts the mini player; a missing or different value
        // starts the full player.
        boolean miniPlayer = "mini_player".equals(startPlayerMode);
        // Uses the same "PlayerFragment" tag that getPlayerFragment looks up, so the next call
        // sees this new player.
        mTransitionController.replaceFragment(activity, playerFragment, "PlayerFragment",
                replaceFragment, addDetailFragmentToBackStack, false, miniPlayer);
    }

    /**
     * Before KitKat the external player is always used; on KitKat it is used only when the intent
     * carries the USER_AGE extra; on Lollipop and later it is never used. When it is not used, the
     * content plays in this app's own player.
     */
    private void handleStartDtcpIpContent(Activity activity, Intent intent) {
        boolean dtcpPlayerAvailable = true;
        if (DeviceProperty.isKitKatOrLater()) {
            if (DeviceProperty.isLollipopOrLater()
                    || !intent.hasExtra("com.sonyericsson.dlna.dtcpipplayer.extra.USER_AGE")) {
                dtcpPlayerAvailable = false;
            }
        }

        if (dtcpPlayerAvailable) {
            intent.setComponent(new ComponentName("com.sonyericsson.dlna.dtcpplayer",
                    "com.sonyericsson.dlna.dtcpplayer.DtcpPlayerActivity"));
            // App-specific extras are removed before the intent leaves the app; internal_launch is
            // read first, then removed.
            intent.removeExtra("playlist_seed");
            intent.removeExtra("vu_content_type");
            boolean internalLaunch = intent.getBooleanExtra(
                    "internal_launch", false);
            intent.removeExtra("internal_launch");
            activity.startActivity(intent);
            // Unless the launch came from inside the app, this activity finishes, leaving the
            // external player in front.
            if (!internalLaunch) {
                activity.finish();
            }

        } else {
            handleStartVideo(activity, intent, false);
        }
    }

    private void handleShowMiniPlayer(Activity activity) {
        // A forced switch is attempted first; a false result means there was no player to switch.
        if (mTransitionController.goToMiniPlayer(activity, true)) {
            // switched to the mini player, so close any shown dialog
            mTransitionController.removeDialogFragment(activity);
        } else {
            // no player to switch, so start the mini player separately
            mTransitionController.finish(activity);
            MiniPlayerStarter.startMiniPlayer(activity);
        }
    }

    private void handleGoingToFullPlayer(Activity activity, Intent intent) {
        // When the extra is absent, the mode change is not forced.
        boolean forceChange = intent.getBooleanExtra(
                "key_force_player_mode_change", false);
        mTransitionController.goToFullPlayer(activity, false, forceChange);
    }

    private void handleGoingToMiniPlayer(Activity activity, Intent intent) {
        boolean forceChange = intent.getBooleanExtra(
                "key_force_player_mode_change", false);
        mTransitionController.goToMiniPlayer(activity, forceChange);
    }

    /**
     * Nothing is shown when the intent has no extras. The duration is passed straight through, so
     * a missing duration reads as 0, which is Toast.LENGTH_SHORT.
     */
    private void handleShowToastIntent(Activity activity, Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra != null) {
            int id = extra.getInt("show_toast_string_id");
            int duration = extra.getInt("show_toast_duration");
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(activity, id, duration);
            mToast.show();
        }
    }

    /**
     * Returns null, after logging, when the activity does not implement
     * MediaRouteManagerWrapperAccessable; the cast failure is caught rather than checked with
     * instanceof.
     */
    private static MediaRouteManagerWrapper getMediaRouteManagerWrapper(Activity activity) {
        MediaRouteManagerWrapper wrapper = null;
        try {
            MediaRouteManagerWrapperAccessable accessable =
                    (MediaRouteManagerWrapperAccessable) activity;
            wrapper = accessable.getMediaRouteManagerWrapper();
        } catch (ClassCastException e) {
            Logger.e("Activity does not implement MediaRouteManagerWrapperAccessable!");
        }
        return wrapper;
    }

    /**
     * Nothing is launched when the intent has no extras; otherwise the fragment is passed even
     * when it is null, and a missing session ID reads as 0.
     */
    private void handleStartSoundEnhancement(Activity activity, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int audioSessionId = extras.getInt("key_audio_session_id");
            PlayerFragment fragment = getPlayerFragment(activity);
            SoundEnhancementLauncher.launch(activity, fragment, audioSessionId);
        }
    }

    private void handleRefreshPlayer(Activity activity, Intent intent) {
        // When absent, the refresh is not limited to dragging and the position is refreshed.
        boolean onlyWhenDragging = intent.getBooleanExtra(
                "key_only_when_dragging", false);
        boolean needsRefreshPosition = intent.getBooleanExtra(
                "key_refresh_position", true);
        mTransitionController.refresh(activity, onlyWhenDragging, needsRefreshPosition);
    }

    private boolean handleBackPressed(Activity activity) {
        return mTransitionController.onBackPressed(activity);

    }

    /**
     * A dedicated PlayerActivity is finished outright; in any other host the controller's finish
     * is called and the host activity is not finished here.
     */
    private void handleFinishPlayer(Activity activity) {
        if (activity instanceof PlayerActivity) {
            activity.finish();
        } else {
            mTransitionController.finish(activity);
        }
    }

    public int getBackStackEntryCount(Activity activity) {
        return mTransitionController.getBackStackEntryCount(activity);
    }

    /**
     * Writes the controller's state into outState; the constructor later hands that bundle back to
     * a new controller.
     */
    public void onSaveInstanceState(Bundle outState) {
        mTransitionController.onSaveInstanceState(outState);
    }

    /**
     * Bridges the detail manager to this manager, so detail screens never touch fragments
     * directly.
     */
    private class FragmentTransactionCallbackImpl implements FragmentTransactionCallback {

        @Override
        public void startPlayback(Activity activity, Intent intent, boolean show) {
            // Playback requested by detail screens takes the same path as intents, so the show
            // flag only applies when no full player is present.
            handleStartVideo(activity, intent, show);
        }

        @Override
        public void replaceFragment(Activity activity, Fragment newFragment, String tag,
                boolean addToBackStack, boolean allowingStateLoss) {
            // This five-argument overload is separate from the seven-argument replacement that
            // handleStartVideo uses for the player.
            mTransitionController.replaceFragment(activity, newFragment, tag, addToBackStack,
                    allowingStateLoss);
        }

        @Override
        public void popAndRemoveFragment(Activity activity, String fragmentTag) {
            mTransitionController.popAndRemoveFragment(activity, fragmentTag);
        }

        @Override
        public Fragment findFragmentByTag(Activity activity, String tag) {
            return mTransitionController.findFragmentByTag(activity, tag);
        }

        @Override
        public void showDialog(Activity activity, DialogFragment dialogFragment, String tag) {
            mTransitionController.showDialog(activity, dialogFragment, tag);
        }
    }
}
