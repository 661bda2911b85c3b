/*
 * Grabs a frame from a video on a background thread and hands it to a caller as a thumbnail. start
 * records the video URI and spawns a thread that sizes the frame, asks VideoFrameLoader for it,
 * then counts down a one-shot latch. getThumbnail, called with the same URI, waits on that latch
 * for up to 30 seconds and returns whatever bitmap the loader callback stored.
 */
package com.sonyericsson.video.player.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.IAsyncLoader;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.media.VideoFrameLoader;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Load thumbnail in the background from video source.
 *
 */
public class VideoFrameThumbnailLoader {
    /**
     * Count of one, released once per loading thread and never reset.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);
    private Bitmap mThumbnail;
    private Context mContext;
    private Uri mVideoUri;

    /**
     * Start loading thumbnail in the background.
     * @param metadata video metadata information
     * @param context context
     */
    public void start(VideoMetadata metadata, Context context) {
        // Neither early return starts a thread or counts down the latch.
        if (metadata == null || context == null) {
            return;
        }
        mContext = context;
        mVideoUri = metadata.getUri();
        if (mVideoUri == null) {
            return;
        }
        final int videoWidth = metadata.getWidth();
        final int videoHeight = metadata.getHeight();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideoFrame(mVideoUri, videoWidth, videoHeight);
                // Counted down even when loadVideoFrame returns early for bad dimensions, so a
                // waiting getThumbnail wakes instead of timing out.
                mLatch.countDown();
            }
        }).start();
    }

    /**
     * Get the thumbnail.
     * This function waits up to 30 seconds for loading to finish and is not thread safe.
     * @param uri video location
     * @return video thumbnail
     */
    public Bitmap getThumbnail(Uri uri) {
        Bitmap thumbnail = null;
        // A different or null URI returns null without waiting.
        if (mVideoUri == null || !mVideoUri.equals(uri)) {
            return thumbnail;
        }
        try {
            // Wait until loading is finished.
            mLatch.await(30000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.w("Interrupted", e);
        }
        // Null if the wait timed out, was interrupted, or no bitmap was delivered.
        return mThumbnail;
    }

    private void loadVideoFrame(Uri videoUri, int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // The 1920x1080 box is divided by the resource scale; a scale of 2 gives 960x540.
        int thumbnailScale = mContext.getResources().getInteger(R.integer.thumbnail_scale);
        final int MAX_THUMBNAIL_WIDTH = 1920 / thumbnailScale;
        final int MAX_THUMBNAIL_HEIGHT = 1080 / thumbnailScale;
        int thumbnailWidth = videoWidth;
        int thumbnailHeight = videoHeight;
        if (videoWidth > MAX_THUMBNAIL_WIDTH || videoHeight > MAX_THUMBNAIL_HEIGHT) {
            // Compares aspect ratios by cross-multiplying instead of dividing: a 1920x800 video at
            // scale 2 gives 1920*540 > 800*960 and becomes 960x400, while 720x1280 takes the else
            // branch and becomes 303x540 after integer truncation.
            if (videoWidth * MAX_THUMBNAIL_HEIGHT > videoHeight * MAX_THUMBNAIL_WIDTH) {
                thumbnailWidth = MAX_THUMBNAIL_WIDTH;
                thumbnailHeight = videoHeight * MAX_THUMBNAIL_WIDTH / videoWidth;
            } else {
                thumbnailWidth = videoWidth * MAX_THUMBNAIL_HEIGHT / videoHeight;
                thumbnailHeight = MAX_THUMBNAIL_HEIGHT;
            }
        }
        BitmapLoadOption option = createBitmapLoadOption(thumbnailWidth, thumbnailHeight);
        VideoFrameLoader videoFrameLoader = VideoFrameLoader.create(videoUri);
        videoFrameLoader.loadBitmap(videoUri, null, option, 0, new IAsyncLoader.Callback() {
            @Override
            public void onLoaded(Object key, Bitmap bitmap) {
                mThumbnail = bitmap;
            }
        }, null);
    }

    private static BitmapLoadOption createBitmapLoadOption(int width, int height) {
        BitmapLoadOption.Builder builder = new BitmapLoadOption.Builder(width, height)
                .setBoxFit(false, true, false);
        return builder.build();
    }
}
