/*
 * Tracks the video player service's current controller and answers whether a given Uri is the
 * content now playing with sound. init() registers a connection listener. start() attaches the
 * service listener right away if the service is bound, or records STATE_TO_BE_STARTED so that the
 * connection callback attaches later. The service listener's callbacks keep mVideoPlayerController
 * current, and isCurrentContent() queries it. The intended call order is init, start, any number
 * of isCurrentContent calls, stop, destroy; start throws if called twice without a stop in
 * between.
 */
package com.sonyericsson.video.browser;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;
import com.sonyericsson.video.player.service.VideoPlayerServiceListener;

/**
 * Checks whether a content is the one currently played by the video player service.
 */
class CurrentContentChecker {

    /**
     * Not attached. start() is accepted only in this state, and stop() always returns here.
     */
    private static final int STATE_NOT_STARTED = 0;

    private static final int STATE_STARTED = 1;

    /**
     * start() found no bound service, so the connection listener attaches on the next
     * onServiceConnected.
     */
    private static final int STATE_TO_BE_STARTED = 2;

    private final VideoPlayerServiceConnectionHandler mConnectionHandler;

    /**
     * Set on attach or change and cleared on attach error; while null, isCurrentContent always
     * returns false.
     */
    private IVideoPlayerController mVideoPlayerController;

    private final VideoPlayerServiceConnectionHandler.Listener mServiceConnectionHandlerListener =
            new VideoPlayerServiceConnectionHandler.Listener() {
                @Override
                public void onServiceConnected(final IVideoPlayerService service) {
                    // Only a deferred start attaches here; connections in the other two states are
                    // ignored. The state becomes STARTED even when attach throws.
                    if (service != null && mState == STATE_TO_BE_STARTED) {
                        try {
                            service.attach(mPlayerServiceListener);
                        } catch (RemoteException e) {
                            Logger.e("failed to attach VideoPlayerController");
                        }
                        mState = STATE_STARTED;
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName className) {
                    // DO NOTHING.
                }
            };

    /**
     * The same instance is handed to both attach and detach, so stop() detaches exactly what
     * start() attached.
     */
    private final VideoPlayerServiceListener mPlayerServiceListener =
            new VideoPlayerServiceListener() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onCreated(final IVideoPlayerController controller)
                        throws RemoteException {
                    // DO NOTHING.
                }

                @Override
                public void onCreateError(final Bundle errorInfo) throws RemoteException {
                    // DO NOTHING.
                }

                @Override
                public void onAttached(final IVideoPlayerController controller)
                        throws RemoteException {
                    mVideoPlayerController = controller;
                }

                @Override
                public void onAttachError() throws RemoteException {
                    mVideoPlayerController = null;
                }

                @Override
                public void onChanged(final IVideoPlayerController controller)
                        throws RemoteException {
                    mVideoPlayerController = controller;
                }
            };

    /**
     * Written by start(), stop() and the connection callback.
     */
    private int mState = STATE_NOT_STARTED;

    /**
     * Constructor.
     *
     * @param handler service connection handler
     */
    CurrentContentChecker(final VideoPlayerServiceConnectionHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException(
                    "VideoPlayerServiceConnectionHandler not allowed to be null.");
        }

        mConnectionHandler = handler;
    }

    void init() {
        mConnectionHandler.addListener(mServiceConnectionHandlerListener);
    }

    void start() {
        if (mState != STATE_NOT_STARTED) {
            throw new IllegalStateException("This instance has been already started.");
        }

        IVideoPlayerService service = mConnectionHandler.getService();
        if (service != null) {
            try {
                service.attach(mPlayerServiceListener);
                // Set only after attach returns. A RemoteException leaves STATE_NOT_STARTED, so
                // start() may be retried.
                mState = STATE_STARTED;
            } catch (RemoteException e) {
                Logger.e("failed to attach VideoPlayerController");
            }
        } else {
            mState = STATE_TO_BE_STARTED;
        }
    }

    void stop() {
        IVideoPlayerService service = mConnectionHandler.getService();
        if (service != null) {
            try {
                service.detach(mPlayerServiceListener);
            } catch (RemoteException e) {
                Logger.e("failed to detach VideoPlayerController");
            }
        }
        // Reset even if there was no service or detach failed, so a later start() does not throw.
        mState = STATE_NOT_STARTED;
    }

    void destroy() {
        mConnectionHandler.removeListener(mServiceConnectionHandlerListener);
    }

    boolean isCurrentContent(final Uri uri) {
        // Only logs; the check still runs against whatever controller is cached.
        if (mState != STATE_STARTED) {
            Logger.e("This instance is not started yet.");
        }

        boolean ret = false;

        if (mVideoPlayerController != null && uri != null) {
            try {
                VideoMetadata metadata = mVideoPlayerController.getVideoMetadata();
                VideoConfig videoConfig = mVideoPlayerController.getVideoConfig();

                // All four conditions must hold. For example, the same Uri but paused gives false,
                // and the same Uri playing but muted also gives false.
                if (metadata != null && uri.equals(metadata.getUri())
                        && mVideoPlayerController.isPlaying()
                        && (videoConfig != null && !videoConfig.isMute())) {
                    ret = true;
                }
            } catch (RemoteException e) {
                Logger.e("failed to getVideoMetadata");
            }
        }

        return ret;
    }

}
