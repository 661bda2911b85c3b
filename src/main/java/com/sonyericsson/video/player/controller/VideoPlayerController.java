package com.sonyericsson.video.player.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sonyericsson.nfc.handover.HandoverManager;
import com.sonyericsson.video.common.Utils;

import java.util.List;

/**
 * Controller class to handle video player logic and related logic.<br>
 * This holds a worker thread that receives requests to change the state of the video player.
 */
public final class VideoPlayerController implements AudioManager.OnAudioFocusChangeListener {

    private static final String LOG_TAG = "VideoPlayerController";

    /**
     * Callback to inform the listener that a certain action has been performed.
     */
    public interface MediaPlayerListenerAction {

        /**
         * Called to perform the action on the given listener.
         *
         * @param listener the mediaPlayerListener to perform the action on.
         */
        void performAction(MediaPlayerListener listener);
    }

    /**
     * Callback interface for VideoPlayerController.
     * If not otherwise specified, all callbacks will be called on the VideoPlayerController's
     * main thread.
     */
    public interface MediaPlayerListener {

        /**
         * Called when media player changed its state to PREPARED.
         *
         * @param videoData Object with required information about the video.
         * @param restart   indicates whether it's restarting or not
         */
        void onReadyToPlay(VideoData videoData, boolean restart);

        /**
         * Called when the MediaPlayer starts playing.
         */
        void onPlaybackStarted();

        /**
         * Called when the player is paused.
         */
        void onPlaybackPaused();

        /**
         * Called when the listener has requested VideoPlayerController to return the progress
         * position.
         *
         * @param progress The progress position.
         */
        void onProgressUpdated(int progress);

        /**
         * Called when MediaPlayer is starting to buffer.
         */
        void onBuffering();

        /**
         * Called to update status in buffering a media stream.
         *
         * @param percent The percentage of the content that
         *                has been buffered or played thus far
         *
         */
        void onBufferingUpdate(int percent);

        /**
         * Called when an error occurs in media player.
         *
         * @param what the type of error that has occurred.
         */
        void onPlayBackError(int what);

        /**
         * To indicate the layout of surface container of this video.
         *
         * @param width The width of the full video frame.
         * @param height The height of the full video frame.
         */
        void onVideoSizeChanged(int width, int height);

        /**
         * Called to indicate an info or a warning.
         *
         * @param what The type of info or warning.
         *
         */
        void onInfo(int what);

        /**
         * When video is about to load, during buffering or downloading.
         */
        void onLoadingVideo();

    }


    /**
     * Receives NFC handover activations and sends the current video to the handover service.
     */
    private final class NfcReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Runs on the main thread because no scheduler was given at registration, so it reads
            // mVideoData on the same thread that sets it.
            final String action = intent.getAction();
            if (action != null
                    && action.equals("com.sonyericsson.nfc.handover.action.HANDOVER_CONNECT_ACTIVATED")) {
                final Intent sendIntent = HandoverManager.getHandoverServiceIntent();
                if (sendIntent != null) {
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // mVideoData is set before this receiver is registered, and release()
                    // unregisters the receiver before clearing the field.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, mVideoData.getContentUri());
                    sendIntent.setType(mVideoData.getMimeType());
                    context.startService(sendIntent);
                }
            }
        }
    }

    /**
     * Runs on the main looper and passes each worker message to every listener in list order.
     * Codes 100 to 109 map to listener callbacks, and 110 means the worker has finished releasing.
     */
    private class MainThreadHandler extends Handler {

        public MainThreadHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            final int whatMessage = msg.what;
            for (final MediaPlayerListener mediaPlayerListener : mMediaPlayerListeners) {
                switch (whatMessage) {
                case 101: // ready to play
                    // Reads the keys "video_data" and "is_restarting". A message without a bundle
                    // reaches no listener.
                    final Bundle bundle = msg.getData();
                    if (bundle != null) {
                        mVideoData = bundle.getParcelable("video_data");
                        if (mVideoData == null) {
                            Log.w("SemcVideoPlayer", LOG_TAG + " "
                                    + "Failed to create VideoData object. "
                                    + "Will try to play video anyway.");
                            // Fallback so listeners still get a non-null VideoData, with zero
                            // duration and size, empty strings, a null Uri, and marked as
                            // external. In this case the NFC receiver is not registered.
                            mVideoData = new VideoData(0, 0, 0, false, false, 0, "", "", null, 0,
                                    true);
                        } else if (mRegisterHandOverReceiver && !mIsNfcRegistered) {
                            mHandoverReceiver = new NfcReceiver();
                            mContext.registerReceiver(mHandoverReceiver, new IntentFilter(
                                    "com.sonyericsson.nfc.handover.action.HANDOVER_CONNECT_ACTIVATED"),
                                    "com.sonyericsson.permission.HANDOVER_SERVICE", null);
                            mIsNfcRegistered = true;
                        }

                        final boolean isRestarting = bundle.getBoolean("is_restarting");
                        mediaPlayerListener.onReadyToPlay(mVideoData, isRestarting);
                    }
                    break;
                case 102: // playback started
                    mediaPlayerListener.onPlaybackStarted();
                    break;
                case 103: // playback paused
                    mediaPlayerListener.onPlaybackPaused();
                    break;
                case 105: { // buffering update
                    // arg1 is the buffered percentage.
                    mediaPlayerListener.onBufferingUpdate(msg.arg1);
                    break;
                }
                case 107: // progress update
                    mediaPlayerListener.onProgressUpdated(msg.arg1);
                    break;
                case 100: // playback error
                    mediaPlayerListener.onPlayBackError(msg.arg1);
                    break;
                case 109: // size changed
                    // arg1 is the width and arg2 the height.
                    mediaPlayerListener.onVideoSizeChanged(msg.arg1, msg.arg2);
                    break;
                case 106: // info
                    mediaPlayerListener.onInfo(msg.arg1);
                    break;
                case 104: // buffering
                    mediaPlayerListener.onBuffering();
                    break;
                case 108: // video loading
                    mediaPlayerListener.onLoadingVideo();
                    break;
                default:
                    break;
                }
            }

            // The worker thread has been released; stop it and clear the handlers.
            if (msg.what == 110) {
                // Quit first so the join below can finish. The wait is capped at 1500 ms, so the
                // main thread blocks for at most 1.5 s.
                mPlayerHandler.getLooper().quit();
                try {
                    mPlayerHandler.getLooper().getThread().join(1500);
                } catch (InterruptedException e) {
                    mPlayerHandler.getLooper().getThread().isInterrupted();
                }
                mPlayerHandler = null;
                // Drops any worker messages still queued behind the release notice.
                mMainThreadHandler.removeCallbacksAndMessages(null);
                mMainThreadHandler = null;
            }

            super.handleMessage(msg);
        }
    }

    private Context mContext;
    private MainThreadHandler mMainThreadHandler;
    private MediaPlayerHandler mPlayerHandler;
    private final List<MediaPlayerListener> mMediaPlayerListeners;
    private AudioPauseBroadcastReceiver mAudioPauseBroadcastReceiver;
    private VideoData mVideoData;
    private NfcReceiver mHandoverReceiver;
    private boolean mRegisterHandOverReceiver = false;
    private AudioManager mAudioManager;
    private boolean mPlayOnAudioFocus = false;
    private boolean mIsNfcRegistered = false;

    /**
     * Creates a VideoPlayerController for given Context, SurfaceHolder and
     * several other parameters. When created the VideoPlayerController already immediately starts
     * preparing the video to play. Listeners will notified when it is ready to play.
     *
     * @param context Context of this VideoPlayerController.
     * @param surfaceHolder SurfaceHolder which is waiting for the video.
     * @param listeners What listeners will added.
     * @param videoUri Uri of the video.
     * @param isOnlineContent If the video is an online content.
     * @param currentVideoConfig The config of this VideoPlayerController.
     */
    public VideoPlayerController(final Context context, final SurfaceHolder surfaceHolder,
            final List<MediaPlayerListener> listeners,
            final Uri videoUri, final boolean isOnlineContent, final VideoConfig currentVideoConfig) {
        // Every argument is required. A single null rejects construction before any thread or
        // receiver is created.
        if (context == null || surfaceHolder == null || listeners == null
                || videoUri == null || currentVideoConfig == null) {
            throw new IllegalArgumentException("No values can be null.");
        }

        mContext = context;
        mMainThreadHandler = new MainThreadHandler(mContext.getMainLooper());
        // The list is kept, not copied. release() clears the caller's list, and later changes to
        // that list change who is notified.
        mMediaPlayerListeners = listeners;

        // Player work runs on its own looper, so calls from the main thread return at once.
        HandlerThread handlerThread = new HandlerThread("PlayerHandler");
        handlerThread.start();
        mPlayerHandler = new MediaPlayerHandler(context, handlerThread.getLooper(),
                videoUri, surfaceHolder, mMainThreadHandler, currentVideoConfig,
                isOnlineContent);

        // Prepare
        mPlayerHandler.sendEmptyMessage(1);
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        forceAudioFocus();

        mAudioPauseBroadcastReceiver = new AudioPauseBroadcastReceiver();
        mContext.registerReceiver(mAudioPauseBroadcastReceiver, new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // The NFC handover receiver is registered when the ready to play message is received.
        mRegisterHandOverReceiver = Utils.isNfcAvailable() && !isOnlineContent;
    }

    /**
     * Instructs the handlerThread to play the media.<br>
     * Is sent as a Message to the worker thread, so the call to this returns immediately.
     *
     */
    public void play() {
        // Focus is requested before the play message is queued, so playback starts while focus is
        // held.
        forceAudioFocus();
        mPlayerHandler.sendEmptyMessage(2);
    }

    /**
     * Instructs the handlerThread to pause the media.<br>
     * Is sent as a Message to the worker thread, so the call to this returns immediately.
     *
     */
    public void pause() {
        mPlayerHandler.sendEmptyMessage(3);
        // Focus is given up on every pause, including pauses caused by permanent focus loss or
        // noisy audio.
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Triggers state transition to pause or to playing depending on current state.
     */
    public void togglePlayPause() {

        // State 3 is playing; states 4 and 2 can be resumed.
        if (mPlayerHandler.getCurrentState() == 3) {
            // Mirrors pause(). In any state other than 2, 3 or 4, the toggle does nothing.
            mPlayerHandler.sendEmptyMessage(3);
            mAudioManager.abandonAudioFocus(this);
        } else if (mPlayerHandler.getCurrentState() == 4
                || mPlayerHandler.getCurrentState() == 2) {
            forceAudioFocus();
            mPlayerHandler.sendEmptyMessage(2);
        }
    }

    private void forceAudioFocus() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Returns true if the state of the controller is in playing.
     *
     * @return <code>true</code> if playing <code>false</code> if not.
     */
    public boolean isPlaying() {
        return mPlayerHandler.getCurrentState() == 3;
    }

    /**
     * Seek to positionMSec in the attached MediaPlayer.<br>
     * Sends a Message to the worker thread.
     *
     * @param positionMSec Where to seek in mseconds.
     */
    public void seekTo(final int positionMSec) {
        // The position travels in arg1, and arg2 is unused.
        final Message msg =
                mPlayerHandler.obtainMessage(4, positionMSec, 0);
        mPlayerHandler.sendMessage(msg);
    }

    /**
     * Releases the VideoPlayerController.<br>
     * Worker thread stops immediately and main thread is notified in the end of the work
     * that controller is now cleared.
     */
    public void release() {
        // Receivers and focus are dropped first because mContext and mAudioManager are nulled
        // below. play(), pause() and the other calls must not follow release().
        mContext.unregisterReceiver(mAudioPauseBroadcastReceiver);
        mAudioPauseBroadcastReceiver = null;
        mAudioManager.abandonAudioFocus(this);
        mAudioManager = null;
        // The handover receiver exists only if a ready-to-play message arrived with parceled data,
        // so both flags are checked.
        if (mRegisterHandOverReceiver) {
            if (mIsNfcRegistered) {
                mContext.unregisterReceiver(mHandoverReceiver);
                mHandoverReceiver = null;
                mIsNfcRegistered = false;
            }
        }
        mVideoData = null;
        mContext = null;
        // Clearing the listeners here means the later release notice (110) triggers no listener
        // callbacks.
        mMediaPlayerListeners.clear();
        // Pending play, pause and seek requests are discarded, so release is the next message the
        // worker handles.
        mPlayerHandler.removeCallbacksAndMessages(null);
        // Release
        final Message msg = mPlayerHandler.obtainMessage(6);
        msg.sendToTarget();
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS:
            // Records whether playback was running, so regaining focus resumes only what the loss
            // paused. Ducking losses fall to the default case and are ignored.
            mPlayOnAudioFocus = isPlaying();
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Focus is kept so that the gain callback can resume playback.
                mPlayerHandler.sendEmptyMessage(3);
            } else {
                pause();
            }
            break;
        case AudioManager.AUDIOFOCUS_GAIN:
            if (mPlayOnAudioFocus) {
                play();
                mPlayOnAudioFocus = false;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Pauses when audio output is about to move to the speaker, for example when headphones are
     * unplugged.
     */
    private final class AudioPauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                VideoPlayerController.this.pause();
            }
        }
    }

}
