/*
 * When background play is on in the user settings, asks the player service through a
 * BackgroundPlaybackChecker whether something is playing. If it is, the now-playing intent is
 * relaunched in mini-player mode through the activity's PlayerTransitionManager. The static
 * startMiniPlayer is the entry point; the checker answers through onPlaybackState, which acts on
 * the answer and then destroys the checker. Nothing starts if the activity gives no service
 * handler or transition manager, or if the playing intent does not allow background playback.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.video.common.BackgroundPlaybackChecker;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;

/**
 * This class is responsible for launch the mini player if there is something playing.
 */
class MiniPlayerStarter implements BackgroundPlaybackChecker.OnPlaybackStateListener {

    private final Activity mActivity;

    /**
     * Set only while a check is pending; onPlaybackState destroys and clears it after the first
     * answer.
     */
    private BackgroundPlaybackChecker mChecker;

    /**
     * Start the mini player if there is something playing.
     * @param activity The activity this is called from. Not null.
     * @throws IllegalArgumentException if the param is null.
     */
    public static void startMiniPlayer(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity not allowed to be null.");
        }

        MiniPlayerStarter starter = new MiniPlayerStarter(activity);
        starter.checkBackgroundPlayback();
    }

    private MiniPlayerStarter(final Activity activity) {
        mActivity = activity;
    }

    private void checkBackgroundPlayback() {
        // With background play off in settings no checker is made, so onPlaybackState is never
        // called.
        if (UserSetting.getInstance(mActivity).isBackgroundPlay()) {
            VideoPlayerServiceConnectionHandler handler =
                    PlayerServiceHandleable.Accessor.get(mActivity);
            if (handler != null) {
                mChecker = new BackgroundPlaybackChecker(handler, this);
                mChecker.checkState();
            }
        }
    }

    @Override
    public void onPlaybackState(final boolean isPlaying, final VideoMetadata video,
            final Intent nowPlayingIntent) {
        if (isPlaying) {
            startMiniPlayer(nowPlayingIntent);
        }
        // The checker is released after the first answer whether or not something is playing, so
        // each call checks only once.
        if (mChecker != null) {
            mChecker.destroy();
            mChecker = null;
        }
    }

    private void startMiniPlayer(final Intent nowPlayingIntent) {
        PlayerTransitionManager transitionManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transitionManager != null) {
            Intent intent = createIntent(nowPlayingIntent);
            if (intent != null) {
                transitionManager.start(mActivity, intent);
            }
        }
    }

    private Intent createIntent(final Intent nowPlayingIntent) {
        Intent intent = null;
        if (nowPlayingIntent != null) {
            // Needs capability prefs that allow background playback; otherwise this returns null
            // and nothing is started.
            Capability prefs = nowPlayingIntent.getParcelableExtra(
                    "capability_prefs");
            if (prefs != null && prefs.isEnableBackgroundPlayback()) {
                // The prefs are rebuilt with the mini-player flag set and put back under the same
                // key on the new intent.
                prefs = prefs.buildUpon()
                        .setIsMiniPlayerEnable(true).build();
                // Copying the now-playing intent keeps its data and other extras; the extras added
                // below relaunch it internally, attached to the running player, in mini-player
                // mode.
                intent = new Intent(nowPlayingIntent);
                intent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
                intent.putExtra("capability_prefs", prefs);
                intent.putExtra("internal_launch", true);
                intent.putExtra("attach_player", true);
                intent.putExtra("key_start_player_mode", "mini_player");
            }
        }
        return intent;
    }

}
