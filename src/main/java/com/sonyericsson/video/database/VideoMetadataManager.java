package com.sonyericsson.video.database;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class used for asynchronous read/write of media
 * information from/to the database.
 *
 */
public class VideoMetadataManager implements IVideoMetadataListener {

    private final Context mContext;
    private final Uri mUri;
    private final String mMimeType;
    /**
     * Exactly one of mListener and mHandler is non-null, depending on the constructor. Callbacks
     * go through the handler whenever it is set.
     */
    private final IVideoMetadataListener mListener;
    private final LocalHandler mHandler;
    private final ExecutorService mExecutor;

    private String mContentId;
    private Uri mContentUri;
    private MediaGetTask mGetTask;
    private VideoMetadataSetTask mSetTask;
    private boolean mProvideGenre = false;
    private boolean mProvideContributors = false;

    /**
     * Source of the most recently started get task. It drives the fallback chain in
     * getMediaDataAsync and is reset to NONE once a result is delivered.
     */
    private VideoMetadata.Type mLastGetType = VideoMetadata.Type.NONE;

    /**
     * Reposts results from the executor thread onto the given looper's thread, so the listener
     * runs there.
     */
    private static class LocalHandler extends Handler {
        private static final int MSG_VIDEO_METADATA_CREATED = 0;
        private static final int MSG_VIDEO_METADATA_SET = 1;

        private final IVideoMetadataListener mListener;

        private LocalHandler(Looper looper, IVideoMetadataListener listener) {
            super(looper);
            mListener = listener;
        }

        private void sendVideoMetadataCreated(VideoMetadata metadata) {
            Message msg = obtainMessage();
            msg.what = MSG_VIDEO_METADATA_CREATED;
            msg.obj = metadata;

            sendMessage(msg);
        }

        private void sendVideoMetadataSet(boolean success) {
            Message msg = obtainMessage();
            msg.what = MSG_VIDEO_METADATA_SET;
            msg.obj = success;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_VIDEO_METADATA_CREATED) {
                VideoMetadata data = (VideoMetadata)msg.obj;
                mListener.onVideoMetadataCreated(data);
            } else if (msg.what == MSG_VIDEO_METADATA_SET) {
                Boolean b = (Boolean)msg.obj;
                mListener.onVideoMetadataSet(b);
            }
        }
    }

    /**
     * Constructor
     *
     * @param context application context
     * @param uri used to query data
     * @param mimeType video mime type
     * @param listener the receiver of the VideoMetadata after the get task is finished
     * @param provideGenre true if the caller requires the genre
     * @param provideContributors true if the caller requires the contributors
     * @throws IllegalArgumentException if context, uri or listener is null
     */
    public VideoMetadataManager(Context context, Uri uri, String mimeType,
                IVideoMetadataListener listener,
            boolean provideGenre,
            boolean provideContributors) {
        if (context == null || uri == null || listener == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        // set members
        mContext = context;
        mUri = uri;
        mMimeType = mimeType;
        mProvideGenre = provideGenre;
        mProvideContributors = provideContributors;
        mListener = listener;
        mHandler = null;

        // A single thread runs get and set tasks one at a time, in submission order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Constructor
     *
     * @param context application context
     * @param uri used to query data
     * @param mimeType video mime type
     * @param listener the receiver of the VideoMetadata after the get task is finished
     * @param looper looper for the thread were the listener should be executed
     * @param provideGenre true if the caller requires the genre
     * @param provideContributors true if the caller requires the contributors
     * @throws IllegalArgumentException if context, uri, listener or looper is null
     */
    public VideoMetadataManager(Context context, Uri uri, String mimeType,
                IVideoMetadataListener listener,
                Looper looper,
            boolean provideGenre,
            boolean provideContributors) {
        if (context == null || uri == null || listener == null || looper == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        // set members
        mContext = context;
        mUri = uri;
        mMimeType = mimeType;
        mListener = null;
        mHandler = new LocalHandler(looper, listener);
        mProvideGenre = provideGenre;
        mProvideContributors = provideContributors;

        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Queued tasks still run, but no new ones are accepted. A later getMediaDataAsync or
     * setVideoMetadataAsync makes execute throw RejectedExecutionException.
     */
    public void shutdown() {
        mExecutor.shutdown();
    }

    public void setContentUri(Uri uri) {
        mContentUri = uri;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    /**
     * Asynchronously query video metadata
     * @param isOnlineContent true if the content is online content
     */
    public synchronized void getMediaDataAsync(boolean isOnlineContent) {
        // An unfinished get task is cancelled with interrupt before it is replaced, so only the
        // latest request is pending.
        if (mGetTask != null && !mGetTask.isDone()) {
            mGetTask.cancel(true);
        }
        mGetTask =
                DataCallableFactory.createSpecificMediaGetTask(
                        mContext,
                        mUri,
                        mMimeType,
                        mContentUri,
                        mContentId,
                        isOnlineContent,
                        this);

        // The factory may return null. In that case mLastGetType keeps its previous value, and
        // that value picks the fallback below.
        if (null != mGetTask) {
            mLastGetType = mGetTask.getType();
        }

        // Example: on a first call with no specific source, NONE queues the INTERNAL task. If that
        // task yields null, onVideoMetadataCreated calls back here with INTERNAL, which queues
        // EXTERNAL. With a null factory result and any other previous type, nothing is queued.
        if (mLastGetType == VideoMetadata.Type.NONE) {
            // fall back to internal
            mLastGetType = VideoMetadata.Type.INTERNAL;
            mGetTask = new MediaGetTask(
                    new InternalDataGetCallable(mContext, mUri,
                            mProvideGenre, mProvideContributors),
                    this, VideoMetadata.Type.INTERNAL);
        } else if (mLastGetType == VideoMetadata.Type.INTERNAL) {
            // fall back to external if internal fails
            mLastGetType = VideoMetadata.Type.EXTERNAL;
            mGetTask = new MediaGetTask(
                    new ExternalDataGetCallable(mContext, mUri),
                    this, VideoMetadata.Type.EXTERNAL);
        }

        if (null != mGetTask) {
            mExecutor.execute(mGetTask);
        }
    }

    /**
     * Asynchronously set video metadata
     * @param videoMetadata data to set
     */
    public void setVideoMetadataAsync(VideoMetadata videoMetadata) {
        VideoMetadata.Type type = videoMetadata.getType();
        // Writes happen only for ONLINE or PROGDL metadata, or when a content uri is set.
        // Otherwise the call returns without any callback.
        if (type == VideoMetadata.Type.ONLINE
                || type == VideoMetadata.Type.PROGDL
                || videoMetadata.getContentUri() != null) {
            if (mSetTask != null && !mSetTask.isDone()) {
                mSetTask.cancel(true);
            }
            mSetTask =
                    DataCallableFactory.createMetadataSetTask(
                            mContext, videoMetadata, type, this);
            if (null != mSetTask) {
                mExecutor.execute(mSetTask);
            }
        }
    }

    @Override
    public void onVideoMetadataCreated(VideoMetadata metadata) {
        // A null result from the internal source triggers the external retry instead of being
        // reported. Any other result, including null from the external source, is delivered and
        // resets the chain to NONE.
        synchronized (this) {
            if (metadata == null && mLastGetType == VideoMetadata.Type.INTERNAL) {
                getMediaDataAsync(false);
                return;
            }
            mLastGetType = VideoMetadata.Type.NONE;
        }
        if (null != mHandler) {
            mHandler.sendVideoMetadataCreated(metadata);
        } else {
            mListener.onVideoMetadataCreated(metadata);
        }
    }

    @Override
    public void onVideoMetadataSet(boolean success) {
        if (null != mHandler) {
            mHandler.sendVideoMetadataSet(success);
        } else {
            mListener.onVideoMetadataSet(success);
        }
    }

}
