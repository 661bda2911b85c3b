/*
 * Declares the main player contract. Data sources include plain, setDataSourceDtcpIpOikake and
 * setDataSourceProgressiveDL variants, and preparation can pin video and audio tracks with
 * SelectedTrack values and return the tracks chosen. Callbacks cover preparation, completion,
 * buffering, seeking, video size, info, errors, subtitles and auto start or pause. Shared
 * constants give the normal play speed and info and error codes. Beyond playback, it exposes mute,
 * error details, ABS metrics, a subtitle surface, a DASH-specific view and a support check for
 * each Method.
 */
package com.sonyericsson.mediaproxy.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.common.Method;

import java.io.IOException;

public interface IPlayer {

    /**
     * Seek kinds: by byte, by time, or NONE for neither.
     */
    public enum DtcpSeekType {
        BYTE, TIME, NONE
    }

    public enum StreamType {
        Audio, Subtitle, Unknown
    }

    /**
     * A speed of 1.0f, the value to pass to setPlaySpeed for normal playback.
     */
    public static final float NORMAL_PLAY_SPEED = 1.0f;

    /**
     * These codes have the same values as the like-named constants of android.media.MediaPlayer,
     * so codes from that class can be compared with them directly.
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        /**
         * Unlike the IMediaPlayer callback, onPrepared here also receives a SelectedTrack array.
         */
        void onPrepared(IPlayer player, SelectedTrack[] selectedTracks);
    }

    public interface OnCompletionListener {
        void onCompletion(IPlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(IPlayer player, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer player, int width, int height);
    }

    /**
     * onInfo and onError are the only callbacks here that return a boolean.
     */
    interface OnInfoListener {

        boolean onInfo(IPlayer player, int what, int extra);
    }

    interface OnErrorListener {

        boolean onError(IPlayer player, int what, int extra);
    }

    public interface OnSubtitleDataListener {
        void onSubtitleData(IPlayer player, SubtitleData subtitleData);
    }

    interface OnAutoStartedListener {

        void onAutoStarted(IPlayer player);
    }

    public interface OnAutoPausedListener {

        void onAutoPaused(IPlayer player);
    }

    public void prepare() throws IOException, IllegalStateException;

    /**
     * The overloads that take video and audio SelectedTrack values return a SelectedTrack array
     * rather than void.
     */
    public SelectedTrack[] prepare(final SelectedTrack video, final SelectedTrack audio)
            throws IOException, IllegalStateException;

    /**
     * Takes a start position in milliseconds alongside the two track choices.
     */
    public SelectedTrack[] prepareAndSeek(final SelectedTrack video, final SelectedTrack audio,
            final int msec)
            throws IOException, IllegalStateException;

    public void prepareAsync() throws IOException, IllegalStateException;

    public void prepareAsync(final SelectedTrack video, final SelectedTrack audio)
            throws IOException, IllegalStateException;

    /**
     * The time offset is in microseconds, going by the Us suffix this package also uses for
     * subtitle times.
     */
    public void setDataSourceDtcpIpOikake(Context context, Uri uri, long timeOffsetUs)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    /**
     * Unlike the other data source setters, this one also declares UnsupportedOperationException.
     */
    public void setDataSourceProgressiveDL(Context context, Uri uri, long timeOffsetUs)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException, UnsupportedOperationException;

    public void setVideoScalingMode(int mode) throws IllegalStateException, IllegalArgumentException;

    public void setDisplay(SurfaceHolder sh);

    /**
     * Named start here, where IMediaPlayer declares play.
     */
    public void start();

    public void setPlaySpeed(float playSpeed) throws IllegalStateException;

    public void release();

    public void reset();

    public void stop() throws IllegalStateException;

    public void setAudioStreamType(int streamType);

    public void setScreenOnWhilePlaying(boolean screenOn);

    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    public void setOnPreparedListener(OnPreparedListener listener);

    public void setOnCompletionListener(OnCompletionListener listener);

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public boolean isPlaying();

    public int getDuration();

    public void seekTo(int msec) throws IllegalStateException;

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public int getCurrentPosition();

    public void pause() throws IllegalStateException;

    public int getVideoWidth();

    public int getVideoHeight();

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public void setOnInfoListener(OnInfoListener listener);

    public Object getMetadata(boolean update_only, boolean apply_filter);

    public void setOnErrorListener(OnErrorListener listener);

    public int getAudioSessionId();

    public TrackInfo[] getTrackInfo() throws IllegalStateException;

    public void deselectTrack(int index) throws IllegalStateException;

    public void selectTrack(int index) throws IllegalStateException;

    public void setMute(boolean isMute);

    public void setOnAutoStartedListener(OnAutoStartedListener listener);

    public void setOnAutoPausedListener(OnAutoPausedListener listener);

    public ErrorDetail getErrorDetail();

    public IAbsMetrics getAbsMetrics();

    public void setSubtitleSurfaceHolder(SurfaceHolder holder);

    public IDASHMediaPlayer getDASHMediaPlayer();

    /**
     * Reports for each Method whether this player supports it, so optional calls can be checked
     * first.
     */
    public boolean isMethodSupported(Method method);
}
