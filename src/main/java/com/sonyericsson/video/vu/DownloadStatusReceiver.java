/*
 * Turns download broadcasts into calls on a single OnReceiveListener. The owner registers the
 * receiver with the filter from getIntentFilter, which lists the same four actions that onReceive
 * dispatches, and supplies a listener through setListener. Each handler reads that action's
 * extras, falling back to defaults for missing values, and forwards them. Broadcasts that arrive
 * while no listener is set are dropped.
 */
package com.sonyericsson.video.vu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.snei.vu.vuplugin.VUError;

public class DownloadStatusReceiver extends BroadcastReceiver {

    /**
     * These action strings must match those added in getIntentFilter and tested in onReceive; a
     * new action needs both places updated.
     */
    private static final String ACTION_DOWNLOAD_START =
            "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_START";

    private static final String ACTION_DOWNLOAD_PROGRESS =
            "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_PROGRESS";

    private static final String ACTION_DOWNLOAD_ERROR =
            "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_ERROR";

    private static final String ACTION_DOWNLOAD_COMPLETION =
            "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION";

    /**
     * Extra keys read from the intents; missing numeric or boolean extras fall back to 0 or false
     * in the handlers below.
     */
    private static final String EXTRA_CONTENT_ID =
            "com.draratro.snei.vu.vuplugin.extra.CONTENT_ID";

    private static final String EXTRA_TOTAL_SIZE =
            "com.draratro.snei.vu.vuplugin.extra.TOTAL_SIZE";

    private static final String EXTRA_DOWNLOADED_SIZE =
            "com.draratro.snei.vu.vuplugin.extra.DOWNLOADED_SIZE";

    private static final String EXTRA_CONTENT_PATH =
            "com.draratro.snei.vu.vuplugin.extra.CONTENT_PATH";

    private static final String EXTRA_ERROR_CODE =
            "com.draratro.snei.vu.vuplugin.extra.ERROR_CODE";

    private static final String EXTRA_READY_TO_PLAY =
            "com.draratro.snei.vu.vuplugin.extra.READY_TO_PLAY";

    /**
     * Each handler copies this field to a local before its null check, so the check and the call
     * use the same reference even if setListener replaces it meanwhile.
     */
    private OnReceiveListener mListener;

    DownloadStatusReceiver() {
    }

    void setListener(OnReceiveListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or any action outside the four, is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_DOWNLOAD_START.equals(action)) {
                onDownloadStarted(intent);
            } else if (ACTION_DOWNLOAD_PROGRESS.equals(action)) {
                onDownloadProgressChanged(intent);
            } else if (ACTION_DOWNLOAD_ERROR.equals(action)) {
                onDownloadError(intent);
            } else if (ACTION_DOWNLOAD_COMPLETION.equals(action)) {
                onDownloadCompleted(intent);
            }
        }
    }

    /* package */IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_START);
        filter.addAction(ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_ERROR);
        filter.addAction(ACTION_DOWNLOAD_COMPLETION);
        return filter;
    }

    private void onDownloadStarted(Intent intent) {
        OnReceiveListener listener = mListener;
        if (listener != null) {
            String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
            listener.onStarted(contentId);
        }
    }

    private void onDownloadProgressChanged(Intent intent) {
        OnReceiveListener listener = mListener;
        if (listener != null) {
            String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
            // A missing size extra yields 0, so a progress broadcast with no sizes reports 0 of 0
            // bytes; the path extra may be null.
            long totalSize = intent.getLongExtra(EXTRA_TOTAL_SIZE, 0);
            long downloadedSize = intent.getLongExtra(EXTRA_DOWNLOADED_SIZE, 0);
            String tempPath = intent.getStringExtra(EXTRA_CONTENT_PATH);
            boolean readyToPlay = intent.getBooleanExtra(EXTRA_READY_TO_PLAY, false);
            listener.onProgress(contentId, totalSize, downloadedSize, tempPath, readyToPlay);
        }
    }

    private void onDownloadError(Intent intent) {
        OnReceiveListener listener = mListener;
        if (listener != null) {
            String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
            // A missing error code defaults to 0, which is converted through VUError.fromCode and
            // DownloadError.convError like any other code.
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            DownloadError.Error error = DownloadError.convError(VUError.fromCode(errorCode));
            listener.onError(contentId, error);
        }
    }

    private void onDownloadCompleted(Intent intent) {
        OnReceiveListener listener = mListener;
        if (listener != null) {
            String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
            listener.onCompletion(contentId);
        }
    }

    /**
     * Implemented by the receiver's owner; each method gets the content id from the intent, which
     * is null when that extra is absent.
     */
    interface OnReceiveListener {

        void onStarted(String contentId);

        void onProgress(String contentId, long totalSize, long downloadedSize, String path,
                boolean readyToPlay);

        void onError(String contentId, DownloadError.Error error);

        void onCompletion(String contentId);

    }

}
