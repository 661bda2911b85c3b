package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.OnCompletionListener;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.common.WifiManagerWrapper;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Class which starts DLNA download.
 */
public class DlnaDownloadStarter implements Cancellable {

    private final Activity mActivity;
    private OnCompletionListener mOnCompletionListener;
    private DlnaContentDownloadAsyncTask mDlnaContentDownloadAsyncTask;
    private DlnaContentExtraInfoGetTask mQueryExtraInfoTask;
    private Toast mToast;

    /**
     * A successful DTCP-IP download reports completion through this callback, not at task
     * creation.
     */
    private final DlnaContentDownloadAsyncTask.IDownloadTaskCompletionListener mDownloadStartedListener =
        new DlnaContentDownloadAsyncTask.IDownloadTaskCompletionListener() {
        @Override
        public void onCompletion() {
            notifyOnCompletion();
        }
    };

    /**
     * Constructor
     *
     * @param activity The activity.
     */
    public DlnaDownloadStarter(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("parameter must not be null");
        }
        mActivity = activity;
    }

    /**
     * Set the {@link OnCompletionListener}.
     *
     * @param listener OnCompletionListener.
     */
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Start download.
     *
     * @param intent The intent to handle the download
     * @return {@code true} if the extra information query or the download restart has started.
     * {@code false} if the intent is null or the download could not be restarted.
     */
    public boolean startDownload(final Intent intent) {
        if (intent == null) {
            return false;
        }
        // Stays true on the extra-info path because the query is only started here. Its outcome
        // arrives later through callbacks.
        boolean started = true;
        DlnaDownloadStartInfo dlnaDownloadStartInfo = null;
        Bundle data = intent.getExtras();
        if (data != null) {
            dlnaDownloadStartInfo = data.getParcelable("key_dlna_start_download");
        }
        if (dlnaDownloadStartInfo != null) {
            // Completion is reported later, from the query callbacks or the download task. If the
            // content is judged not downloadable, completion is reported from the query callback.
            mQueryExtraInfoTask = queryExtraInfo(dlnaDownloadStartInfo);
        } else {
            started = restartDownload(intent);
            // Completion is reported at once on the restart path, whether or not the restart
            // began.
            notifyOnCompletion();
        }
        // The track event is sent on both paths, regardless of whether anything started.
        sendTrackEvent(intent);
        return started;
    }

    /**
     * Create and execute a DlnaContentDownloadAsyncTask.
     *
     * @param itemId The item id
     * @param deviceName The device name
     * @param deviceId The device id
     * @param authority The authority
     * @param extraInfo The extra information of DLNA content
     * @param isDtcpIp If its Digital Rights Content
     * @return DlnaContentDownloadAsyncTask that is created. Return null if aborted
     */
    private DlnaContentDownloadAsyncTask startDlnaContentDownloadAsyncTask(
            final String itemId, final String deviceName,
            final String deviceId, final String authority,
            final DlnaContentExtraInfo extraInfo, boolean isDtcpIp) {
        WifiManagerWrapper wifiManager = new WifiManagerWrapper(mActivity);
        // Downloading is refused on a Wi-Fi network reported as unsecured. The user gets a dialog,
        // not a toast.
        if (wifiManager.isCurrentNetworkSecured()) {
            String downloadPath = extraInfo.getDownloadPath();
            if (!TextUtils.isEmpty(downloadPath)) {
                DlnaContentDownloadAsyncTask task = new DlnaContentDownloadAsyncTask(
                        extraInfo, mActivity, authority, deviceId, deviceName, itemId,
                        isDtcpIp, mDownloadStartedListener);
                task.execute();
                // No completion is reported here. mDownloadStartedListener reports it when the
                // task finishes.
                return task;
            } else {
                showToast(R.string.mv_error_cannot_download_dialog_title_txt);
            }
        } else {
            showDownloadErrorDialog(mActivity, R.string.mv_dialog_nonsecured_wifi_error_txt);
        }
        // Reached only on the failure paths, so the caller is released even though no task exists.
        notifyOnCompletion();
        return null;
    }

    /**
     * Restart download.
     *
     * @param intent The intent used to start the download
     * @return {@code true} if restart has started, {@code false} otherwise.
     */
    private boolean restartDownload(final Intent intent) {
        boolean restart = false;

        String mimeType = intent.getType();
        String contentDirectoryItemId = intent.getData().toString();

        // Only DTCP-IP content with a non-empty item id is restarted. Anything else returns false
        // without any message.
        if (VideoTypeChecker.isDtcpIpContent(mimeType)
                && !TextUtils.isEmpty(contentDirectoryItemId)) {
            ConnectedManagerWrapper connectedMgr =
                    new ConnectedManagerWrapper(mActivity);

            // Connectivity is checked before Wi-Fi security, so being out of range shows its own
            // message.
            if (connectedMgr.isNetworkConnected()) {
                WifiManagerWrapper wifiManager = new WifiManagerWrapper(mActivity);
                if (wifiManager.isCurrentNetworkSecured()) {
                    DtcpIpRestartDownloadTask task =
                            new DtcpIpRestartDownloadTask(mActivity, contentDirectoryItemId);
                    task.execute();
                    restart = true;
                } else {
                    showDownloadErrorDialog(mActivity, R.string.mv_dialog_nonsecured_wifi_error_txt);
                }
            } else {
                showDownloadErrorDialog(
                        mActivity,
                        R.string.my_mycollection_error_out_of_wifi_range_txt);
            }
        }

        return restart;
    }


    /**
     * Show error dialog for download.
     *
     * @param context The context.
     * @param resId The message resource id of dialog.
     */
    private void showDownloadErrorDialog(final Context context, final int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mv_error_cannot_download_dialog_title_txt)
        .setMessage(resId)
        .setNegativeButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog downloadErrorDialog = builder.create();
        downloadErrorDialog.show();
    }

    /**
     * Queries extra information on the content of the intent.
     *
     * @param dlnaDownloadStartInfo The download start information
     * @return DlnaContentExtraInfoGetTask that started query to get extra information.
     */
    private DlnaContentExtraInfoGetTask queryExtraInfo(
            final DlnaDownloadStartInfo dlnaDownloadStartInfo) {
        DlnaItemQueryInfo queryInfo = new DlnaItemQueryInfo(dlnaDownloadStartInfo.getAuthority(),
                dlnaDownloadStartInfo.getDeviceId(), dlnaDownloadStartInfo.getItemId(),
                dlnaDownloadStartInfo.isDtcpIp());
        DlnaContentExtraInfoGetTask queryExtraInfoTask =
                new DlnaContentExtraInfoGetTask(
                        mActivity, queryInfo,
                        new DlnaContentExtraInfoGetTask.DlnaContentExtraInfoGetListener() {
                @Override
                public void onGetDlnaContentExtraInfo(final DlnaContentExtraInfo extraInfo) {
                    // A null, recording or non-downloadable result shows a toast instead of
                    // starting a download.
                    if (isDownloadable(extraInfo)) {
                        handleDownload(dlnaDownloadStartInfo, extraInfo);
                    } else {
                        notifyOnCompletion();
                    }
                }

                @Override
                public void onCanceledGetExtraInfo() {
                    // Completion is reported on cancellation so the caller does not wait forever.
                    notifyOnCompletion();
                }
            });
        queryExtraInfoTask.execute();
        return queryExtraInfoTask;
    }

    /**
     * Verifies if the DLNA content is downloadable.
     *
     * @param extraInfo The extra information of DLNA content
     * @return true if the content is downloadable.
     */
    private boolean isDownloadable(final DlnaContentExtraInfo extraInfo) {
        boolean downloadable = false;
        if (extraInfo == null) {
            showToast(R.string.mv_error_cannot_download_dialog_title_txt);
        } else if (extraInfo.isRecording()) {
            showToast(R.string.mv_toast_download_error_recording_txt);
        } else if (!extraInfo.isDownloadable()) {
            showToast(R.string.mv_error_cannot_download_dialog_title_txt);
        } else {
            downloadable = true;
        }
        return downloadable;
    }

    /**
     * Handles download of a DLNA content.
     *
     * @param dlnaDownloadStartInfo Parcelable object for URI, DeviceId, DeviceName, ItemId and IsDtcpIp.
     * @param extraInfo The extra information of DLNA content.
     */
    private void handleDownload(final DlnaDownloadStartInfo dlnaDownloadStartInfo,
            final DlnaContentExtraInfo extraInfo) {
        // Handle download
        if (dlnaDownloadStartInfo.isDtcpIp()) {
            // The returned task is kept so cancel() can stop it. It is null when the download was
            // refused.
            mDlnaContentDownloadAsyncTask =
                    startDlnaContentDownloadAsyncTask(
                            dlnaDownloadStartInfo.getItemId(),
                            dlnaDownloadStartInfo.getDeviceName(),
                            dlnaDownloadStartInfo.getDeviceId(),
                            dlnaDownloadStartInfo.getAuthority(),
                            extraInfo,
                            dlnaDownloadStartInfo.isDtcpIp());
        } else {
            DlnaIntentHelper.startMediaContentDownload(
                    dlnaDownloadStartInfo.getAuthority(),
                    dlnaDownloadStartInfo.getDeviceId(),
                    dlnaDownloadStartInfo.getItemId(),
                    mActivity);
            // The non-DTCP download is only handed off here, so completion is reported at once.
            notifyOnCompletion();
        }
    }

    /**
     * Show a Toast.
     *
     * @param resId id of Strings to show on Toast.
     */
    private void showToast(final int resId) {
        // Cancels the previous toast so rapid errors replace each other instead of queuing.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void cancel() {
        if (mQueryExtraInfoTask != null) {
            mQueryExtraInfoTask.cancel();
            mQueryExtraInfoTask = null;
        }
        if (mDlnaContentDownloadAsyncTask != null) {
            mDlnaContentDownloadAsyncTask.cancel();
            mDlnaContentDownloadAsyncTask = null;
        }
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Notify DownloadStarter has completed of startDownload.
     */
    private void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    /**
     * Sends a track event.
     *
     * @param intent The intent.
     */
    private void sendTrackEvent(final Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String label = bundle.getString("bundle_key_track_event_label");
            if (!TextUtils.isEmpty(label)) {
                // Only sent when a non-empty label is supplied in the intent extras.
                EasyTrackerWrapper.getInstance().trackEvent(
                        mActivity.getString(R.string.category_dlna_download),
                        mActivity.getString(R.string.download_odekake), label, 0L);
            }
        }
    }
}
