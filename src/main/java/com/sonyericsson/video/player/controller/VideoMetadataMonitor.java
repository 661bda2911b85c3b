package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.database.IVideoMetadataListener;
import com.sonyericsson.video.database.VideoMetadataManager;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.player.IPlaylist;
import com.sonyericsson.video.player.abs.AbsUtils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A Class for video metadata.
 */
class VideoMetadataMonitor implements IVideoMetadataListener {

    /**
     * Upper bound, in seconds, for both waits on mReadySemaphore.
     */
    private static final long METADATA_TIMEOUT = 5; // sec

    private OnVideoMetadataUpdatedListener mListener;

    private final Uri mUri;

    private final boolean mIsOnlineContent;

    private final String mMimeType;

    private final Context mContext;

    private final VideoMetadataManager mMediaDataManager;

    volatile private boolean mIsForceUpdate;

    private VideoMetadata mVideoMetadata = null;

    /**
     * Starts with no permits; each delivered result releases one, so a waiter wakes only after a
     * result arrives.
     */
    private final Semaphore mReadySemaphore = new Semaphore(0);

    private ContentObserver mContentObserver = null;

    /**
     * The listener of the VideoMetadata.
     */
    interface OnVideoMetadataUpdatedListener {

        /**
         * The method Called when the VideoMetadata is updated the VideoDB.
         *
         * @param videoMetadata Video meta data.
         */
        void onVideoMetadataUpdated(VideoMetadata videoMetadata);
    }

    /**
     * Constructs the VideoMetadataMonitor
     *
     * @param context The context
     * @param playlist Playlist
     */
    VideoMetadataMonitor(Context context, IPlaylist playlist) {
        mContext = context;
        mUri = playlist.getUri();
        mIsOnlineContent = playlist.isOnlineContent();
        mMimeType = playlist.getMimeType();
        mMediaDataManager = new VideoMetadataManager(context, mUri, mMimeType, this, true, false);
        mMediaDataManager.setContentId(playlist.getContentId());
        if (playlist.isOnlineContent()) {
            mMediaDataManager.setContentUri(playlist.getContentUri());
        }
    }

    /**
     * Sets the OnVideoMetadataUpdatedListener.
     *
     * @param listener the listener of the VideoMetadata
     */
    void setOnVideoMetadataUpdatedListener(OnVideoMetadataUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * Gets the Video Metadata.
     *
     * @param syncVideoMetadata If this is true, this method runs synchronously.
     * @return the video meta data of the currently set uri.
     */
    VideoMetadata getVideoMetadata(boolean syncVideoMetadata) {
        if (syncVideoMetadata) {
            // Blocks for up to METADATA_TIMEOUT seconds when no metadata has arrived yet.
            waitForAcquiringVideoMetadata();
        }
        return mVideoMetadata;
    }

    /**
     * Gets the Video Metadata.
     *
     * @return the video meta data of the currently set uri.
     */
    VideoMetadata getVideoMetadata() {
        return getVideoMetadata(false);
    }

    private void waitForAcquiringVideoMetadata() {
        try {
            // Returns at once once any metadata is held, even if it is stale.
            if (mVideoMetadata == null) {
                boolean isAcquired = mReadySemaphore.tryAcquire(METADATA_TIMEOUT, TimeUnit.SECONDS);
                if (!isAcquired) {
                    String data = "content".equals(mUri.getScheme()) ? null : mUri
                            .toString();
                    // On timeout a minimal metadata object is built so callers never get null
                    // here; for a content URI the data string is left null, otherwise it is the
                    // URI text.
                    mVideoMetadata = new VideoMetadata(mUri, data);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void waitForUpdateVideoMetadata() {
        try {
            boolean isAcquired = mReadySemaphore.tryAcquire(METADATA_TIMEOUT, TimeUnit.SECONDS);
            if (!isAcquired) {
                Logger.w("Semaphore is time out.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gets the video meta data of the currently set uri asynchronously.
     */
    void getVideoMetadataAsync() {
        mMediaDataManager.getMediaDataAsync(mIsOnlineContent);
        // Makes the next delivered result replace the current one and notify the listener even if
        // nothing compared in isNeedToUpdate differs.
        mIsForceUpdate = true;
    }

    /**
     * Sets the video meta data of the currently set uri asynchronously.
     */
    void setVideoMetadataAsync() {
        mMediaDataManager.setVideoMetadataAsync(mVideoMetadata);
    }

    /**
     * Starts to monitor the content was updated or not. If it has updated, the mListener will be
     * called.
     *
     * @param handler handler which is used to monitor the content was updated or not.
     */
    void startMonitoring(Handler handler) {
        // DTCP-IP, online and ABS content are never monitored.
        if (isNoMonitorTarget()) {
            return;
        }
        // existing contentObserver
        if (mContentObserver != null) {
            // At most one observer is registered; a repeated start is a no-op.
            return;
        }
        // Drops permits left by earlier results so the observer's wait is satisfied only by a
        // result requested after monitoring began.
        mReadySemaphore.drainPermits();
        mContentObserver = new ContentObserver(handler) {

            private boolean mIsMetadataWaiting = false;

            @Override
            public void onChange(boolean selfChange) {
                // Ignores changes after stopMonitoring, before the first result, or when the item
                // has no database row (id -1).
                if (mContentObserver == null || mVideoMetadata == null
                        || mMediaDataManager == null
                        || mVideoMetadata.getDatabaseId() == -1) {
                    return;
                }
                // If the previous request is still outstanding, its result is awaited for up to 5
                // seconds on the handler thread before issuing another.
                if (mIsMetadataWaiting) {
                    waitForUpdateVideoMetadata();
                    mIsMetadataWaiting = false;
                }
                mMediaDataManager.getMediaDataAsync(mIsOnlineContent);
                mIsMetadataWaiting = true;
            }
        };
        mContext.getContentResolver().registerContentObserver(Video.CONTENT_URI, false,
                mContentObserver);
    }

    /**
     * Stops to monitor the content was updated or not.
     */
    void stopMonitoring() {
        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            // Cleared so late onChange calls return early and results are no longer treated as
            // updates.
            mContentObserver = null;
        }
    }

    /**
     * Shutdown this.
     */
    void shutdown() {
        mMediaDataManager.shutdown();
    }

    @Override
    public void onVideoMetadataSet(boolean success) {
        // NOP
    }

    @Override
    public void onVideoMetadataCreated(VideoMetadata videoMetadata) {
        // The first result, or any result while not monitoring, is taken as is and the listener is
        // not told.
        if (mVideoMetadata == null || !isMonitoringMetadataUpdated()) {
            mVideoMetadata = videoMetadata;
        } else {
            // Fields the database result lacks, such as size, bookmark and DRM flags, are carried
            // over from the old object before it is replaced.
            if (mIsForceUpdate || isNeedToUpdate(mVideoMetadata, videoMetadata)) {
                updateMetadata(mVideoMetadata, videoMetadata);
                mVideoMetadata = videoMetadata;
                if (mListener != null) {
                    mListener.onVideoMetadataUpdated(mVideoMetadata);
                }
            }
        }
        mIsForceUpdate = false;
        // Released for every result, whether or not it was kept, to wake either wait.
        mReadySemaphore.release();
    }

    /**
     * Copies some parameters of the current MetaData to the new MetaData.
     *
     * @param srcMetadata MetaData origin.
     * @param dstMetadata dest MetaData.
     */
    private static void updateMetadata(VideoMetadata srcMetadata, VideoMetadata dstMetadata) {
        dstMetadata.setIsLiveContent(srcMetadata.isLiveContent());
        dstMetadata.setIsDrmContent(srcMetadata.isDrmContent());
        dstMetadata.setWidth(srcMetadata.getWidth());
        dstMetadata.setHeight(srcMetadata.getHeight());
        dstMetadata.setTrackNumber(srcMetadata.getTrackNumber());
        dstMetadata.setNumOfAllTracks(srcMetadata.getNumOfAllTracks());
        dstMetadata.setBookmark(srcMetadata.getBookmark());
        dstMetadata.setSceneInfo(srcMetadata.getSceneInfo());
        dstMetadata.setChannelInfo(srcMetadata.getChannelInfo());
    }

    private boolean isMonitoringMetadataUpdated() {
        return mContentObserver != null;
    }

    /**
     * A null on either side counts as a change.
     */
    private boolean isNeedToUpdate(VideoMetadata orgMetadata, VideoMetadata newMetadata) {
        return (orgMetadata == null || newMetadata == null
                || orgMetadata.getTimestamp() != newMetadata.getTimestamp()
                || orgMetadata.getHasMetadata() != newMetadata.getHasMetadata()
                || !TextUtils.equals(orgMetadata.getTitle(), newMetadata.getTitle()) || orgMetadata
                .getDuration() != newMetadata.getDuration());
    }

    private boolean isNoMonitorTarget() {
        return VideoTypeChecker.isDtcpIpContent(mMimeType) || mIsOnlineContent
                || AbsUtils.isAbsContent(mUri);
    }
}
