/*
 * Tracks the download and local-file state of one VU content item and exposes it as a ProgressInfo
 * for a detail screen. init runs a background lookup that resolves the downloaded file path and
 * its size: it takes the product id, or looks it up from the file id, then finds the local video
 * id and then the video uri. Back on the UI thread it creates a VUDownloadStatusUpdater, and that
 * updater's status report builds the ProgressInfo and notifies listeners. After that,
 * mOnProgressListener changes the same ProgressInfo as download events for the matching content id
 * arrive. A content observer reruns the lookup while there is neither a file nor an active
 * download, and destroy cancels the task and releases the observer and the updater.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.download.DownloadStatus;
import com.sonyericsson.video.download.DownloadStatusUpdater;
import com.sonyericsson.video.download.IDownloadStatusListener;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.player.PlayerIntentFactory;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUDownloadIntentHelper;
import com.sonyericsson.video.vu.VUDownloadStatusUpdater;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUServiceClientAccessible;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.sonyericsson.video.vu.VUUtils;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.io.File;
import java.util.List;

/**
 * VU Detail info download model.
 */
final class VUDetailDownloadModel implements IProgressModel {

    /**
     * Told that loading finished each time notifyChange runs.
     */
    private final IProgressModel.OnLoadFinishedListener mLoaderListener;

    private final Activity mActivity;

    private final VUDetailInfoKey mVuDetailInfo;

    /**
     * Resolved once in the constructor and applied to every new ProgressInfo.
     */
    private final int mBGColor;

    /**
     * Receives per-field change keys; it can be replaced through setOnChangeListener, so each use
     * checks it for null.
     */
    private DetailModel.OnChangeListener mOnChangeListener;

    /**
     * Stays null until a status report or an observer lookup has run; until then the download
     * listener ignores events.
     */
    private ProgressInfo mProgressInfo;

    /**
     * Registered only when no file exists and the content is not downloading; unregistered in
     * destroy.
     */
    private ContentObserver mObserver;

    /**
     * Holds the latest background lookup; the observer replaces it, and destroy cancels it.
     */
    private DownloadProgressTask mTask;

    /**
     * Created at most once, when the first init lookup completes; later completions skip creation
     * because of the null check.
     */
    private VUDownloadStatusUpdater mVUDownloadStatusUpdater;

    VUDetailDownloadModel(Activity activity, IProgressModel.OnLoadFinishedListener loadListener,
            VUDetailInfoKey vuDetailInfo, DetailModel.OnChangeListener onChangeListener) {
        // All four arguments are required; a null one fails at construction rather than later in a
        // callback.
        if (activity == null || loadListener == null || vuDetailInfo == null
                || onChangeListener == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mActivity = activity;
        mLoaderListener = loadListener;
        mVuDetailInfo = vuDetailInfo;
        mOnChangeListener = onChangeListener;
        mBGColor = ResourceUtils.getColor(activity, R.color.detail_background_shadow);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.video.details.IProgressModel#init()
     */
    @Override
    public void init() {
        // onPostExecute runs on the UI thread with the path and size from the background lookup,
        // so the updater and ProgressInfo are only touched from that thread.
        mTask = new DownloadProgressTask() {

            @Override
            protected void onPostExecute(Pair<String, Long> pair) {
                VUServiceClient vuServiceClient = getVUServiceClient(mActivity);
                // A client that exists but is no longer initialized stops setup; a null client,
                // which happens when the activity does not provide one, still goes ahead.
                if (vuServiceClient != null && !vuServiceClient.isInitialized()) {
                    Logger.e("init : VUServiceClient.destroy() has been called");
                    return;
                }
                final String filePath = pair.first;
                final long totalSize = pair.second;
                if (mVUDownloadStatusUpdater == null) {
                    mVUDownloadStatusUpdater = new VUDownloadStatusUpdater(mActivity,
                            vuServiceClient, mActivity.getFragmentManager());
                    mVUDownloadStatusUpdater
                            .init(new DownloadStatusUpdater.OnGetDownloadStatusListener() {

                                @Override
                                public void onGetDownloadStatus(
                                        final List<String> downloadingContentIds) {
                                    // The content counts as downloading when its content id is in
                                    // the reported list; with no file and an id in the list,
                                    // progress starts at 0.
                                    setProgressInfo(filePath, totalSize,
                                            downloadingContentIds.contains(mVuDetailInfo
                                                    .getContentId()));
                                    notifyChange();
                                }
                            });
                    // Attaches the download event listener so that later events update the
                    // ProgressInfo built in the callback above.
                    mVUDownloadStatusUpdater.addDownloadStatusListener(mOnProgressListener);
                }
            }

        };
        mTask.execute();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.video.details.IProgressModel#destroy()
     */
    @Override
    public void destroy() {
        // After cancel, AsyncTask does not call onPostExecute, so a destroyed model never builds
        // the updater or registers an observer from a late result.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mVUDownloadStatusUpdater != null) {
            mVUDownloadStatusUpdater.destroy();
            mVUDownloadStatusUpdater = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.video.details.IProgressModel#getProgressInfo()
     */
    @Override
    public ProgressInfo getProgressInfo() {
        return mProgressInfo;
    }

    /**
     * Set OnChangeListener.
     *
     * @param listener The OnChangeListener.
     */
    void setOnChangeListener(DetailModel.OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    /**
     * Runs on the background thread. A file id is turned into a product id only when no product id
     * was given. The size comes from File.length, so it is 0 when there is no path, and also 0
     * when the file is missing from disk.
     */
    private Pair<String, Long> getFilePathAndTotalSize() {
        String productId = mVuDetailInfo.getProductId();
        String fileId = mVuDetailInfo.getFileId();
        if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(fileId)) {
            productId = getProductIdFromFileId(fileId);
        }
        String filePath = getDownloadedFilePath(mActivity, productId);
        long totalSize = 0;
        boolean hasFile = !TextUtils.isEmpty(filePath);
        if (hasFile) {
            totalSize = new File(filePath).length();
        }
        return new Pair<String, Long>(filePath, totalSize);
    }

    /**
     * Two-step lookup: product id to local_video_id in VUMediaStore, then that id to the uri in
     * the Video provider. Returns null when the product id is empty, no row matches, or the local
     * id is negative.
     */
    private String getDownloadedFilePath(final Context context, String productId) {
        String path = null;
        if (TextUtils.isEmpty(productId)) {
            Logger.e("Product ID is invalid");
        } else {
            Cursor localVideoCursor = null;
            try {
                localVideoCursor = context.getContentResolver().query(VUMediaStore.Video.CONTENT_URI,
                        PROJ_FOR_LOCAL_ID, "product_id = ?", new String[] {
                            productId
                        }, null);
                if (localVideoCursor != null && localVideoCursor.moveToFirst()) {
                    // -1 is the default handed to the helper; only non-negative ids are followed
                    // to the second query.
                    int localId = CursorHelper.getInt(localVideoCursor, "local_video_id", -1);
                    if (localId > -1) {
                        path = queryLocalVideoPath(context, localId);
                    }
                }
            } finally {
                if (localVideoCursor != null) {
                    localVideoCursor.close();
                }
            }
        }

        return path;
    }

    /**
     * Reads the uri column of the Video row whose _id matches; the selection is built from an int,
     * so it needs no arguments. Returns null when no row is found.
     */
    private String queryLocalVideoPath(Context context, int localId) {
        String ret = null;
        Cursor c = null;
        try {
            c = context.getContentResolver()
                    .query(Video.CONTENT_URI, new String[] {
                        "uri"
                    }, "_id = " + localId, null, null);
            if (c != null && c.moveToFirst()) {
                ret = CursorHelper.getString(c, "uri");
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns null when the activity is null or does not implement VUServiceClientAccessible.
     */
    private static VUServiceClient getVUServiceClient(Activity activity) {
        VUServiceClient client = null;
        if (activity != null) {
            try {
                client = ((VUServiceClientAccessible) activity).getVUServiceClient();
            } catch (ClassCastException e) {
                Logger.e("Can not access VUServiceClient");
            }
        }
        return client;
    }

    /**
     * Queries the store provider's product-id item for the file id. It returns an empty string
     * when no row is found or the query throws, and the caller then treats the id as empty.
     */
    private String getProductIdFromFileId(String fileId) {
        String ret = "";
        String contentProvideField =
                VUStoreProviderHelper.getProviderAuthority(mActivity);
        Uri itemUri = VideoContentPlugin.Items.ProductId.getUri(contentProvideField, fileId);
        Cursor c = null;
        try {
            c = mActivity.getContentResolver().query(itemUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                ret = CursorHelper.getString(c, "product_id");
            }
        } catch (Exception e) {
            Logger.e("Fail to load product ID " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Always replaces mProgressInfo with a fresh one that starts from the download intent built
     * from the extras. With no file, an active download gets progress 0; otherwise an observer
     * waits for a file to appear. With a file, the action becomes playback, the sub action is
     * cleared, and total and progress both equal the file size.
     */
    private void setProgressInfo(String filePath, long totalSize, boolean isDownloading) {
        Intent intent = VUDownloadIntentHelper.createVUDownloadIntent(mVuDetailInfo
                .getAvailableExtra());
        mProgressInfo = new ProgressInfo(intent);
        mProgressInfo.setBGColor(mBGColor);
        if (TextUtils.isEmpty(filePath)) {
            if (isDownloading) {
                mProgressInfo.setProgressSize(0);
            } else {
                registerContentObserver();
            }
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("vu_content_type", VUContentType.Downloaded);
        // The file id is taken from the path and passed along in the playback extras.
        String fileId = VUUtils.getFileIdFromFilePath(filePath);
        b.putString("com.sonyericsson.video.extra.FILE_ID", fileId);
        intent = PlayerIntentFactory.createVUPlaybackIntent(mActivity, filePath,
                "video/vnd.sony.mnv", null, null, mVuDetailInfo.getContentId(),
                mVuDetailInfo.getProductId(), totalSize, b);
        mProgressInfo.setActionIntent(intent);
        mProgressInfo.setSubActionIntent(null);
        mProgressInfo.setTotalSize(totalSize);
        mProgressInfo.setProgressSize(totalSize);
    }

    /**
     * Only one observer is ever registered, because of the null check; it watches the VUMediaStore
     * video uri and its descendants.
     */
    private void registerContentObserver() {
        if (mObserver == null) {
            mObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // cancel(false) stops the earlier task's onPostExecute from running, so only
                    // the newest lookup result is applied.
                    if (mTask != null) {
                        mTask.cancel(false);
                    }
                    mTask = new DownloadProgressTask() {
                        @Override
                        protected void onPostExecute(Pair<String, Long> pair) {
                            // Passes false for downloading, since the observer only exists on the
                            // not-downloading path; listeners hear about the result only once a
                            // file path is found.
                            setProgressInfo(pair.first, pair.second, false);
                            if (!TextUtils.isEmpty(pair.first)) {
                                notifyChange();
                            }
                        }
                    };
                    mTask.execute();
                }
            };
            mActivity.getContentResolver()
                    .registerContentObserver(VUMediaStore.Video.CONTENT_URI, true, mObserver);
        }
    }

    /**
     * Sends the change keys for action, sub action, progress and error, then reports that loading
     * finished; the keys must match what the listener expects, spelling included.
     */
    private void notifyChange() {
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange("action");
            mOnChangeListener.onChange("sub_action");
            mOnChangeListener.onChange("prorgess_size");
            mOnChangeListener.onChange("error");
        }
        mLoaderListener.onLoadFinished();
    }

    /**
     * Computes the path and size off the UI thread; each user supplies its own onPostExecute.
     */
    private class DownloadProgressTask extends AsyncTask<Void, Void, Pair<String, Long>> {

        @Override
        protected Pair<String, Long> doInBackground(Void... params) {
            return getFilePathAndTotalSize();
        }
    }

    private static final String[] PROJ_FOR_LOCAL_ID = {
        "local_video_id"
    };

    /**
     * Every callback acts only for events whose uri equals this item's content id, and only after
     * both mProgressInfo and mOnChangeListener exist.
     */
    private final IDownloadStatusListener mOnProgressListener = new IDownloadStatusListener() {

        @Override
        public void onStarted(DownloadStatus downloadStatus) {
            if (isTargetContent(downloadStatus.getUri()) && mProgressInfo != null
                    && mOnChangeListener != null) {
                // When a download starts, the action is cleared, the cancel intent is exposed,
                // progress resets to 0 and any error text is emptied.
                mProgressInfo.setActionIntent(null);
                mOnChangeListener.onChange("action");
                mProgressInfo.setSubActionIntent(downloadStatus.getCancelIntent());
                mOnChangeListener.onChange("sub_action");
                mProgressInfo.setProgressSize(0);
                mOnChangeListener.onChange("prorgess_size");
                mProgressInfo.setErrorText("");
                mOnChangeListener.onChange("error");
            }
        }

        @Override
        public void onProgressUpdated(DownloadStatus downloadStatus) {
            if (isTargetContent(downloadStatus.getUri()) && mProgressInfo != null
                    && mOnChangeListener != null) {
                // Tags the progressive-download intent with the product id before it becomes the
                // action, so onCompleted can reuse it.
                if (downloadStatus.getProgDLIntent() != null) {
                    downloadStatus.getProgDLIntent().putExtra(
                            "com.sonyericsson.video.extra.PRODUCT_ID", mVuDetailInfo.getProductId());
                }
                mProgressInfo.setErrorText("");
                mOnChangeListener.onChange("error");
                mProgressInfo.setActionIntent(downloadStatus.getProgDLIntent());
                mOnChangeListener.onChange("action");
                mProgressInfo.setSubActionIntent(downloadStatus.getCancelIntent());
                mOnChangeListener.onChange("sub_action");
                mProgressInfo.setProgressSize(downloadStatus.getDownloadedSize());
                mOnChangeListener.onChange("prorgess_size");
                // The total is updated only when it changes, followed by a second progress
                // notification.
                if (downloadStatus.getTotalSize() != mProgressInfo.getTotalSize()) {
                    mProgressInfo.setTotalSize(downloadStatus.getTotalSize());
                    mOnChangeListener.onChange("prorgess_size");
                }
            }
        }

        @Override
        public void onCompleted(DownloadStatus downloadStatus) {
            if (isTargetContent(downloadStatus.getUri()) && mProgressInfo != null
                    && mOnChangeListener != null) {
                // Turns the current action intent, normally the progressive-download one set
                // during progress, into an intent that plays the MNV file. If there is no action
                // intent, the action stays null.
                Intent intent = mProgressInfo.getActionIntent();
                if (intent != null) {
                    intent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
                    intent.setData(Uri.parse(VUUtils.switchToMNVFile(intent.getDataString())));
                    intent.putExtra("vu_content_type", VUContentType.Downloaded);
                    intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID",
                            mVuDetailInfo.getProductId());
                    intent.putExtra("internal_launch", true);
                }
                mProgressInfo.setActionIntent(intent);
                mOnChangeListener.onChange("action");
                mProgressInfo.setSubActionIntent(null);
                mOnChangeListener.onChange("sub_action");
                mProgressInfo.setErrorText(null);
                mOnChangeListener.onChange("error");
                mProgressInfo.setProgressSize(mProgressInfo.getTotalSize());
                mOnChangeListener.onChange("prorgess_size");
            }
        }

        @Override
        public void onCanceled(DownloadStatus downloadStatus) {
            if (isTargetContent(downloadStatus.getUri()) && mProgressInfo != null
                    && mOnChangeListener != null) {
                mProgressInfo.setActionIntent(null);
                mOnChangeListener.onChange("action");
                // A cancel clears the action and sets progress to -1, the same value used on
                // error.
                mProgressInfo.setProgressSize(-1);
                mOnChangeListener.onChange("prorgess_size");
            }
        }

        @Override
        public void onError(DownloadStatus downloadStatus) {
            if (isTargetContent(downloadStatus.getUri()) && mProgressInfo != null
                    && mOnChangeListener != null) {
                // Shows the download's status text as the error before clearing the action and
                // setting progress to -1.
                mProgressInfo.setErrorText(downloadStatus.getStatusText());
                mOnChangeListener.onChange("error");
                mProgressInfo.setActionIntent(null);
                mOnChangeListener.onChange("action");
                mProgressInfo.setProgressSize(-1);
                mOnChangeListener.onChange("prorgess_size");
            }
        }

        // A null target content id never matches, so items without a content id ignore all
        // download events.
        private boolean isTargetContent(String contentId) {
            String targetContentId = mVuDetailInfo.getContentId();
            return targetContentId != null && targetContentId.equals(contentId);
        }

    };
}
