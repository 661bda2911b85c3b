/*
 * Decides whether to show the network usage warning and reports the end of the check through one
 * listener call. When user settings first load, it either reports done at once or, on a fresh
 * activity, asks BackgroundPlaybackChecker whether playback runs in the background. If it does,
 * the check ends without a dialog; if not, the dialog is shown. On a recreated activity it only
 * rebinds listeners to a dialog fragment that is already attached. While fragment transactions are
 * disallowed, the first-load work and the dialog are remembered in two flags and replayed by
 * setFragmentTransactionAllowed(true).
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.sonyericsson.video.common.BackgroundPlaybackChecker;
import com.sonyericsson.video.common.NetworkUsageChecker;
import com.sonyericsson.video.common.NetworkUsageDialogFragment;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;

/**
 * This class handles dialog showing about network usage warning.
 */
class NetworkUsageController {

    /**
     * Notified when the check ends: no dialog is needed, playback runs in the background, or the
     * dialog is clicked or cancelled.
     */
    private final NetworkUsageCheckerListener mNetworkUsageCheckerListener;
    /**
     * Non-null only while a playback state query is pending; it is cleared after the answer or on
     * destroy.
     */
    private BackgroundPlaybackChecker mBackgroundPlaybackChecker;
    /**
     * True from the constructor; while false, the dialog and the first-load handling are deferred.
     */
    private boolean mFragmentTransactionAllowed;
    private boolean mShowDialogIgnored;
    /**
     * Set when settings finished loading while transactions were disallowed, so the load can be
     * replayed later.
     */
    private boolean mFirstLoadPending;
    private VideoPlayerServiceConnectionHandler mConnectHandler;
    /**
     * When true, a dialog fragment may already be attached without listeners, so the code rebinds
     * instead of starting a new check.
     */
    private boolean mIsRecreated;
    private final Activity mActivity;

    /**
     * Acts only if fragment transactions are allowed when the settings first load. Otherwise the
     * work is deferred until setFragmentTransactionAllowed(true) is called.
     */
    private final UserSetting.OnFirstLoadedListener mOnFirstLoadedListener =
            new UserSetting.OnFirstLoadedListener() {
        @Override
        public void onFirstLoaded(UserSetting setting) {
            if (mFragmentTransactionAllowed) {
                if (NetworkUsageChecker.shouldShowNetworkUsageDialog(mActivity)) {
                    if (!mIsRecreated) {
                        mBackgroundPlaybackChecker =
                            new BackgroundPlaybackChecker(mConnectHandler,
                                                          mBgPlaybackListener);
                        mBackgroundPlaybackChecker.checkState();
                    } else {
                        // A new playback check is skipped here, so if no dialog fragment is
                        // attached, nothing is shown and the listener is not called from this
                        // path.
                        attachNetworkUsageDialogIfShowing();
                    }
                } else {
                    mNetworkUsageCheckerListener.onNetworkUsageChecked();
                }
            } else {
                // The setting argument is not used, which lets the replay below pass null.
                mFirstLoadPending = true;
            }
        }
    };

    /**
     * Sets whether fragment transactions are allowed. A dialog that could not be
     * shown earlier is shown once transactions are allowed.
     * @param fragmentTransactionAllowed true if fragment transactions are allowed
     */
    void setFragmentTransactionAllowed(boolean fragmentTransactionAllowed) {
        mFragmentTransactionAllowed = fragmentTransactionAllowed;
        // The deferred dialog is replayed before the deferred first load, and both can run in the
        // same call.
        if (mFragmentTransactionAllowed && mShowDialogIgnored) {
            showNetworkUsageDialog();
        }
        if (mFragmentTransactionAllowed && mFirstLoadPending) {
            // Cleared before the replay so the deferred load runs only once.
            mFirstLoadPending = false;
            mOnFirstLoadedListener.onFirstLoaded(null);
        }
    }

    private DialogInterface.OnClickListener mNetworkUsageListener =
        new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button counts as finishing the check, with no difference between choices.
            mNetworkUsageCheckerListener.onNetworkUsageChecked();
        }
    };

    private DialogInterface.OnCancelListener mNetworkUsageCancelListener =
            new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mNetworkUsageCheckerListener.onNetworkUsageChecked();
                }
            };

    private final BackgroundPlaybackChecker.OnPlaybackStateListener mBgPlaybackListener =
            new BackgroundPlaybackChecker.OnPlaybackStateListener() {
        @Override
        public void onPlaybackState(boolean isInBackground, VideoMetadata metadata,
                final Intent nowPlayingIntent) {
            // If playback is not in the background, the dialog is shown, or deferred when
            // transactions are disallowed.
            if (!isInBackground) {
                showNetworkUsageDialog();
            } else {
                mNetworkUsageCheckerListener.onNetworkUsageChecked();
            }
            // Released after the first reported state, so later state reports do not reach this
            // listener.
            destroyBackgroundPlaybackChecker();
        }
    };

    /**
     * Creates a NetworkUsageController instance.
     *
     * @param activity The activity.
     * @param listener To notify when done with network usage checks.
     * @param connectHandler To access the video player service.
     * @param userSetting To listen on first loaded user settings.
     * @param isRecreated to check whether activity has been recreated.
     * @throws IllegalArgumentException if any param is null.
     */
    /*package*/ NetworkUsageController(Activity activity,
                                       NetworkUsageCheckerListener listener,
                                       VideoPlayerServiceConnectionHandler connectHandler,
                                       UserSetting userSetting, boolean isRecreated) {
        // isRecreated is a primitive and needs no null check.
        if (activity == null || listener == null || connectHandler == null
                || userSetting == null) {
            throw new IllegalArgumentException("Params is null");
        }
        mActivity = activity;
        mNetworkUsageCheckerListener = listener;
        mFragmentTransactionAllowed = true;
        mConnectHandler = connectHandler;
        // The controller does nothing until UserSetting reports its first load through this
        // listener.
        userSetting.addFirstLoadListener(mOnFirstLoadedListener);
        mIsRecreated = isRecreated;
    }

    /**
     * Releases the background playback checker and removes the first loaded listener.
     *
     * @param userSetting The user setting to remove the listener from, may be null.
     */
    /*package*/ void destroy(UserSetting userSetting) {
        destroyBackgroundPlaybackChecker();
        if (userSetting != null) {
            // A null userSetting only skips removing the listener; the checker is still released.
            userSetting.removeFirstLoadListener(mOnFirstLoadedListener);
        }
    }

    /*package*/ interface NetworkUsageCheckerListener {
        void onNetworkUsageChecked();
    }

    private void attachNetworkUsageDialogIfShowing() {
        FragmentManager fragmentMgr = mActivity.getFragmentManager();
        NetworkUsageDialogFragment dialogFragment =
                (NetworkUsageDialogFragment) fragmentMgr.findFragmentByTag(
                        "NetworkUsageDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.setOnClickListener(mNetworkUsageListener);
            dialogFragment.setOnCancelListener(mNetworkUsageCancelListener);
        }
    }

    private void destroyBackgroundPlaybackChecker() {
        // The null check makes repeated calls, from the playback answer and from destroy,
        // harmless.
        if (mBackgroundPlaybackChecker != null) {
            mBackgroundPlaybackChecker.destroy();
            mBackgroundPlaybackChecker = null;
        }
    }

    private void showNetworkUsageDialog() {
        if (!mFragmentTransactionAllowed) {
            // Remembered and replayed by setFragmentTransactionAllowed(true).
            mShowDialogIgnored = true;
        } else {
            mShowDialogIgnored = false;
            FragmentManager fragmentMgr = mActivity.getFragmentManager();
            NetworkUsageDialogFragment dialogFragment =
                      (NetworkUsageDialogFragment) fragmentMgr.findFragmentByTag(
                              "NetworkUsageDialogFragment");
            // An attached dialog is reused and only rebound, so repeated calls never stack
            // dialogs.
            if (dialogFragment == null) {
                dialogFragment = NetworkUsageDialogFragment.newInstance(false);
                dialogFragment.setOnClickListener(mNetworkUsageListener);
                dialogFragment.setOnCancelListener(mNetworkUsageCancelListener);
                // Listeners are set before show, so a click or cancel always reaches this
                // controller.
                dialogFragment.show(fragmentMgr, "NetworkUsageDialogFragment");
            } else {
                dialogFragment.setOnClickListener(mNetworkUsageListener);
                dialogFragment.setOnCancelListener(mNetworkUsageCancelListener);
            }
        }
    }
}
