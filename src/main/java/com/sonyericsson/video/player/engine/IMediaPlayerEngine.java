package com.sonyericsson.video.player.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IAbsMetrics;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.video.player.abs.Mpd;
import com.sonyericsson.video.player.engine.states.DataSource;
import com.sonyericsson.video.player.engine.states.SemcMetaData;

/**
 * Interface for MediaPlayer engine.
 */
public interface IMediaPlayerEngine {

    /**
     * Bundle key
     */
    public static final String KEY_BUNDLE_CONTENT_URI = "content_uri";

    /**
     * Bundle key
     */
    public static final String KEY_BUNDLE_ERROR_TITLE = "error_title";

    /**
     * Bundle key
     */
    public static final String KEY_BUNDLE_ERROR_MESSAGE = "error_message";

    /**
     * Bundle key
     */
    public static final String KEY_BUNDLE_DRM_RIGHTS_ERROR = "drm_rights";

    /**
     * Bundle key
     */
    public static final String KEY_BUNDLE_ABS_ERROR = "abs_error";

    /**
     * Sets wake mode.
     *
     * @param context Context
     * @param mode The wake mode.
     */
    void setWakeMode(Context context, int mode);

    /**
     * Sets whether the screen should stay on while playing.
     *
     * @param screenOn true if the screen should stay on, false otherwise
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Sets the SurfaceHolder.
     *
     * @param surfaceHolder The SurfaceHolder.
     */
    void setDisplay(SurfaceHolder surfaceHolder);

    /**
     * Sets the data source.
     *
     * @param dataSource A data source.
     */
    void setDataSource(DataSource dataSource);

    /**
     * Sets the audio session id.
     *
     * @param sessionId audio session id
     */
    void setAudioSessionId(int sessionId);

    /**
     * Prepares playback.
     */
    void prepare();

    /**
     * Prepares playback in async.
     */
    void prepareAsync();

    /**
     * Prepares playback in sync.
     *
     * @param audio SelectedTrack.
     * @param text SelectedTrack.
     * @param callback The callback object.
     */
    void prepare(SelectedTrack audio, SelectedTrack text, TrackSelectionCallback callback);

    /**
     * Prepares playback in async.
     *
     * @param audio SelectedTrack.
     * @param text SelectedTrack.
     * @param callback The callback object.
     */
    void prepareAsync(SelectedTrack audio, SelectedTrack text, TrackSelectionCallback callback);

    /**
     * Prepares and seeks.
     *
     * @param audio SelectedTrack.
     * @param text SelectedTrack.
     * @param position The position.
     * @param callback The callback object.
     */
    void prepareAndSeek(SelectedTrack audio, SelectedTrack text, int position,
            TrackSelectionCallback callback);

    /**
     * Requests the meta data from the engine.
     *
     * @return The meta data or null.
     */
    SemcMetaData getMetaData();

    /**
     * Stops the playback.
     */
    void stop();

    /**
     * Releases the engine.
     */
    void release();

    /**
     * Resets the engine.
     */
    void reset();

    /**
     * Starts the playback.
     */
    void play();

    /**
     * Pauses the playback.
     */
    void pause();

    /**
     * Seeks the playback to position.
     *
     * @param position The position to seek to.
     */
    void seekTo(int position);

    /**
     * Gets the current position.
     *
     * @return The current position.
     */
    int getCurrentPosition();

    /**
     * Gets the duration.
     *
     * @return The duration.
     */
    int getDuration();

    /**
     * Get the video width.
     *
     * @return The video width.
     */
    int getVideoWidth();

    /**
     * Get the video height.
     *
     * @return The video height.
     */
    int getVideoHeight();

    /**
     * Sets the refresh interval for number of milliseconds between each call to the onProgress
     * callback.
     *
     * @param msec The number of milliseconds between each onProgress callback.
     */
    void setProgressRefreshInterval(int msec);

    /**
     * Gets the refresh interval for number of milliseconds between each call to the onProgress
     * callback.
     *
     * @return The number of milliseconds between each onProgress callback.
     */
    int getProgressRefreshInterval();

    /**
     * Gets the current state.
     *
     * @return The current state.
     */
    int getCurrentState();

    /**
     * Adds a listener for update events.
     *
     * @param listener The listener to add.
     */
    void addListener(IMediaPlayerEngineListener listener);

    /**
     * Adds a listener for update events.
     *
     * @param listener The listener to add.
     * @param callback Should the callback be trigger immediately to get current state.
     */
    void addListener(IMediaPlayerEngineListener listener, boolean callback);

    /**
     * Removes a listener for update events.
     *
     * @param listener The listener to remove.
     */
    void removeListener(IMediaPlayerEngineListener listener);

    /**
     * Sets whether the engine finishes on completion.
     *
     * @param enable true to finish on completion.
     */
    void setFinishOnCompletion(boolean enable);

    /**
     * Sets a subtitle surface.
     *
     * @param surfaceHolder The surface.
     */
    void setSubtitleDisplay(SurfaceHolder surfaceHolder);

    /**
     * Sets the Audio stream type.
     *
     * @param streamtype The audio stream type.
     */
    void setAudioStreamType(int streamtype);

    /**
     * Sets the volume for the audio engine.
     *
     * @param mute true to mute, false to unmute.
     */
    void setMute(boolean mute);

    /**
     * Sets the error to the engine.
     *
     * @param code The type of error.
     * @param status The status of error.
     * @param detail The detailed information of error.
     */
    void setError(int code, int status, Bundle detail);

    /**
     * Starting a fastforward sequence.
     *
     * @param speed The speed.
     * @param enable true for fastforward mode, false for slowforward mode.
     * @param burst true to burst from current speed, false to change speed smoothly.
     */
    void fastforward(float speed, boolean enable, boolean burst);

    /**
     * Starting a rewind sequence.
     *
     * @param speed The speed.
     * @param enable true for rewind mode, false for slowback mode.
     * @param burst true to burst from current speed, false to change speed smoothly.
     */
    void rewind(float speed, boolean enable, boolean burst);

    /**
     * Starting any sequence of slow forward/back.
     */
    void startSeek();

    /**
     * Stopping a winding sequence.
     */
    void stopwinding();

    /**
     * Stopping any sequence of slow forward/back.
     */
    void stopSeek();

    /**
     * Attaches an auxiliary effect to the player.
     *
     * @param effectId The effect id
     */
    void attachAuxEffect(int effectId);

    /**
     * Sets the auxiliary send level.
     *
     * @param level Send level scalar.
     */
    void setAuxEffectSendLevel(float level);

    /**
     * Sets the video scaling mode.
     *
     * @param mode The scaling type.
     */
    void setVideoScalingMode(int mode);

    /**
     * Sends a flash command to request the engine to reload the source.
     *
     * @param positionMs The expected position to seek to after the reload.
     */
    void flash(int positionMs);

    /**
     * Checks a command is applicable
     *
     * @param method The {@link Method}.
     * @return True if supported else false.
     */
    boolean isMethodSupported(Method method);

    /**
     * Get current track info.
     *
     * @return Track info.
     */
    TrackInfo[] getTrackInfo();

    /**
     * Selects a track.
     *
     * @param index The track index.
     */
    void selectTrack(int index);

    /**
     * Disables a track.
     *
     * @param index The track index.
     */
    void deselectTrack(int index);

    /**
     * Gets the MPD for current content.
     *
     * @return The MPD.
     */
    Mpd getMpd();

    /**
     * Selects the representations.
     *
     * @param index The adaptation set index.
     * @param repIndex The representation indexes.
     */
    void selectRepresentations(int index, int[] repIndex);

    /**
     * Gets data about the current state.
     *
     * @return Data bundle.
     */
    Bundle getStateBundle();

    /**
     * Gets a IAbsMetrics object.
     *
     * @return IAbsMetrics object.
     */
    IAbsMetrics getAbsMetrics();

    /**
     * get Audio Session Id.
     *
     * @return audio session id.
     */
    int getAudioSessionId();
}
