/*
 * Declares a listener-based media player API built on Android types. Data sources are set from a
 * path, from a path with an offset and length, or from a Context and Uri, and display, audio,
 * track and play-speed controls are exposed. Each listener callback receives the IMediaPlayer that
 * raised it, so one listener can serve several players. Bandwidth estimation and representation
 * selection are plugged in through types from an external media library.
 */
package com.sonyericsson.mediaproxy.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.velnenor.android.media.BandwidthEstimator;
import com.velnenor.android.media.RepresentationSelector;

import java.io.IOException;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer player, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer player, int width, int height);
    }

    /**
     * OnInfoListener and OnErrorListener are the only callbacks here that return a boolean; every
     * other callback returns void.
     */
    interface OnInfoListener {

        boolean onInfo(IMediaPlayer player, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int what, int extra);
    }

    interface OnSubtitleDataListener {
        void onSubtitleData(IMediaPlayer player, SubtitleData data);
    }

    interface OnAutoStartedListener {
        void onAutoStarted(IMediaPlayer player);
    }

    interface OnAutoPausedListener {
        void onAutoPaused(IMediaPlayer player);
    }

    void prepare() throws IOException, IllegalStateException;

    void prepareAsync() throws IOException, IllegalStateException;

    void setDataSource(String path) throws IOException;

    void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(String path, long offset, long length)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setVideoScalingMode(int mode) throws IllegalStateException, IllegalArgumentException;

    void setDisplay(SurfaceHolder sh);

    /**
     * Playback is started through play here, whereas IPlayer declares start instead.
     */
    void play() throws IllegalStateException;

    void setPlaySpeed(float playSpeed) throws IllegalStateException;

    void release();

    void reset();

    void stop() throws IllegalStateException;

    void setAudioStreamType(int streamType);

    /**
     * Uses the selector type from com.velnenor.android.media, so callers depend on that library.
     */
    void setRepresentationSelector(RepresentationSelector selector);

    void setBandwidthEstimator(BandwidthEstimator estimator);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * The setters are named setOnBufferingUpdatedListener and setOnSeekCompletedListener here,
     * unlike setOnBufferingUpdateListener and setOnSeekCompleteListener in IPlayer.
     */
    void setOnBufferingUpdatedListener(OnBufferingUpdateListener listener);

    boolean isPlaying();

    int getDuration();

    void seekTo(int msec) throws IllegalStateException;

    void setOnSeekCompletedListener(OnSeekCompleteListener listener);

    int getCurrentPosition();

    void pause() throws IllegalStateException;

    /**
     * Left and right channel volumes are passed separately as floats.
     */
    void setVolume(float l, float r) throws IllegalStateException;

    int getVideoWidth();

    int getVideoHeight();

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * Takes Android's own MediaPlayer.OnTimedTextListener rather than a listener type declared in
     * this interface.
     */
    void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener);

    void setOnInfoListener(OnInfoListener listener);

    /**
     * Returns Object, so callers must cast it to whatever type the implementation supplies.
     */
    Object getMetadata(boolean update_only, boolean apply_filter);

    void setOnErrorListener(OnErrorListener listener);

    int getAudioSessionId();

    void addTimedTextSource(String path, String mimeType);

    TrackInfo[] getTrackInfo() throws IllegalStateException;

    void deselectTrack(int index) throws IllegalStateException;

    void selectTrack(int index) throws IllegalStateException;

    void setOnSubtitleDataListener(OnSubtitleDataListener listener);
}
