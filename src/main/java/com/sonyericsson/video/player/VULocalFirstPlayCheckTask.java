/*
 * Runs a license check before the first playback of local content. preProcess starts an AsyncTask
 * that opens the playlist and reads its expiry license info off the UI thread. onPostExecute then
 * either lets playback go ahead or asks the user to confirm starting a first-use rental period.
 * Every result goes through callCallback, which notifies both the listener and the pre-process
 * callback. A status field moves from not yet to proceeding to done, so a repeated preProcess
 * starts no second check, and once done it reports success without checking again.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.vu.ExpireDrmAccessor;
import com.sonyericsson.video.metadata.vu.ExpireLicenseInfo;

/**
 * Class for check order expiration Date before the first playback of local VU content.
 */
public class VULocalFirstPlayCheckTask implements IPreProcessTask {

    /**
     * preProcess starts a check only from NOT_YET. While the status is PROCEEDING, a repeated call
     * only replaces the stored callback.
     */
    private static final int FIRST_PLAY_CHECK_NOT_YET = 1;
    private static final int FIRST_PLAY_CHECK_PROCEEDING = 2;
    private static final int FIRST_PLAY_CHECK_DONE = 3;

    private final Activity mActivity;
    private final IFirstPlayCheckListener mFirstPlaybackCheckListener;
    private final PlaylistSeed mPlaylistSeed;
    /**
     * Set by cancel. It stops onPostExecute from showing the rental dialog.
     */
    private boolean mIsSuspendedCheck;
    private int mFirstPlayCheckStatus = FIRST_PLAY_CHECK_NOT_YET;
    private DoFirstPlayCheck mDoFirstPlayCheck;
    /**
     * Cleared after its first use in callCallback, so done is reported at most once for each
     * preProcess call.
     */
    private PreProcessTaskManager.PreProcessTaskCallback mCallback;

    /**
     * Creates VULocalFirstPlayCheckTask instance.
     *
     * @param activity Activity uses this
     * @param listener Listener callback
     * @param playlistSeed PlaylistSeed for the content
     */
    public VULocalFirstPlayCheckTask(Activity activity,
            IFirstPlayCheckListener listener, PlaylistSeed playlistSeed) {
        if (activity == null || listener == null || playlistSeed == null) {
            throw new IllegalArgumentException("activity, listener, should not be null");
        }
        mActivity = activity;
        mFirstPlaybackCheckListener = listener;
        mPlaylistSeed = playlistSeed;
    }

    /**
     * Cancels the first play check.
     */
    @Override
    public void cancel() {
        // cancel(false) does not interrupt a doInBackground that is already running.
        mIsSuspendedCheck = true;
        if (mDoFirstPlayCheck != null) {
            mDoFirstPlayCheck.cancel(false);
        }
    }

    @Override
    public void preProcess(PreProcessTaskManager.PreProcessTaskCallback callback) {
        mCallback = callback;
        // With the functionality disabled, a toast reports a generic failure and the check fails
        // at once, without reading any license.
        if (!Config.isEnableVuFunctionality()) {
            Context context = mActivity.getApplicationContext();
            Toast.makeText(context,
                    context.getResources().getString(
                            R.string.video_playback_error_generic_failure_txt),
                    Toast.LENGTH_LONG).show();
            callCallback(false, false);
        } else if (!mPlaylistSeed.getParams().canSequencePlay()) {
            // The check runs only for params that cannot sequence play;
            // VUContentPlaylistSeedParams, for example, returns false there.
            if (mFirstPlayCheckStatus == FIRST_PLAY_CHECK_NOT_YET) {
                mFirstPlayCheckStatus = FIRST_PLAY_CHECK_PROCEEDING;
                mDoFirstPlayCheck =
                        new DoFirstPlayCheck(mActivity.getApplicationContext(), mPlaylistSeed);
                // THREAD_POOL_EXECUTOR runs the check in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor.
                mDoFirstPlayCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (mFirstPlayCheckStatus == FIRST_PLAY_CHECK_DONE) {
                callCallback(true, false);
            }
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        //nothing to save
    }

    private class DoFirstPlayCheck extends AsyncTask<Void, Void, ExpireLicenseInfo> {

        private final IPlaylist mPlaylist;
        private final Context mContext;

        public DoFirstPlayCheck(Context context, PlaylistSeed playlistSeed) {
            if (context == null || playlistSeed == null) {
                throw new IllegalArgumentException("parameter should not be null");
            }
            mContext = context;
            // The playlist is created on the constructing thread. Opening it and reading the
            // license happen later in doInBackground.
            mPlaylist = playlistSeed.createPlaylist(mContext);
        }

        @Override
        protected ExpireLicenseInfo doInBackground(Void... params) {
            ExpireDrmAccessor expDrm = new ExpireDrmAccessor(mContext);
            ExpireLicenseInfo info = null;
            // If the playlist cannot be opened, info stays null and onPostExecute reports a
            // failure.
            if (mPlaylist.open()) {
                info = expDrm.getExpireLicenseInfo(mPlaylist.getUri().getPath());
            }
            return info;
        }

        @Override
        protected void onPostExecute(ExpireLicenseInfo info) {
            // While the activity is finishing, neither the listener nor the callback is called.
            if (mActivity.isFinishing()) {
                return;
            }
            if (info == null) {
                Logger.e("onPostExecute() info = null !!");
                callCallback(false, false);
                return;
            }

            // Ask the user before the first use starts the rental period
            if (info.getErrorCode() == 0
                    && info.getExpiryTime() > 0 && info.isFirstUse()
                    && !info.isExpired()) {
                // Any dialog already shown under this tag is dismissed first, so only one rental
                // prompt is on screen.
                PlayerDialogFragment dialog = (PlayerDialogFragment) mActivity.getFragmentManager()
                        .findFragmentByTag("PlayerDialogFragment");
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!mIsSuspendedCheck) {
                    Resources res = mActivity.getApplicationContext().getResources();
                    // The hour count picks the plural form and also fills the message. For
                    // example, 48 selects the plural text with 48 inserted.
                    int hour = info.getAvailableHourAfterUse();
                    PlayerDialogFragment.Builder builder = new PlayerDialogFragment.Builder();
                    builder.setPosiListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button reports that the first playback, and with
                            // it the rental period, has started.
                            mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                            dialog.dismiss();
                            callCallback(true, true);
                        }
                    });
                    builder.setNegaListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                            dialog.dismiss();
                            callCallback(false, false);
                        }
                    });
                    builder.setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                            dialog.dismiss();
                            callCallback(false, false);
                        }
                    });
                    builder.setTitle(res.getString(R.string.rent_term_dialog_title_txt));
                    builder.setMessage(res.getQuantityString(
                            R.plurals.rent_term_dialog_term_home_txt, hour, hour));
                    dialog = builder.build();
                    dialog.show(mActivity.getFragmentManager(), "PlayerDialogFragment");
                }
            } else {
                // Any other license, such as one with a non-zero error code, no expiry time, a
                // license already used, or an expired one, plays without a prompt.
                mFirstPlayCheckStatus = FIRST_PLAY_CHECK_DONE;
                callCallback(true, false);
            }

        }
    }

    /**
     * isOK goes only to the pre-process callback. The listener is told on every call, even after
     * mCallback has been cleared.
     */
    private void callCallback(boolean isOK, boolean isFirstPlaybackStarted) {
        mFirstPlaybackCheckListener.onFirstPlayChecked(isFirstPlaybackStarted);
        if (mCallback != null) {
            mCallback.done(isOK);
            mCallback = null;
        }
    }
}
