package com.sonyericsson.video.dlna;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.video.common.BackgroundPlaybackChecker;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Contains logic to check if a DTCP/IP streaming media is being played.
 */
class DtcpIpStreamingContentPlayingChecker {

    /**
     * Wait time for getting the playback info.
     */
    private static final long TIMEOUT_IN_MS = 30000L;

    /**
     * Context.
     */
    private final Context mContext;

    /**
     * Is DTCP/IP streaming content playing.
     */
    private volatile boolean mIsDtcpIpContentPlaying;

    /**
     * Constructor.
     * @param context The application context.
     */
    DtcpIpStreamingContentPlayingChecker(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
    }

    /**
     * Access to Media Service to check if a DTCP/IP streaming content is being played.
     * @return true if a DTCP/IP streaming content is being played, otherwise false.
     */
    boolean checkDtcpIpContentPlaying() {
        // The latch is counted down by the first playback state callback. The calling thread
        // blocks for up to 30 seconds waiting for it.
        mIsDtcpIpContentPlaying = false;
        final CountDownLatch latch = new CountDownLatch(1);
        final VideoPlayerServiceConnectionHandler connectHandler =
                new VideoPlayerServiceConnectionHandler(mContext);
        final BackgroundPlaybackChecker playbackChecker =
                new BackgroundPlaybackChecker(connectHandler,
                        new BackgroundPlaybackChecker.OnPlaybackStateListener() {
                            @Override
                            public void onPlaybackState(final boolean isPlaying,
                                    final VideoMetadata videoMetadata, final Intent playbackIntent) {
                                // The field is only ever set to true here. It is volatile because
                                // the listener may run on another thread than the waiting caller.
                                if (videoMetadata != null
                                        && isDtcpIpStreamingContent(videoMetadata)) {
                                    mIsDtcpIpContentPlaying = true;
                                }
                                latch.countDown();
                            }
                        });
        try {
            connectHandler.connect();
            // A timeout reports "not playing" even if a callback arrives later.
            if (!latch.await(TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)) {
                // Stop trying if the playback checker has not responded.
                mIsDtcpIpContentPlaying = false;
            }
        } catch (InterruptedException e) {
            // Stop trying, something was wrong.
            mIsDtcpIpContentPlaying = false;
        } finally {
            // The checker and the service connection are released on every path, including timeout
            // and interrupt.
            playbackChecker.destroy();
            connectHandler.disconnect();
        }
        return mIsDtcpIpContentPlaying;
    }

    /**
     * Check if content is DTCP/IP streaming content.
     * @param videoMetadata The {@link VideoMetadata}.
     * @return True if content is DTCP/IP streaming content, otherwise false.
     */
    private static boolean isDtcpIpStreamingContent(final VideoMetadata videoMetadata) {
        String mimeType = videoMetadata.getMimeType();
        Uri uri = videoMetadata.getUri();
        // Both a DTCP/IP mime type and an online scheme are required, so playback of a local file
        // is not counted.
        return VideoTypeChecker.isDtcpIpContent(mimeType)
                && VideoTypeChecker.isOnlineContent(uri.getScheme());
    }
}
