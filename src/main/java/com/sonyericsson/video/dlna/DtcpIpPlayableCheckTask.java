/*
 * Pre-playback check run through the player's PreProcessTaskManager. Depending on its Type, it
 * either refuses playback while a DTCP-IP download is in progress or refuses it on a network that
 * NetworkUtils does not consider secured. preProcess stores the callback and starts the chosen
 * check; a pass reports done(true) at once, and a fail shows an error dialog whose button or
 * cancel reports done(false). cancel() marks the task suspended so no later error dialog is shown,
 * and stops a pending background query.
 */
package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.NetworkUtils;
import com.sonyericsson.video.player.IPreProcessTask;
import com.sonyericsson.video.player.PlayerDialogFragment;
import com.sonyericsson.video.player.PreProcessTaskManager;

/**
 * Is it possible for Dtlan Tv Video to start Video Player
 */
public class DtcpIpPlayableCheckTask implements IPreProcessTask {

    /**Enum type.*/
    public enum Type {
        /** do Download of DTLAN TV Video */
        IS_DOWNLOAD,
        /** Dose the network secure for Wi-Fi network */
        SECURED_NETWORK
    }

    /**
     * Only set for IS_DOWNLOAD; it stays null for SECURED_NETWORK, hence the null check in
     * cancel().
     */
    private DoDownloadStateCheck mDoDownloadStateCheck;

    private PreProcessTaskManager.PreProcessTaskCallback mCallback;

    private final Activity mActivity;

    private final Type mType;

    /**
     * Set by cancel() and checked in showErrorDialog, so a check that finishes after cancellation
     * does not put up a dialog.
     */
    private boolean mIsSuspendedCheck;

    /**
     * Create IS_Donwload Check task
     *
     * @param activity uses
     * @param toType is DOWNLOAD or SECURED_NETWORK
     */
    public DtcpIpPlayableCheckTask(final Activity activity, final Type toType) {
        mActivity = activity;
        mType = toType;
    }

    @Override
    public void preProcess(final PreProcessTaskManager.PreProcessTaskCallback callback) {
        mCallback = callback;

        // The download check queries a content provider, so it runs off the main thread; the
        // network check runs synchronously on the calling thread.
        if (mType.equals(Type.IS_DOWNLOAD)) {
            // get download state
            mDoDownloadStateCheck = new DoDownloadStateCheck();
            // THREAD_POOL_EXECUTOR lets this query run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            mDoDownloadStateCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (mType.equals(Type.SECURED_NETWORK)) {
            NetworkInfo networkInfo = getNetworkInfo();
            checkSecuredNetwork(networkInfo);
        }
    }

    @Override
    public void saveState(final Bundle savedInstanceState) {
    }

    @Override
    public void cancel() {
        mIsSuspendedCheck = true;
        if (mDoDownloadStateCheck != null){
            // cancel(false) does not interrupt a query that is already running; it only marks the
            // AsyncTask cancelled, which onPostExecute checks.
            mDoDownloadStateCheck.cancel(false);
        }
    }

    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no connectivity service or no active network; that null is
        // passed on to NetworkUtils as is.
        return (cm == null ? null : cm.getActiveNetworkInfo());
    }

    private void checkSecuredNetwork(NetworkInfo networkInfo) {
        boolean isOK = NetworkUtils.isSecuredNetwork(mActivity, networkInfo);
        if (isOK) {
            mCallback.done(true);
        } else {
            Resources res = mActivity.getApplicationContext().getResources();
            String title = res.getString(R.string.mv_dialog_title_network_req_txt);
            String message = res.getString(R.string.mv_dialog_body_unsecured_wifi_network_txt);
            showErrorDialog(title, message);
        }
    }

    private void showErrorDialog(final String titleText, final String messageText) {
        // After cancel() the dialog is skipped, and the callback is not called from here either.
        if (!mIsSuspendedCheck) {
            // show error massage and finish Video Player
            PlayerDialogFragment.Builder dialogBuilder = new PlayerDialogFragment.Builder();
            // Both the positive button and cancelling report done(false), so once the dialog is
            // shown it always ends the check as a failure.
            dialogBuilder.setPosiListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mCallback != null) {
                        mCallback.done(false);
                    }
                }
            });
            dialogBuilder.setCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (mCallback != null) {
                        mCallback.done(false);
                    }
                }

            });
            dialogBuilder.setTitle(titleText);
            dialogBuilder.setMessage(messageText);
            dialogBuilder.setCanceledOnTouchOutside(false);
            PlayerDialogFragment dialog = dialogBuilder.build();
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, "PlayerDialogFragment");
            // Allows the commit even after the activity has saved its state, at the cost of losing
            // the dialog if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private class DoDownloadStateCheck extends AsyncTask<Void, Void, Integer> {
        private final DtcpIpDownloadStateRetriever mDownloadStateRetriever =
                new DtcpIpDownloadStateRetriever(mActivity.getApplicationContext());

        @Override
        protected Integer doInBackground(Void... params) {
            // Counts store rows whose download_state is 3. An unavailable store or a failed query
            // yields 0, which never blocks playback.
            return Integer.valueOf(mDownloadStateRetriever.getDownloadingCount());
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != null) {
                if (!isCancelled()){
                    // For example, a count of 1 shows the generic failure note, while 0 lets
                    // playback proceed with done(true).
                    if (result > 0) {
                        Resources res = mActivity.getApplicationContext().getResources();
                        String title = res.getString(R.string.mv_dialog_title_note_txt);
                        String message = res
                                .getString(R.string.video_playback_error_generic_failure_txt);
                        showErrorDialog(title, message);
                    } else {
                        mCallback.done(true);
                    }
                } else {
                    mCallback.done(false);
                }

            } else {
                throw new IllegalArgumentException("result = null");
            }
        }
    }
}
