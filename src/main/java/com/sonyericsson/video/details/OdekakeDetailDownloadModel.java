/*
 * Tracks the download progress of one DTCP-IP content item, named by the "bdr_uri" query parameter
 * of a detail URI, and exposes it as a ProgressInfo. init() starts a background query of the
 * DtcpIpStore. Its result builds a fresh ProgressInfo and reports each field through the change
 * listener and then the load-finished listener. init() also registers for live download status
 * events; these are filtered to this item and change the same ProgressInfo in place, but do
 * nothing until that first query has produced it. When a download completes, a second background
 * query finds the stored row's database id and starts playback through the transition manager, and
 * destroy() cancels both tasks and releases the status updater.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.dlna.DtcpIpItemState;
import com.sonyericsson.video.dlna.DtcpIpStoreMetadataGetter;
import com.sonyericsson.video.dlna.OdekakeDataHelper;
import com.sonyericsson.video.dlna.OdekakeDownloadStatusUpdater;
import com.sonyericsson.video.download.DownloadStatus;
import com.sonyericsson.video.download.IDownloadStatusListener;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlaylistSeed;

/**
 * DLNAOdekakeDetail download's model.
 */
public class OdekakeDetailDownloadModel implements IProgressModel {
    private final PlayerTransitionManager mTransitionManager;
    private final IProgressModel.OnLoadFinishedListener mLoaderListener;
    private final DetailModel.OnChangeListener mOnChangeListener;
    private final Activity mActivity;
    /**
     * Value of the detail URI's "bdr_uri" parameter; it is the query argument for both tasks and
     * is compared by exact string equality with status URIs.
     */
    private final String mBdrUri;
    private final int mBGColor;
    /**
     * Null until the first query's onPostExecute runs; every live-status handler checks for null
     * and ignores events before that.
     */
    private ProgressInfo mProgressInfo;
    private DownloadProgressTask mTask;
    private DisplayPlayerDetailTask mDisplayTask;
    private OdekakeDownloadStatusUpdater mDownloadStatusUpdater;
    /**
     * Each callback first checks the event's URI, so events for other items are dropped.
     */
    private final IDownloadStatusListener mDownloadStatusListener = new IDownloadStatusListener() {
        @Override
        public void onStarted(DownloadStatus status) {
            if (isTargetContent(status.getUri())) {
                notifyOnStarted(status.getCancelIntent());
            }
        }

        @Override
        public void onProgressUpdated(DownloadStatus status) {
            if (isTargetContent(status.getUri())) {
                notifyOnProgressUpdated(status.getDownloadedSize(), status.getTotalSize(),
                        status.getCancelIntent());
            }
        }

        @Override
        public void onCompleted(DownloadStatus status) {
            if (isTargetContent(status.getUri())) {
                notifyOnCompleted(status.getUri());
            }
        }

        @Override
        public void onCanceled(DownloadStatus status) {
            if (isTargetContent(status.getUri())) {
                notifyOnCanceled();
            }
        }

        @Override
        public void onError(DownloadStatus status) {
            if (isTargetContent(status.getUri())) {
                notifyOnError(status.getStatusText());
            }
        }
    };

    private OdekakeDetailDownloadModel(Activity activity,
            PlayerTransitionManager transitionManager,
            IProgressModel.OnLoadFinishedListener loaderListener,
            DetailModel.OnChangeListener onChangeListener,
            String bdrUri) {
        mActivity = activity;
        mTransitionManager = transitionManager;
        mLoaderListener = loaderListener;
        mOnChangeListener = onChangeListener;
        mBdrUri = bdrUri;
        mBGColor = ResourceUtils.getColor(activity, R.color.detail_background_shadow);
    }

    /**
     * Throws on any null argument but returns null when "bdr_uri" is absent or empty, so callers
     * must handle a null model; for example "...?bdr_uri=" yields null.
     */
    static OdekakeDetailDownloadModel create(Activity activity, Uri detailUri,
            PlayerTransitionManager transitionManager,
            IProgressModel.OnLoadFinishedListener loaderListener,
            DetailModel.OnChangeListener onChangeListener) {
        if (activity == null || detailUri == null || transitionManager == null
                || loaderListener == null || onChangeListener == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        String bdrUri = detailUri.getQueryParameter("bdr_uri");
        if (TextUtils.isEmpty(bdrUri)) {
            return null;
        }
        return new OdekakeDetailDownloadModel(activity, transitionManager, loaderListener,
                onChangeListener, bdrUri);
    }

    @Override
    public void init() {
        // onPostExecute runs on the main thread and owns the cursor, closing it in finally whether
        // or not a row was read.
        mTask = new DownloadProgressTask() {
            @Override
            protected void onPostExecute(Cursor cursor) {
                long doneSize = 0;
                long totalSize = 0;
                // Defaults for a null cursor or an empty result: sizes 0 and NOT_DOWNLOAD, which
                // setProgressInfo turns into progress -1.
                DtcpIpItemState state = DtcpIpItemState.NOT_DOWNLOAD;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            doneSize = CursorHelper.getLong(cursor,
                                    "odf_filesize", 0);
                            totalSize = CursorHelper.getLong(cursor,
                                    "filesize", 0);
                            int stateValue = CursorHelper.getInt(cursor,
                                    "download_state", 0);
                            state = DtcpIpItemState.getItemState(stateValue);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // setProgressInfo replaces mProgressInfo with a new object, so any values written
                // earlier by live events are discarded.
                setProgressInfo(doneSize, totalSize, state);
                notifyChange();
            }
        };
        mTask.execute(mBdrUri);

        // Listen for download status changes of this content
        if (mDownloadStatusUpdater == null) {
            mDownloadStatusUpdater = OdekakeDownloadStatusUpdater.create(mActivity,
                    getOdekakeCategoryUri());
            if (mDownloadStatusUpdater != null) {
                mDownloadStatusUpdater.init(null);
                mDownloadStatusUpdater.addDownloadStatusListener(mDownloadStatusListener);
            }
        }
    }

    @Override
    public void destroy() {
        if (mTask != null) {
            // After cancel(true) the task's onCancelled runs instead of onPostExecute and closes
            // any cursor already produced.
            mTask.cancel(true);
            mTask = null;
        }
        if (mDisplayTask != null) {
            mDisplayTask.cancel(true);
            mDisplayTask = null;
        }
        if (mDownloadStatusUpdater != null) {
            mDownloadStatusUpdater.destroy();
            mDownloadStatusUpdater = null;
        }
    }

    @Override
    public ProgressInfo getProgressInfo() {
        return mProgressInfo;
    }

    /**
     * Builds the start intent carrying the bdr URI, the DTCP MIME type and a track-event label.
     * Example: SUSPENDED with done 500 and total 1000 gives progress -1, total 1000 and no
     * sub-action. ONGOING with the same sizes keeps progress 500 and sets a cancel intent as
     * sub-action. Any other state keeps doneSize and sets no sub-action.
     */
    private void setProgressInfo(long doneSize, long totalSize, DtcpIpItemState state) {
        Uri bdrUri = Uri.parse(mBdrUri);
        Intent startIntent = new Intent("com.sonyericsson.video.action.DLNA_START_DOWNLOAD");
        startIntent.setDataAndType(bdrUri, "application/x-dtcp1");
        Bundle bundle = new Bundle();
        String trackEventLabel = mActivity.getString(R.string.label_odekake_detail);
        bundle.putString("bundle_key_track_event_label", trackEventLabel);
        startIntent.putExtras(bundle);
        mProgressInfo = new ProgressInfo(startIntent);
        // This part show data is already downloaded or not
        if (DtcpIpItemState.NOT_DOWNLOAD.equals(state)
                || DtcpIpItemState.SUSPENDED.equals(state)) {
            doneSize = -1;
        } else if (DtcpIpItemState.ONGOING.equals(state)) {
            Intent subActionIntent = new Intent("com.sonyericsson.video.action.DLNA_CANCEL_DOWNLOAD");
            subActionIntent.setDataAndType(bdrUri, "application/x-dtcp1");
            mProgressInfo.setSubActionIntent(subActionIntent);
        }
        mProgressInfo.setBGColor(mBGColor);
        mProgressInfo.setProgressSize(doneSize);
        mProgressInfo.setTotalSize(totalSize);
        mProgressInfo.setShowActionButton(false);
    }

    /**
     * Sends the three field names in a fixed order, then signals load finished so the adapter
     * rebinds the whole layout.
     */
    private void notifyChange() {
        mOnChangeListener.onChange("sub_action");
        mOnChangeListener.onChange("prorgess_size");
        mOnChangeListener.onChange("error");
        mLoaderListener.onLoadFinished();
    }

    private boolean isTargetContent(String uri) {
        return uri != null && uri.equals(mBdrUri);
    }

    /**
     * A started download takes the status's cancel intent as sub-action, resets progress to 0 and
     * clears the error text to an empty string.
     */
    private void notifyOnStarted(Intent subActionIntent) {
        if (mProgressInfo != null) {
            mProgressInfo.setSubActionIntent(subActionIntent);
            mOnChangeListener.onChange("sub_action");

            mProgressInfo.setProgressSize(0);
            mOnChangeListener.onChange("prorgess_size");

            mProgressInfo.setErrorText("");
            mOnChangeListener.onChange("error");
        }
    }

    private void notifyOnProgressUpdated(long downloadedSize, long totalSize,
            Intent subActionIntent) {
        if (mProgressInfo != null) {
            mProgressInfo.setErrorText("");
            mOnChangeListener.onChange("error");

            mProgressInfo.setSubActionIntent(subActionIntent);
            mOnChangeListener.onChange("sub_action");

            mProgressInfo.setProgressSize(downloadedSize);
            mOnChangeListener.onChange("prorgess_size");

            // The total is replaced only when it differs, and then a second progress notification
            // makes the layout re-read both sizes.
            if (totalSize != mProgressInfo.getTotalSize()) {
                mProgressInfo.setTotalSize(totalSize);
                mOnChangeListener.onChange("prorgess_size");
            }
        }
    }

    /**
     * Clears the sub-action and error, fills progress up to the total, then looks up the stored
     * row for this URI to start playback.
     */
    private void notifyOnCompleted(String uri) {
        if (mProgressInfo != null) {
            mProgressInfo.setSubActionIntent(null);
            mOnChangeListener.onChange("sub_action");

            mProgressInfo.setErrorText(null);
            mOnChangeListener.onChange("error");

            mProgressInfo.setProgressSize(mProgressInfo.getTotalSize());
            mOnChangeListener.onChange("prorgess_size");

            mDisplayTask = new DisplayPlayerDetailTask();
            mDisplayTask.execute(uri);
        }
    }

    /**
     * Cancel only resets progress to -1; error text and sub-action are left as they were.
     */
    private void notifyOnCanceled() {
        if (mProgressInfo != null) {
            mProgressInfo.setProgressSize(-1);
            mOnChangeListener.onChange("prorgess_size");
        }
    }

    /**
     * Stores the status text as error and resets progress to -1.
     */
    private void notifyOnError(CharSequence errorText) {
        if (mProgressInfo != null) {
            mProgressInfo.setErrorText(errorText);
            mOnChangeListener.onChange("error");

            mProgressInfo.setProgressSize(-1);
            mOnChangeListener.onChange("prorgess_size");
        }
    }

    /**
     * Category URI built from a preset id resource; it is what the status updater is created for.
     */
    private Uri getOdekakeCategoryUri() {
        Resources res = mActivity.getResources();
        int odekakeCategoryId = res.getInteger(R.integer.browser_preset_id_odekake_video);
        return BrowserUris.Default.getItemsUri(odekakeCategoryId);
    }

    /**
     * Background query for the item's stored download state; an empty URI gives a null cursor,
     * which onPostExecute treats as not downloaded.
     */
    private class DownloadProgressTask extends AsyncTask<String, Void, Cursor> {

        @Override
        protected Cursor doInBackground(String... params) {
            String bdrUri = params[0];
            return !TextUtils.isEmpty(bdrUri) ? queryContent(bdrUri) : null;
        }

        /**
         * Runs in place of onPostExecute after cancellation, so the cursor has to be closed here.
         */
        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

        private Cursor queryContent(String bdrUri) {
            String[] projection = {
                    "odf_filesize",
                    "filesize",
                    "download_state"
            };
            // Only rows whose download_state is one of the listed values match; a row in any other
            // state gives an empty result and the not-downloaded defaults. The URI is bound as a
            // selection argument.
            String selection =
                    "(download_state='2' OR download_state='3' OR download_state='4'"
                    + " OR download_state='6' OR download_state='7')"
                    + " AND bdr_uri= ?";
            return mActivity.getContentResolver().query(DtcpIpStore.EXTERNAL_CONTENT_URI,
                    projection, selection, new String[] {bdrUri}, null);
        }

    }

    /**
     * Finds the completed item's row and, if it has a database id, starts playback of it.
     */
    private class DisplayPlayerDetailTask extends AsyncTask<String, Void, Cursor> {

        @Override
        protected Cursor doInBackground(String... params) {
            String bdrUri = params[0];
            return bdrUri != null ? query(bdrUri) : null;
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

        private Cursor query(String bdrUri) {
            String[] projection = {
                    "_id",
                    "bdr_uri"
            };
            String selection = "bdr_uri= ?";
            return mActivity.getContentResolver().query(DtcpIpStore.EXTERNAL_CONTENT_URI,
                    projection, selection, new String[] {bdrUri}, null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            if (cursor == null) {
                return;
            }

            // No matching row means no playback; the cursor is still closed.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            long id;
            try {
                DtcpIpStoreMetadataGetter metadataGetter =
                        new DtcpIpStoreMetadataGetter(cursor, mActivity);
                // The cursor is closed in finally even if reading the id throws.
                id = metadataGetter.getDatabaseId();
            } finally {
                cursor.close();
            }

            // An id of -1 skips playback. Otherwise a sequence playlist seed is started at this
            // id, cast to int, and the intent asks to replace the fragment as an internal launch.
            if (id != -1) {
                Intent playIntent = new Intent("com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL");
                playIntent.setType("application/x-dtcp1");
                playIntent.putExtra("key_replace_fragment", true);
                PlaylistSeed playlistSeed = OdekakeDataHelper.createSequencePlaylistSeed(mActivity);
                playlistSeed.getParams().setStartPosition(-1, (int) id);
                playIntent.putExtra("playlist_seed", playlistSeed);
                playIntent.putExtra("internal_launch", true);
                mTransitionManager.start(mActivity, playIntent);
            }
        }
    }
}
