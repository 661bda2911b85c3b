/*
 * Reports through OnPlaybackStateListener whether the background playback service is playing,
 * together with its current metadata and an intent for its screen. The constructor registers with
 * the connection handler. mPlayerServiceListener is attached when the service connects, or when
 * checkState finds a service already available, and mAttachCalled limits this to one attach. The
 * service then answers through onAttached with the controller's state, or through onAttachError
 * with false and nulls. destroy detaches if attached and unregisters from the handler.
 */
package com.sonyericsson.video.common;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;
import com.sonyericsson.video.player.service.VideoPlayerServiceListener;

/**
 * BackgroundPlaybackChecker will check the state of the BPL service.
 */
public class BackgroundPlaybackChecker {

    /**
     * Receives every report; the constructor ensures it is non-null.
     */
    private final OnPlaybackStateListener mCallback;

    private final VideoPlayerServiceConnectionHandler mConnectionHandler;

    /**
     * True from a successful attach until a successful detach in destroy. It stops both attach
     * paths from attaching twice and lets destroy skip the detach when nothing was attached.
     */
    private boolean mAttachCalled;

    private final VideoPlayerServiceConnectionHandler.Listener mConnectionHandlerListener =
            new VideoPlayerServiceConnectionHandler.Listener() {

                @Override
                public void onServiceConnected(final IVideoPlayerService service) {
                    // Same guarded attach as checkState. If attach throws, the flag stays false,
                    // so the next connect or checkState tries again.
                    if ((service != null) && !mAttachCalled) {
                        try {
                            service.attach(mPlayerServiceListener);
                            mAttachCalled = true;
                        } catch (RemoteException e) {
                            Logger.e("failed to attach VideoPlayerController");
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    // mAttachCalled is left unchanged when the service disconnects.
                    return;
                }
            };

    /**
     * Only onAttached and onAttachError produce a callback; every other event is ignored.
     */
    private final VideoPlayerServiceListener mPlayerServiceListener =
            new VideoPlayerServiceListener() {

                @Override
                public void onCreateError(final Bundle data) throws RemoteException {
                    return;
                }

                @Override
                public void onAttachError() throws RemoteException {
                    // A failed attach is reported as not playing, with no metadata and no intent.
                    mCallback.onPlaybackState(false, null, null);
                    return;
                }

                @Override
                public void onCreated(final IVideoPlayerController stub) throws RemoteException {
                    return;
                }

                @Override
                public void onChanged(final IVideoPlayerController stub) throws RemoteException {
                    return;
                }

                @Override
                public void onAttached(final IVideoPlayerController stub) throws RemoteException {
                    // Three controller calls fill the report. A RemoteException from any of them
                    // propagates out of this method, and no callback is made.
                    mCallback.onPlaybackState(stub.isPlaying(), stub.getVideoMetadata(),
                            stub.getNowPlayingIntent());
                    return;
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            };

    /**
     * OnPlaybackStateListener notify that the BPL state is changed.
     */
    public interface OnPlaybackStateListener {

        /**
         * callback the BPL state.
         * @param isPlaying true when video is playing, false when video is not playing.
         * @param videoMetadata video data of now playing video.
         * @param intent intent to launch BPL activity.
         */
        void onPlaybackState(boolean isPlaying, VideoMetadata videoMetadata, Intent intent);
    }

    /**
     * Constructor.
     * @param connectionHandler this is VideoPlayerServiceConnectionHandler interface.
     * @param callback this is OnPlaybackStateListener interface.
     */
    public BackgroundPlaybackChecker(final VideoPlayerServiceConnectionHandler connectionHandler,
            final OnPlaybackStateListener callback) {
        if ((connectionHandler == null) || (callback == null)) {
            throw new IllegalArgumentException("Args should not be null");
        }
        mConnectionHandler = connectionHandler;
        mCallback = callback;
        // Registered at construction so that a connection arriving later triggers the attach;
        // destroy removes this registration.
        mConnectionHandler.addListener(mConnectionHandlerListener);
    }

    /**
     * check the BPL playback state.
     */
    public void checkState() {
        // Handles a service the handler already holds. It does nothing if there is no service or
        // the listener is already attached.
        IVideoPlayerService service = mConnectionHandler.getService();
        if ((service != null) && !mAttachCalled) {
            try {
                service.attach(mPlayerServiceListener);
                mAttachCalled = true;
            } catch (RemoteException e) {
                Logger.e("failed to attach VideoPlayerController");
            }
        }
    }

    /**
     * Detaches from the service and removes the connection listener.
     */
    public void destroy() {
        IVideoPlayerService service = mConnectionHandler.getService();
        // Detaches only after a successful attach. If detach throws, the flag stays true, but the
        // handler listener is still removed.
        if ((service != null) && mAttachCalled) {
            try {
                service.detach(mPlayerServiceListener);
                mAttachCalled = false;
            } catch (RemoteException e) {
                Logger.e("failed to detach VideoPlayerController");
            }
        }
        mConnectionHandler.removeListener(mConnectionHandlerListener);
    }

}
