package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.player.PlayerTransitionManager;

/**
 * Queries a DLNA item asynchronously and starts its playback.
 * This class does not support that is invoked twice.
 */
public class DlnaContentPlaybackTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Listener to get events from {@link DlnaContentPlaybackTask}.
     */
    public static interface Listener {
        /**
         * Called when the playback setup is failed.
         *
         * @param reason The reason of the error
         */
        void onPlaybackError(int reason);
        /**
         * Called when the playback setup is completed.
         */
        void onCompleted();
    }

    private final DlnaItemQueryInfo mQueryInfo;
    private final Activity mActivity;
    private final Listener mPlaybackListener;
    private final PlayerTransitionManager mTransitionManager;
    private final boolean mResumePlay;
    private final String mDeviceName;

    /**
     * Set on the background thread and released on the UI thread in onPostExecute or onCancelled.
     */
    private Cursor mCursor;
    private DlnaItemMetadataGetter mMetadataGetter;

    /**
     * Constructs a DLNA content playback task
     *
     * @param activity The activity
     * @param queryInfo The item query information
     * @param transitionManager The transition manager
     * @param listener The listener of this class
     * @param resumePlay If it is resume play or not
     * @param deviceName The device name
     */
    public DlnaContentPlaybackTask(final Activity activity, final DlnaItemQueryInfo queryInfo,
            final PlayerTransitionManager transitionManager, final Listener listener,
            final boolean resumePlay, final String deviceName) {
        if (activity == null
                || queryInfo == null
                || transitionManager == null) {
            throw new IllegalArgumentException("Parameters are not allowed to be null");
        }
        mActivity = activity;
        mQueryInfo = queryInfo;
        mPlaybackListener = listener;
        mTransitionManager = transitionManager;
        mResumePlay = resumePlay;
        mDeviceName = deviceName;
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        // A null cursor means the item was missing or empty. onPostExecute reads that as a generic
        // failure.
        mCursor = queryItemCursor(mActivity, mQueryInfo.getQueryUri());
        if (mCursor == null) {
            // 0 here does not mean success. onPostExecute also checks mCursor to tell the two
            // cases apart.
            return 0;
        }
        mMetadataGetter = new DlnaItemMetadataGetter(mActivity, mCursor);
        return queryDownloadingCount(mActivity, mMetadataGetter);
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // An ongoing download blocks playback. This is checked before the cursor so the
        // downloading message wins.
        if (result > 0) {
            String msg = mActivity.getString(R.string.mv_dialog_body_playbackerror_for_downloading_txt);
            DlnaContentAlertDialogFactory.createOneButtonDialog(mActivity, msg).show();
        } else if (mCursor == null) {
            String msg = mActivity.getString(R.string.video_playback_error_generic_failure_txt);
            DlnaContentAlertDialogFactory.createOneButtonDialog(mActivity, msg).show();
        } else {
            // A non-zero reason from the playback start is reported to the listener.
            int reason = DlnaIntentHelper.startDtcpIpContentPlayback(mActivity, mQueryInfo
                    .getQueryUri(), mMetadataGetter, mTransitionManager, mResumePlay, mDeviceName);
            if (reason != 0 && mPlaybackListener != null) {
                mPlaybackListener.onPlaybackError(reason);
            }
        }
        // onCompleted runs on every path, after any error callback, so the caller can always clear
        // its busy state.
        if (mPlaybackListener != null) {
            mPlaybackListener.onCompleted();
        }
        if (mCursor != null) {
            // The getter is dropped before the cursor it reads from is closed.
            mMetadataGetter = null;
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    protected void onCancelled() {
        if (mPlaybackListener != null) {
            mPlaybackListener.onCompleted();
        }
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Checks how many files are downloading.
     *
     * @param context The context
     * @param metadataGetter The metadata getter object to get information from
     * @return The current downloading count. 0 is returned when the content is neither live
     *         nor has a download path.
     */
    private static int queryDownloadingCount(final Context context,
            final DlnaItemMetadataGetter metadataGetter) {
        // The download state is only looked up for live content or content with a download path.
        // Otherwise the count is 0 and playback proceeds.
        return !metadataGetter.isLiveContent()
                && TextUtils.isEmpty(metadataGetter.getDownloadPath())
                // Neither live nor downloadable, no need to check.
                ? 0
                // Otherwise ask for the current downloading count.
                : new DtcpIpDownloadStateRetriever(context).getDownloadingCount();
    }

    /**
     * Gets a {@link Cursor} object which has information related to
     * {@link DlnaItemQueryInfo}.
     *
     * @param context The context.
     * @param queryUri The query uri.
     * @return Returns a {@link Cursor} object if it can moves to first.
     *         Otherwise, returns null.
     */
    private static Cursor queryItemCursor(final Context context, final Uri queryUri) {
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
        // Only a cursor that holds rows and is positioned on the first row is returned. Any other
        // cursor is closed here.
        if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return cursor;
    }
}
