/*
 * Runs a rental-licence check before local playback as one step of the preprocessing chain.
 * preProcess starts an AsyncTask that opens the playlist and reads DRM expiry information off the
 * main thread. For a first use of a valid rental, it shows a dialog with the rental period and
 * waits for the user's answer. callCallback reports the result to both the first-play listener and
 * the chain callback. A status field keeps the check from running twice and lets a later
 * preProcess call answer at once.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.vu.ExpireDrmAccessor;
import com.sonyericsson.video.metadata.vu.ExpireLicenseInfo;

/**
 *  Task to perform first play checking.
 */
public class LocalFirstPlayCheckTask implements IPreProcessTask {
    /**
     * Status values: not started, async check or dialog pending, and finished with an answer
     * recorded.
     */
    private static final int FIRST_PLAY_CHECK_NOT_YET = 1;
    private static final int FIRST_PLAY_CHECK_PROCEEDING = 2;
    private static final int FIRST_PLAY_CHECK_DONE = 3;

    private int mFirstPlayCheckStatus = FIRST_PLAY_CHECK_NOT_YET;
    private final Activity mActivity;
    private final IFirstPlayCheckListener mFirstPlaybackCheckListener;
    private PreProcessTaskManager.PreProcessTaskCallback mCallback;
    private final PlaylistSeed mPlaylistSeed;
    private DoFirstPlayCheck mDoFirstPlayCheck;
    /**
     * Set by cancel; when true, onPostExecute does not show the rental dialog.
     */
    private boolean mIsSuspendedCheck;
    private final boolean mIsPlayingOnDevice;

    /**
     * Constructor.
     * @param activity on which the task is running.
     * @param listener to get notified when first play check is done.
     * @param playlistSeed to use.
     * @param isPlayingOnDevice true if current playback is on device.
     */
    public LocalFirstPlayCheckTask(Activity activity,
            IFirstPlayCheckListener listener, PlaylistSeed playlistSeed, boolean isPlayingOnDevice) {
        if (activity == null || listener == null || playlistSeed == null) {
            throw new IllegalArgumentException("activity, listener, should not be null");
        }
        mActivity = activity;
        mFirstPlaybackCheckListener = listener;
        mPlaylistSeed = playlistSeed;
        mIsPlayingOnDevice = isPlayingOnDevice;
    }

    @Override
    public void cancel() {
        // Flag first, so that a result already being delivered will not show the dialog.
        mIsSuspendedCheck = true;

        if (mDoFirstPlayCheck != null) {
            // false lets a running background read finish without interruption; AsyncTask then
            // skips onPostExecute.
            mDoFirstPlayCheck.cancel(false);
        }
    }

    /**
     * The callback is stored before any branch; while the check is PROCEEDING a later call only
     * replaces it, so the pending result goes to the newest callback.
     */
    @Override
    public void preProcess(PreProcessTaskManager.PreProcessTaskCallback callback) {
        mCallback = callback;

        // Do not check Playlist if seed can send play command.
        if (!mPlaylistSeed.getParams().canSequencePlay()) {
            if (mFirstPlayCheckStatus == FIRST_PLAY_CHECK_NOT_YET) {
                // first play check (Async!!) check if this is the first play-back, if it error, it
                // will not start play back.
                mFirstPlayCheckStatus = FIRST_PLAY_CHECK_PROCEEDING;
                mDoFirstPlayCheck = new DoFirstPlayCheck(mActivity.getApplicationContext(),
                        mPlaylistSeed);
                mDoFirstPlayCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (mFirstPlayCheckStatus == FIRST_PLAY_CHECK_DONE) {
                // A check already finished reports success without asking again, whatever the user
                // answered before.
                callCallback(true, false);
            }
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        // no-op
    }

    /**
     * The listener is told every time, but the chain callback gets done at most once because it is
     * cleared afterwards.
     */
    private void callCallback(boolean isOK, boolean isFirstPlaybackStarted) {
        mFirstPlaybackCheckListener.onFirstPlayChecked(isFirstPlaybackStarted);

        if (mCallback != null) {
            mCallback.done(isOK);
            mCallback = null;
        }
    }

    /**
     * Runs with the activity's application context so the background work does not hold the
     * activity itself.
     */
    private class DoFirstPlayCheck extends AsyncTask<Void, Void, ExpireLicenseInfo> {

        private final IPlaylist mPlaylist;
        private final Context mContext;

        public DoFirstPlayCheck(Context context, PlaylistSeed playlistSeed) {
            if (context == null || playlistSeed == null) {
                throw new IllegalArgumentException("parameter should not be null");
            }
            mContext = context;
            // The playlist is created on the calling thread; only open and the licence read run in
            // the background.
            mPlaylist = playlistSeed.createPlaylist(mContext, mIsPlayingOnDevice);
        }

        @Override
        protected ExpireLicenseInfo doInBackground(final Void... param) {
            ExpireDrmAccessor expireDrmAccessor = new ExpireDrmAccessor(mContext);
            ExpireLicenseInfo info = null;

            // If the playlist cannot be opened, info stays null and the check is reported as
            // failed.
            if (mPlaylist.open()) {
                info = expireDrmAccessor.getExpireLicenseInfo(mPlaylist.getUri().getPath());
            }
            return info;
        }

        @Override
        protected void onPostExecute(ExpireLicenseInfo info) {
            // For a finishing activity no dialog and no callback are produced.
            if (!mActivity.isFinishing()) {
                if (info == null) {
                    Logger.e("onPostExecute() info = null !!");
                    callCallback(false, false);
                } else if (info.getErrorCode() == 0 // check error
                        && info.getExpiryTime() > 0 // check rental period is set
                        && info.isFirstUse() // check usable first time
                        && !info.isExpired()) { // check not expired
                    // A dialog already shown under the same tag is dismissed so only one rental
                    // dialog exists.
                    final PlayerDialogFragment prev = (PlayerDialogFragment) mActivity
                            .getFragmentManager().findFragmentByTag("PlayerDialogFragment");
                    if (prev != null) {
                        prev.dismiss();
                    }
                    if (!mIsSuspendedCheck) {
                        // Show dialog and perform video playback, when user taps OK
                        Resources res = mActivity.getApplicationContext().getResources();
                        // The hours the rental stays valid after first use, used both to choose
                        // the plural form and as its number.
                        int hour = info.getAvailableHourAfterUse();
                        PlayerDialogFragment.Builder dialogBuilder = new PlayerDialogFragment.Builder();
                        dialogBuilder.setPosiListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Always perform this task if user decides to play.
                                mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                                dialog.dismiss();
                                // true, true: the chain may continue and the listener learns that
                                // the rental's first playback is starting.
                                callCallback(true, true);
                            }
                        });
                        dialogBuilder.setNegaListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                                // Cancel this task if user cancels to play.
                                dialog.dismiss();
                                // Declining ends the chain with failure but still records the
                                // check as done.
                                callCallback(false, false);
                            }
                        });
                        dialogBuilder.setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                                // Cancel this task if user presses Back button.
                                dialog.dismiss();
                                callCallback(false, false);
                            }
                        });
                        dialogBuilder.setTitle(res.getString(R.string.rent_term_dialog_title_txt));
                        // For hour = 48, getQuantityString picks the plural form for 48 and
                        // formats the text with 48.
                        dialogBuilder.setMessage(res.getQuantityString(
                                R.plurals.rent_term_dialog_term_home_txt, hour, hour));
                        PlayerDialogFragment dialog = dialogBuilder.build();
                        dialog.show(mActivity.getFragmentManager(), "PlayerDialogFragment");
                    }
                } else {
                    // Any other licence state (error code, no rental period, not first use, or
                    // expired) passes the check without a dialog.
                    mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                    callCallback(true, false);
                }
            }
        }
    }
}
