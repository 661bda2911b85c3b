/*
 * Switches the activity's video player to mini-player mode, either by moving an already shown
 * player or by restarting the last played video as a mini player when background playback is on.
 * The static entry point first looks for a PlayerFragment inside the PlayerWrapperFragment and, if
 * found, asks the PlayerTransitionManager to go to the mini player. Otherwise it creates an
 * instance that asks a BackgroundPlaybackChecker whether something is playing. Only a positive
 * answer leads to a transition built from the last played video's intent.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.sonyericsson.video.VideoApplication;
import com.sonyericsson.video.common.BackgroundPlaybackChecker;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.PlayerServiceHandleable;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;

/**
 * Instances exist only for the fallback path; the instance registers itself as the checker's
 * listener and receives the playback state back.
 */
class MiniPlayerStarter implements BackgroundPlaybackChecker.OnPlaybackStateListener {

    private final Activity mActivity;

    private BackgroundPlaybackChecker mChecker;

    /**
     * Start the mini player.
     *
     * @param activity Running activity.
     */
    public static void startMiniPlayer(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException(
                    "activity not allowed to be null.");
        }
        // The background-playback check runs only when no existing player fragment could be
        // switched.
        if (!startMiniPlayerIfFragmentExist(activity)) {
            MiniPlayerStarter starter = new MiniPlayerStarter(activity);
            starter.checkBackgroundPlayback();
        }
    }

    /**
     * Start mini player if PlayerFragment exists.
     *
     * @param activity the activity.
     * @return true if we could make a transition to mini player.
     */
    private static boolean startMiniPlayerIfFragmentExist(Activity activity) {
        // Stays false unless every lookup on the way succeeds and the transition was actually
        // started.
        boolean started = false;
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            // The player fragment sits in the wrapper's child fragment manager, so both tags must
            // match for the direct transition.
            PlayerWrapperFragment wrapper = (PlayerWrapperFragment) fragmentManager
                    .findFragmentByTag("PlayerWrapperFragment");
            if (wrapper != null) {
                if (wrapper.getChildFragmentManager()
                        .findFragmentByTag("PlayerFragment") != null) {
                    PlayerTransitionManager transitionManager = PlayerTransitionManagerAccessible.Accessor
                            .get(activity);
                    if (transitionManager != null) {
                        Intent intent = new Intent("com.sonyericsson.video.action.GO_TO_MINI_PLAYER");
                        // The force flag asks for the mode change even on an already shown player.
                        intent.putExtra("key_force_player_mode_change", true);
                        transitionManager.start(activity, intent);
                        started = true;
                    }
                }
            }
        }
        return started;
    }

    private MiniPlayerStarter(Activity activity) {
        mActivity = activity;
    }

    private void checkBackgroundPlayback() {
        UserSetting userSetting = UserSetting.getInstance(mActivity);
        // With background play disabled in user settings, nothing happens and no checker is
        // created.
        if (userSetting.isBackgroundPlay()) {
            VideoPlayerServiceConnectionHandler handler = PlayerServiceHandleable.Accessor
                    .get(mActivity);
            if (handler != null) {
                // The checker reports back through onPlaybackState, which destroys it afterwards.
                mChecker = new BackgroundPlaybackChecker(handler, this);
                mChecker.checkState();
            }
        }
    }

    @Override
    public void onPlaybackState(boolean isPlaying, VideoMetadata data) {
        // When nothing is playing the mini player is not started, but the checker is still
        // released.
        if (isPlaying) {
            startMiniPlayer();
        }
        if (mChecker != null) {
            mChecker.destroy();
            mChecker = null;
        }
    }

    private void startMiniPlayer() {
        PlayerTransitionManager transitionManager = PlayerTransitionManagerAccessible.Accessor
                .get(mActivity);
        if (transitionManager != null) {
            Intent intent = createIntent();
            if (intent != null) {
                transitionManager.start(mActivity, intent);
            }
        }
    }

    /**
     * Returns null when there is no last played intent or its capability does not allow background
     * playback; startMiniPlayer then does nothing.
     */
    private Intent createIntent() {
        Intent intent = null;
        VideoApplication app = (VideoApplication) mActivity.getApplication();
        Intent lastPlayedIntent = app.getLastPlayedVideoInfo().getLastPlayedVideoIntent();
        if (lastPlayedIntent != null) {
            Capability capability = lastPlayedIntent
                    .getParcelableExtra("capability_prefs");
            if (capability != null && capability.isEnableBackgroundPlayback()) {
                // Rebuilds the capability with the mini player enabled instead of changing the
                // stored one.
                capability = capability.buildUpon().setIsMiniPlayerEnable(true).build();
                // Copies all extras of the last played intent, then overrides the action and adds
                // the launch flags so the player starts in mini-player mode.
                intent = new Intent(lastPlayedIntent);
                intent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
                intent.putExtra("capability_prefs", capability);
                intent.putExtra("internal_launch", true);
                intent.putExtra("attach_player", true);
                intent.putExtra("key_start_player_mode",
                        "mini_player");
            }
        }
        return intent;
    }

}
