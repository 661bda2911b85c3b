/*
 * Lollipop-and-later implementation backed by a framework MediaSession. The constructor builds the
 * session with the supported action mask, the media button PendingIntent, local movie audio
 * attributes, button and transport flags, and a callback that rebroadcasts each media key as
 * MediaButtonEventReceiver.ACTION_MEDIA_BUTTON with the key action and code. register activates
 * the session and pushes a playing state, unregister deactivates it, and release frees it.
 * setPlaybackState maps the base-class constants onto PlaybackState, pushes the result, then
 * forwards the original constant to the VideoPlayerController held by the holder. State and
 * metadata pushes only take effect while the session is active; mCurrentPosition is shared by
 * register, the metadata callback and the position setters.
 */
package com.sonyericsson.video.player.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.controller.MediaButtonEventReceiver;

/**
 * Media session wrapper for Android Lollipop or later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaSessionWrapper extends MediaPlaybackController {


    /**
     * Publishes the title and, when present, the thumbnail as session metadata once the bitmap
     * load finishes, then hands control to the listener.
     */
    private static class BitmapLoadCallback extends BitmapManager.Callback {
        private final MediaSession mMediaSession;

        private final String mTitle;
        private final OnUpdateMetadataListener mListener;

        BitmapLoadCallback(MediaSession mediaSession, String title,
                OnUpdateMetadataListener listener) {
            // All three are required because onBitmapLoaded dereferences each of them without
            // checks.
            if (mediaSession == null || title == null || listener == null) {
                throw new IllegalArgumentException("Null parameter is not allowed");
            }
            mMediaSession = mediaSession;
            mTitle = title;
            mListener = listener;
        }

        @Override
        public void onBitmapLoaded(Bitmap bmp) {
            // When the session is inactive, metadata is dropped, yet the listener still runs; the
            // listener built in createBitmapManagerCallback then also does nothing, because
            // updatePlayState checks activity too.
            if (mMediaSession.isActive()) {
                MediaMetadata.Builder builder = new MediaMetadata.Builder();
                // A failed load (null bitmap) still publishes the title alone.
                if (bmp != null) {
                    builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bmp);
                }
                builder.putString(MediaMetadata.METADATA_KEY_TITLE, mTitle);
                mMediaSession.setMetadata(builder.build());
            }
            mListener.onUpdateMediaPlaybackControlMetadata();
        }
    }

    /**
     * Reads mContext only when an event arrives, which is after the constructor has assigned it
     * and set this callback.
     */
    private final MediaSession.Callback mCallback = new MediaSession.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            boolean result = false;
            // Null intents or other actions return false, telling the session the event was not
            // handled.
            if (mediaButtonIntent != null
                    && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                // An intent without a KeyEvent also returns false and sends nothing.
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    Intent remoteControlIntent =
                            new Intent(MediaButtonEventReceiver.ACTION_MEDIA_BUTTON);
                    // The receiver side reads the key action and key code from these two extras.
                    remoteControlIntent.putExtra("EXTRA_KEY_ACTION",
                            event.getAction());
                    remoteControlIntent.putExtra("EXTRA_KEY_CODE",
                            event.getKeyCode());
                    // The broadcast goes out first; the returned result is whatever the default
                    // session handling reports for the same intent.
                    mContext.sendBroadcast(remoteControlIntent);
                    result = super.onMediaButtonEvent(mediaButtonIntent);
                }
            }
            return result;
        }
    };

    private final MediaSession mMediaSession;
    private final VideoPlayerControllerHolder mControlHolder;
    private final Context mContext;
    /**
     * Every update builds from the previous state, so the action mask set in the constructor is
     * kept; replaced under the lock in updatePlayState.
     */
    private PlaybackState mPlaybackState;
    /**
     * Position used when a state is pushed without an explicit position, as in register and after
     * a metadata update.
     */
    private int mCurrentPosition;

    /**
     * Constructor
     */
    MediaSessionWrapper(Context context, VideoPlayerControllerHolder controllerHolder) {
        super(context);
        if (context == null || controllerHolder == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mContext = context;
        mControlHolder = controllerHolder;
        // Session tag is the app's package name.
        mMediaSession = new MediaSession(context, context.getPackageName());
        // Only the action mask is set here, so the session starts in the builder's default state
        // until register or setPlaybackState pushes one.
        mPlaybackState = new PlaybackState.Builder()
                .setActions(
                        PlaybackState.ACTION_FAST_FORWARD |
                        PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_PLAY |
                        PlaybackState.ACTION_PLAY_PAUSE |
                        PlaybackState.ACTION_REWIND |
                        PlaybackState.ACTION_SKIP_TO_NEXT |
                        PlaybackState.ACTION_SKIP_TO_PREVIOUS)
                .build();
        mMediaSession.setPlaybackState(mPlaybackState);
        // Media keys received while the app is not running are delivered through this
        // PendingIntent to MediaButtonEventReceiver.
        mMediaSession.setMediaButtonReceiver(getMediaButtonReceiverIntent(context));
        // Declares local playback with movie content and media usage attributes.
        mMediaSession.setPlaybackToLocal(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        // Without these flags the session would not receive media button and transport control
        // callbacks.
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(mCallback);
    }

    @Override
    public void register(AudioManager audioManager) {
        // Activation must come first: updatePlayState ignores calls while the session is inactive,
        // so the playing state at speed 1.0 would otherwise be lost.
        mMediaSession.setActive(true);
        updatePlayState(PlaybackState.STATE_PLAYING,
                mCurrentPosition,
                1.0f);
    }

    @Override
    public void unregister(AudioManager audioManager) {
        // The activity check keeps repeated unregister calls from touching an already inactive
        // session.
        if (mMediaSession.isActive()) {
            mMediaSession.setActive(false);
        }
    }

    @Override
    public void updateCurrentPosition(int duration) {
        // Only stores the value; nothing is published until the next updatePlayState.
        mCurrentPosition = duration;
    }

    @Override
    BitmapManager.Callback createBitmapManagerCallback(String title) {
        // After metadata is set, the state is pushed again as playing at 1.0 with the stored
        // position, so a metadata update also marks playback as playing.
        return new BitmapLoadCallback(mMediaSession, title, new OnUpdateMetadataListener() {

            @Override
            public void onUpdateMediaPlaybackControlMetadata() {
                updatePlayState(PlaybackState.STATE_PLAYING,
                        mCurrentPosition,
                        1.0f);
            }
        });
    }

    /**
     * For example, STATE_SKIPPING_TO_NEXT (10) becomes PlaybackState.STATE_SKIPPING_TO_NEXT, while
     * an unknown value such as 8 becomes STATE_NONE but is still forwarded unchanged to the player
     * controller.
     */
    @Override
    public void setPlaybackState(int state, int currentPosition, float playSpeed) {
        int playState;

        switch (state) {
            case STATE_BUFFERING:
                playState = PlaybackState.STATE_BUFFERING;
                break;
            case STATE_ERROR:
                playState = PlaybackState.STATE_ERROR;
                break;
            case STATE_FAST_FORWARDING:
                playState = PlaybackState.STATE_FAST_FORWARDING;
                break;
            case STATE_NONE:
                playState = PlaybackState.STATE_NONE;
                break;
            case STATE_PAUSED:
                playState = PlaybackState.STATE_PAUSED;
                break;
            case STATE_PLAYING:
                playState = PlaybackState.STATE_PLAYING;
                break;
            case STATE_REWINDING:
                playState = PlaybackState.STATE_REWINDING;
                break;
            case STATE_SKIPPING_TO_NEXT:
                playState = PlaybackState.STATE_SKIPPING_TO_NEXT;
                break;
            case STATE_SKIPPING_TO_PREVIOUS:
                playState = PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
                break;
            case STATE_STOPPED:
                playState = PlaybackState.STATE_STOPPED;
                break;
            default:
                playState = PlaybackState.STATE_NONE;
                break;
        }
        // The session is updated before the player controller is told about the action.
        updatePlayState(playState, currentPosition, playSpeed);
        notifyAction(state);
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        // Stored only; external controls see it on the next state push.
        mCurrentPosition = currentPosition;
    }

    @Override
    public void release() {
        mMediaSession.release();
    }

    /**
     * Inactive sessions drop the update instead of queuing it; the lock serializes the
     * read-copy-write of mPlaybackState and its push to the session.
     */
    private void updatePlayState(int state, int currentPosition, float playbackSpeed) {
        if (mMediaSession.isActive()) {
            synchronized (this) {
                mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                        .setState(state, currentPosition, playbackSpeed)
                        .build();
                mMediaSession.setPlaybackState(mPlaybackState);
            }
        }
    }

    /**
     * Nothing is sent when the holder has no controller; a RemoteException from the controller is
     * logged and not rethrown.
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
}
