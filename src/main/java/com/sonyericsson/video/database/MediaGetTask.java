package com.sonyericsson.video.database;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * Wraps a video metadata callable into a FutureTask that reports its result to a listener.
 */
public class MediaGetTask extends FutureTask<VideoMetadata> {

    private VideoMetadata.Type mType;

    private IVideoMetadataListener mTaskListener = null;

    /**
     * @param callable The callable producing the video metadata.
     * @param listener The listener notified with the result.
     * @param type The type of the video.
     */
    public MediaGetTask(Callable<VideoMetadata> callable,
            IVideoMetadataListener listener, VideoMetadata.Type type) {
        super(callable);
        mTaskListener = listener;
        mType = type;
    }

    /**
     * The task is finished. Get the return value from the call() method. This will block if the
     * call() method is still running. Send the return value to the listener
     */
    @Override
    protected void done() {
        // A cancelled task never notifies the listener.
        if (!this.isCancelled()) {
            try {
                // done() runs after completion, so get() returns without waiting. An exception
                // thrown by the callable arrives as ExecutionException, and the listener is then
                // not called.
                mTaskListener.onVideoMetadataCreated(get());
            } catch (InterruptedException interrupted) {
                Logger.e(interrupted.getMessage());
            } catch (ExecutionException error) {
                Logger.e(error.getMessage());
            } catch (RejectedExecutionException reject) {
                Logger.e(reject.getMessage());
            }
        }
    }

    /**
     * Returns the type given at construction.
     */
    VideoMetadata.Type getType() {
        return mType;
    }

}
