/*
 * Connects a player-hosting Activity's lifecycle and key events to the fragment tagged
 * "PlayerFragment" in its FragmentManager. initPlayback creates the Play Anywhere connection and
 * the media-route wrapper, starts route listening and background scanning, and stores the playback
 * Intent. finishPlayback tears these down again, and boolean flags keep each register/unregister
 * pair from running twice. When the route listener reports a play-mode switch, or a route switch
 * during remote playback, the stored Intent is rewritten and passed to PlayerTransitionManager to
 * replace the fragment; if the Activity is paused, this waits until onResume.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.playanywhere.PlayAnywhereConnectionHandler;
import com.sonyericsson.video.playanywhere.PlayAnywhereUtils;

public class PlayerFragmentController {

    private final Activity mActivity;

    private final FragmentManager mFragmentManager;

    /**
     * Guards initPlayback so repeated calls do nothing until finishPlayback clears it;
     * updatePlaybackIntent also ignores calls while this is false.
     */
    private boolean mIsInitialized;

    /**
     * True while registerBackgroundScanClient is outstanding, so the init/finish and
     * onStart/onStop paths each call register and unregister only once per pairing.
     */
    private boolean mIsBackgroundScanStarted;

    private PlayAnywhereConnectionHandler mPlayAnywhereConnectionHandler;

    private MediaRouteManagerWrapper mMediaRouteManager;

    /**
     * True while addMediaRouteListener is outstanding; it pairs register and remove calls the same
     * way as mIsBackgroundScanStarted.
     */
    private boolean mIsAddRouteListener;

    /**
     * Recorded in onStop from the fragment's HQ button state; the next onResume with a fragment
     * present triggers one non-remote replacement and then clears it.
     */
    private boolean mIsHQDLNAPush;

    /**
     * Set when a route change arrives while paused; onResume carries out the deferred remote
     * replacement and then resets it.
     */
    private boolean mNeedReplacePlayerFragment;

    /**
     * True between onPause and onResume; the route listener uses it to choose between replacing
     * the fragment now or deferring the replacement.
     */
    private boolean mIsOnPause;

    private StorageBroadcastReceiver mStorageBroadcastReceiver;

    private final IntentParameterHolder mIntentParameterHolder;

    private final PlayerTransitionManager mPlayerTransitionManager;

    /**
     * Constructs PlayerFragmentController.
     *
     * @param activity The Activity hosting the player
     * @param fragmentManager The FragmentManager to manage playback fragment
     * @param playerTransitionManager The {@link PlayerTransitionManager}
     */
    public PlayerFragmentController(Activity activity, FragmentManager fragmentManager,
            PlayerTransitionManager playerTransitionManager) {
        if (activity == null || fragmentManager == null || playerTransitionManager == null) {
            throw new IllegalArgumentException("Params is null");
        }
        mFragmentManager = fragmentManager;
        mActivity = activity;
        mPlayerTransitionManager = playerTransitionManager;
        mIntentParameterHolder = new IntentParameterHolder(activity);
    }

    /**
     * Begin the functions that playback needs.
     *
     * @param playbackIntent The playback Intent
     */
    public void initPlayback(Intent playbackIntent) {
        // Without this guard, a second call would register listeners and start tracking again on
        // top of the first call.
        if (!mIsInitialized) {
            mIsInitialized = true;
            // Null checks matter because finishPlayback nulls both objects, so a later
            // initPlayback builds fresh instances.
            if (mPlayAnywhereConnectionHandler == null) {
                mPlayAnywhereConnectionHandler = new PlayAnywhereConnectionHandler(mActivity);
                mPlayAnywhereConnectionHandler.connectIfAvailable();
            }
            if (mMediaRouteManager == null) {
                mMediaRouteManager = new MediaRouteManagerWrapper(mActivity.getApplicationContext());
                mMediaRouteManager.addListener(mRemoteDeviceListener);
            }
            // Registration also happens here because onStart only registers when a PlayerFragment
            // already exists.
            registerBackgroundScanClientIfNeed();
            addMediaRouteListenerIfNeed();
            // Runs after mIsInitialized is set, because updatePlaybackIntent returns without
            // storing anything while it is false.
            updatePlaybackIntent(playbackIntent);
            PlaybackTracker.startPlaybackTrack(mActivity);
        }
    }

    /**
     * Finish the functions that playback needs.
     */
    public void finishPlayback() {
        if (mPlayAnywhereConnectionHandler != null) {
            mPlayAnywhereConnectionHandler.disconnect();
            mPlayAnywhereConnectionHandler = null;
        }
        // The listener and scan removals must run before mMediaRouteManager is nulled. Both
        // helpers skip their work when the wrapper is null, which would leave the flags true and
        // block registration after the next initPlayback.
        removeMediaRouteListenerIfNeed();
        unregisterBackgroundScanClientIfNeed();
        if (mMediaRouteManager != null) {
            mMediaRouteManager.removeListener(mRemoteDeviceListener);
            mMediaRouteManager = null;
        }
        if (mStorageBroadcastReceiver != null) {
            mStorageBroadcastReceiver.unregister();
            mStorageBroadcastReceiver = null;
        }
        mIntentParameterHolder.clear();
        mIsInitialized = false;
        PlaybackTracker.stopPlaybackTrack();
    }

    /**
     * Update the playback intent.
     *
     * @param playbackIntent The playback Intent
     */
    public void updatePlaybackIntent(Intent playbackIntent) {
        if (mIsInitialized) {
            mIntentParameterHolder.setInitParameter(playbackIntent);

            // The old receiver is unregistered first, so only one receiver, bound to the current
            // Intent, stays registered.
            if (mStorageBroadcastReceiver != null) {
                mStorageBroadcastReceiver.unregister();
                mStorageBroadcastReceiver = null;
            }
            mStorageBroadcastReceiver = new StorageBroadcastReceiver(mActivity, mStorageListener,
                    mIntentParameterHolder.getIntent(), this);
            mStorageBroadcastReceiver.register();
        }
    }

    /**
     * Whether the playback is initialized.
     *
     * @return true if the playback is initialized, otherwise return false
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Gets the PlayAnywhereConnectionHandler.
     *
     * @return an instance of PlayAnywhereConnectionHandler.
     */
    public PlayAnywhereConnectionHandler getPlayAnywhereConnectionHandler() {
        return mPlayAnywhereConnectionHandler;
    }

    public void onResume() {
        mIsOnPause = false;

        // Clears the mark set by onSaveInstanceState now that the Activity is active again.
        if (mStorageBroadcastReceiver != null) {
            mStorageBroadcastReceiver.setSavedInstanceStateCalled(false);
        }
        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            // The HQ replacement (non-remote) runs before any pending remote one. If both flags
            // are set, the fragment is replaced twice, and the last Intent carries
            // KEY_CHECK_REMOTE_PLAYBACK as true. Without a fragment, both flags stay set for a
            // later resume.
            if (mIsHQDLNAPush) {
                mIsHQDLNAPush = false;
                startReplacePlayerFragment(false);
            }
            if (mNeedReplacePlayerFragment) {
                startReplacePlayerFragment(true);
                mNeedReplacePlayerFragment = false;
            }
        }
    }

    public void onPause() {
        mIsOnPause = true;
    }

    public void onStart() {
        PlayerFragment playerFragment = getPlayerFragment();
        // Re-registers only when a fragment exists; otherwise initPlayback has not run or the
        // fragment is gone.
        if (playerFragment != null) {
            addMediaRouteListenerIfNeed();
            registerBackgroundScanClientIfNeed();
        }
    }

    public void onStop() {
        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            // Recorded before the listeners are removed, for use by the next onResume.
            mIsHQDLNAPush = playerFragment.isHqButtonEnabled();
        }
        removeMediaRouteListenerIfNeed();
        unregisterBackgroundScanClientIfNeed();
    }

    /**
     * Delegate to {@link PlayerFragment#onKeyDown(int, KeyEvent)}.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event.
     *
     * @return If you handled the event, return true. If you want to allow the event to be handled
     *         by the next receiver, return false.
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        PlayerFragment playerFragment = getPlayerFragment();
        // Returning false lets the Activity handle the key when no player fragment exists.
        if (playerFragment == null) {
            ret = false;
        } else if (mMediaRouteManager != null && mMediaRouteManager.isRemotePlayback()
                && mMediaRouteManager.isSupportVolumeControl(mActivity)
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            // During remote playback on a route that supports volume control, volume keys are
            // forwarded to the remote device and consumed. For example, KEYCODE_VOLUME_UP then
            // returns true without reaching PlayerFragment.
            PlayAnywhereUtils.sendVolumeKeyEvent(mActivity, event);
            ret = true;
        } else {
            ret = playerFragment.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Delegate to {@link PlayerFragment#onKeyUp(int, KeyEvent)}.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event.
     *
     * @return If you handled the event, return true. If you want to allow the event to be handled
     *         by the next receiver, return false.
     * @see android.app.Activity#onKeyUp(int, KeyEvent)
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            ret = false;
        } else {
            ret = playerFragment.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Save the information when the activity onSavedInstanceState
     * function called.
     *
     * @param outState the onSaveInstanceState bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mStorageBroadcastReceiver != null) {
            mStorageBroadcastReceiver.setSavedInstanceStateCalled(true);
        }
    }

    /**
     * Gets MediaRouteManager instance.
     *
     * @return MediaRouteManager instance
     */
    public MediaRouteManagerWrapper getMediaRouteManagerWrapper() {
        return mMediaRouteManager;
    }

    /**
     * @return Intent used to start playback, item selected or null
     */
    public Intent getIntent() {
        return mIntentParameterHolder.getIntent();
    }

    public boolean hasFocus() {
        boolean ret = false;
        // Returns false when no fragment is present or its view has not been created yet.
        Fragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            View view = playerFragment.getView();
            if (view != null) {
                ret = view.hasFocus();
            }
        }
        return ret;
    }

    public boolean canMiniPlayer() {
        PlayerFragment playerFragment = getPlayerFragment();
        // Returns false when no player fragment is attached.
        return playerFragment == null ? false : playerFragment.canMiniPlayer();
    }

    public PlayerFragment getPlayerFragment() {
        // Returns null when no fragment has this tag, which is why every caller null-checks. A
        // fragment of another type under the tag would throw ClassCastException.
        return (PlayerFragment) mFragmentManager.findFragmentByTag(
                "PlayerFragment");
    }

    private void registerBackgroundScanClientIfNeed() {
        // Does nothing once finishPlayback has nulled the wrapper.
        if (mMediaRouteManager != null && !mIsBackgroundScanStarted) {
            mMediaRouteManager.registerBackgroundScanClient();
            mIsBackgroundScanStarted = true;
        }
    }

    private void unregisterBackgroundScanClientIfNeed() {
        if (mMediaRouteManager != null && mIsBackgroundScanStarted) {
            mMediaRouteManager.unregisterBackgroundScanClient();
            mIsBackgroundScanStarted = false;
        }
    }

    private void addMediaRouteListenerIfNeed() {
        if (mMediaRouteManager != null && !mIsAddRouteListener) {
            mMediaRouteManager.addMediaRouteListener();
            mIsAddRouteListener = true;
        }
    }

    private void removeMediaRouteListenerIfNeed() {
        if (mMediaRouteManager != null && mIsAddRouteListener) {
            mMediaRouteManager.removeMediaRouteListener();
            mIsAddRouteListener = false;
        }
    }

    /**
     * Listener for the remote device event.
     */
    private final MediaRouteManagerWrapper.Listener mRemoteDeviceListener =
            new MediaRouteManagerWrapper.Listener() {
        @Override
        public void onChange(boolean isEnabled, boolean isSwitched, String routeName,
                boolean isRemotePlayback, boolean isPlayModeSwitched) {
            // Acts on any play-mode switch, or on a route switch while remote playback is on. For
            // example, isSwitched true with isRemotePlayback false is ignored.
            if (isPlayModeSwitched || (isRemotePlayback && isSwitched)) {
                // Passes isPlayModeSwitched, so "capability_prefs" is dropped only on a play-mode
                // switch.
                removeCapability(isPlayModeSwitched);
                // Replacing the fragment while paused is deferred; onResume performs it with the
                // same remote flag.
                if (mIsOnPause) {
                    mNeedReplacePlayerFragment = true;
                } else {
                    startReplacePlayerFragment(true);
                    mNeedReplacePlayerFragment = false;
                }
            }
        }
    };

    private void removeCapability(boolean isRemotePlayback) {
        // Removes the extra only when the flag is true and an Intent is held.
        if (isRemotePlayback && mIntentParameterHolder.getIntent() != null) {
            mIntentParameterHolder.removeExtra("capability_prefs");
        }
    }

    private void startReplacePlayerFragment(boolean isRemotePlayback) {
        // Does nothing when no Intent is held, for example after finishPlayback has cleared the
        // holder.
        if (mIntentParameterHolder.getIntent() != null) {
            mIntentParameterHolder.putExtra(PlayerIntentFactory.KEY_CHECK_REMOTE_PLAYBACK,
                    isRemotePlayback);
            // Marks the transition as a replacement without a back-stack entry. Removing
            // "attach_player" and the start-mode extra keeps the earlier launch choices from being
            // applied to the replacement.
            mIntentParameterHolder.putExtra(PlayerIntentFactory.KEY_REPLACE_FRAGMENT, true);
            mIntentParameterHolder.putExtra(PlayerIntentFactory.KEY_ADD_TO_BACK_STACK,
                    false);
            mIntentParameterHolder.removeExtra("attach_player");
            mIntentParameterHolder.removeExtra(PlayerIntentFactory.KEY_START_PLAYER_MODE);
            mPlayerTransitionManager.start(mActivity, mIntentParameterHolder.getIntent());
        }
    }

    private final StorageBroadcastReceiver.Listener mStorageListener =
            new StorageBroadcastReceiver.Listener() {
        @Override
        public void onFinish() {
            // Starts a fresh Intent with only the finish action, sent when the storage receiver
            // signals that playback must end.
            Intent finishIntent = new Intent("com.sonyericsson.video.action.FINISH_PLAYER");
            mPlayerTransitionManager.start(mActivity, finishIntent);
        }
    };
}
