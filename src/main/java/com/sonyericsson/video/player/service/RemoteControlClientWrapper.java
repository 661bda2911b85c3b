/*
 * Publishes video playback to the system's RemoteControlClient and turns its commands back into
 * calls on the player controller held by the VideoPlayerControllerHolder. The constructor builds
 * the client and declares its transport keys, and register and unregister attach or detach both
 * the client and the media-button receiver on an AudioManager. setPlaybackState maps
 * PlaybackStateCompat states to client play states before notifying the controller. On Jelly Bean
 * MR2 or later, a position-update listener turns seeks from the remote side into seekTo calls plus
 * a seek notification. Loaded artwork goes through BitmapLoadCallback, which writes title and
 * artwork and then republishes a playing state at the stored position.
 */
package com.sonyericsson.video.player.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.RemoteException;
import android.support.v4.media.session.PlaybackStateCompat;

import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;

/**
 * An implementation of {@link MediaPlaybackController} to use
 * {@link RemoteControlClient} as a media playback controller.
 */
public class RemoteControlClientWrapper extends MediaPlaybackController {
    private final RemoteControlClient mClient;
    private final VideoPlayerControllerHolder mControlHolder;
    /**
     * Last position given by updateCurrentPosition or setCurrentPosition; the metadata callback
     * reads it, and the position-update listener uses it to tell the seek direction.
     */
    private int mCurrentPosition;

    /**
     * Constructor
     * @param context context
     * @param controlHolder controlHolder
     */
    RemoteControlClientWrapper(Context context, VideoPlayerControllerHolder controlHolder) {
        super(context);
        if (controlHolder == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mControlHolder = controlHolder;
        mClient = new RemoteControlClient(getMediaButtonReceiverIntent(context));
        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_REWIND
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
        // Runs after mClient and mControlHolder are assigned, since the listener it installs uses
        // both; it returns true only where the listener was installed, so the position-update key
        // is advertised only on Jelly Bean MR2 or later.
        if (setPlaybackPositionUpdateListener()) {
            flags |= RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE;
        }
        mClient.setTransportControlFlags(flags);
    }

    @Override
    public void register(AudioManager am) {
        am.registerMediaButtonEventReceiver(mReceiverComponentName);
        am.registerRemoteControlClient(mClient);
    }

    @Override
    public void unregister(AudioManager am) {
        am.unregisterRemoteControlClient(mClient);
        am.unregisterMediaButtonEventReceiver(mReceiverComponentName);
    }

    @Override
    public void release() {
        // Clears the listener only on the versions where the constructor installed one.
        if (DeviceProperty.isJellyBeanMr2OrLater()) {
            mClient.setPlaybackPositionUpdateListener(null);
        }
    }

    @Override
    public void updateCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    @Override
    BitmapManager.Callback createBitmapManagerCallback(String name) {
        // After each artwork load the client is told the video is playing at mCurrentPosition and
        // normal speed, whatever state the player is actually in.
        return new BitmapLoadCallback(mClient, name, new OnUpdateMetadataListener() {
            @Override
            public void onUpdateMediaPlaybackControlMetadata() {
                updatePlayState(RemoteControlClient.PLAYSTATE_PLAYING, mCurrentPosition,
                        1.0f);
            }
        });
    }

    @Override
    public void setPlaybackState(int state, int currentPosition, float playbackSpeed) {
        // Maps PlaybackStateCompat.STATE_* to RemoteControlClient.PLAYSTATE_*
        int newState = 0;
        // States with no case here, such as STATE_NONE, leave newState at 0 and still reach
        // updatePlayState.
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                newState = RemoteControlClient.PLAYSTATE_STOPPED;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                newState = RemoteControlClient.PLAYSTATE_PAUSED;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                newState = RemoteControlClient.PLAYSTATE_PLAYING;
                break;
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
                newState = RemoteControlClient.PLAYSTATE_FAST_FORWARDING;
                break;
            case PlaybackStateCompat.STATE_REWINDING:
                newState = RemoteControlClient.PLAYSTATE_REWINDING;
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                newState = RemoteControlClient.PLAYSTATE_BUFFERING;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                newState = RemoteControlClient.PLAYSTATE_ERROR;
                break;
        }

        updatePlayState(newState, currentPosition, playbackSpeed);
        // The controller receives the original PlaybackStateCompat state, not the mapped value,
        // except for buffering and error, whose codes collide with the seek actions.
        if (state != PlaybackStateCompat.STATE_BUFFERING
                && state != PlaybackStateCompat.STATE_ERROR) {
            notifyAction(state);
        }
    }

    @Override
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * The three-argument form is used only on Jelly Bean MR2 or later; on older versions position
     * and speed are dropped and only the state is sent.
     */
    private void updatePlayState(int state, int currentPosition, float playbackSpeed) {
        if (DeviceProperty.isJellyBeanMr2OrLater()) {
            mClient.setPlaybackState(state, currentPosition, playbackSpeed);
        } else {
            mClient.setPlaybackState(state);
        }
    }

    private boolean setPlaybackPositionUpdateListener() {
        boolean ret = false;
        if (DeviceProperty.isJellyBeanMr2OrLater()) {
            mClient.setPlaybackPositionUpdateListener(
                    new RemoteControlClient.OnPlaybackPositionUpdateListener() {
                @Override
                public void onPlaybackPositionUpdate(long newPositionMs) {
                    // Seeks the player first, then reports playing at the new position at speed 1.
                    seekTo(newPositionMs);
                    updatePlayState(RemoteControlClient.PLAYSTATE_PLAYING, (int)newPositionMs, 1f);
                    // 6: seeked forward, 7: seeked backward
                    if (mCurrentPosition <= newPositionMs) {
                        notifyAction(6);
                    } else {
                        notifyAction(7);
                    }
                }
            });
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing when the holder has no controller; a RemoteException is logged, not rethrown,
     * and the position is narrowed to int for the call.
     */
    private void seekTo(long pos) {
        try {
            VideoPlayerController playerController = mControlHolder.getPlayerController();
            if (playerController != null) {
                playerController.seekTo((int)pos);
            }
        } catch (RemoteException e) {
            Logger.e("failed to execute seekTo. " + e.getMessage());
        }
    }

    /**
     * Same null and failure handling as seekTo, so actions are silently dropped while no
     * controller is held.
     */
    private void notifyAction(int action) {
        VideoPlayerController playerController = mControlHolder.getPlayerController();
        if (playerController != null) {
            try {
                playerController.mediaPlaybackControlAction(action);
            } catch (RemoteException e) {
                Logger.e("failed to onAction. " + e.getMessage());
            }
        }
    }

    /**
     * An implementation of {@link BitmapManager.Callback} for {@link RemoteControlClient}
     */
    private static class BitmapLoadCallback extends BitmapManager.Callback {
        private final RemoteControlClient mClient;
        private final String mTitle;
        private final OnUpdateMetadataListener mListener;

        /**
         * All three arguments are required; any null throws IllegalArgumentException.
         */
        BitmapLoadCallback(RemoteControlClient client, String title,
                OnUpdateMetadataListener listener) {
            if (client == null || title == null || listener == null) {
                throw new IllegalArgumentException("Null parameter is not allowed");
            }
            mClient = client;
            mTitle = title;
            mListener = listener;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // Passing true starts from empty metadata, so earlier title and artwork are cleared
            // and only what is put below remains; a null bitmap therefore leaves no artwork.
            RemoteControlClient.MetadataEditor editor = mClient.editMetadata(true);
            if (bitmap != null) {
                editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
            }
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mTitle);

            try {
                // An IllegalArgumentException from apply is only logged, so the listener below
                // still runs.
                editor.apply();
            } catch (IllegalArgumentException e) {
                Logger.w("Ignored Exception from RemoteControlClient");
            }
            mListener.onUpdateMediaPlaybackControlMetadata();
        }
    }
}
