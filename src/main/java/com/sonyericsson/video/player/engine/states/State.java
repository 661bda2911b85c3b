package com.sonyericsson.video.player.engine.states;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.player.engine.TrackSelectionCallback;

/**
 * Represents a state that MediaPlayer can stay in.
 */
public abstract class State {

    /**
     * <code>IDLE</code> state.
     */
    public static final int IDLE = 0;

    /**
     * <code>INITIALIZED</code> state.
     */
    public static final int INITIALIZED = 1;

    /**
     * <code>PREPARED</code> state.
     */
    public static final int PREPARED = 2;

    /**
     * <code>PLAYING</code> state.
     */
    public static final int PLAYING = 3;

    /**
     * <code>PAUSED</code> state.
     */
    public static final int PAUSED = 4;

    /**
     * <code>PLAYBACK_COMPLETED</code> state.
     */
    public static final int PLAYBACK_COMPLETED = 5;

    /**
     * <code>STOPPED</code> state.
     */
    public static final int STOPPED = 6;

    /**
     * <code>ERROR</code> state.
     */
    public static final int ERROR = 7;

    /**
     * <code>RELEASED</code> state.
     */
    public static final int RELEASED = 8;

    /**
     * <code>BUFFERING</code> state.
     */
    public static final int BUFFERING = 9;

    /**
     * <code>FASTFORWARD_BUFFERING</code> state.
     */
    public static final int FASTFORWARD_BUFFERING = 10;

    /**
     * <code>REWIND_BUFFERING</code> state.
     */
    public static final int REWIND_BUFFERING = 11;

    /**
     * <code>FASTFORWARDING</code> state.
     */
    public static final int FASTFORWARDING = 12;

    /**
     * <code>REWINDING</code> state.
     */
    public static final int REWINDING = 13;

    /**
     * <code>PAUSEDFASTFORWARDING</code> state.
     */
    public static final int PAUSEDFASTFORWARDING = 14;

    /**
     * <code>PAUSEDREWINDING</code> state.
     */
    public static final int PAUSEDREWINDING = 15;

    /**
     * <code>PAUSEDSEEKING</code> state.
     */
    public static final int PAUSEDSEEKING = 16;

    /**
     * <code>PLAYINGSEEKING</code> state.
     */
    public static final int PLAYINGSEEKING = 17;

    /**
     * <code>RESETED</code> state.
     */
    public static final int RESETED = 18;

    /**
     * <code>INITIALIZATION_ERROR</code> state
     */
    public static final int INITIALIZATION_ERROR = 19;

    /**
     * <code>RESETED_PAUSED</code> state
     */
    public static final int RESETED_PAUSED = 20;

    /**
     * <code>RESETED_BUFFERING</code> state
     */
    public static final int RESETED_BUFFERING = 21;

    /**
     * <code>PREPARING</code> state
     */
    public static final int PREPARING = 22;

    /**
     * Value to hold by unset integers defined as illegal.
     */
    public static final int VALUE_UNSET = -9999;

    /**
     * Sets the surface holder used for video output.
     * @param proxy reference to the MediaPlayer wrapper
     * @param sh the surfaceHolder
     */
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
    }

    /**
     * Each operation below defaults to what a state does when the call is not valid there: void
     * operations do nothing and queries return VALUE_UNSET, an empty array or null. Subclasses
     * override only the calls their state accepts, so a call in the wrong state is dropped rather
     * than passed to the media player.
     */
    public void prepare(IEngineControl proxy) {
    }

    /**
     * Prepares with the given audio and subtitle choice. The callback may be null. This does
     * nothing unless a state overrides it.
     */
    public void prepare(IEngineControl proxy, SelectedTrack audio,
            SelectedTrack subtitle, TrackSelectionCallback audioSelectCallback) {
    }

    /**
     * Prepares and then starts from playPosition. This does nothing unless a state overrides it.
     */
    public void prepareAndSeek(IEngineControl proxy, int playPosition, SelectedTrack audio,
            SelectedTrack subtitle, TrackSelectionCallback audioSelectCallback) {
    }

    public void prepareAsync(IEngineControl proxy,
            IPlayer.OnPreparedListener onPreparedListener) {
    }

    public void prepareAsync(IEngineControl proxy, SelectedTrack audio, SelectedTrack subtitle,
            IPlayer.OnPreparedListener onPreparedListener) {
    }

    public void seekTo(IEngineControl proxy, int msec) {
    }

    public void play(IEngineControl proxy) {
    }

    public void stop(IEngineControl proxy) {
    }

    public void pause(IEngineControl proxy) {
    }

    public void startSeek(IEngineControl proxy) {
    }

    public void stopSeek(IEngineControl proxy) {
    }

    /**
     * Unlike most calls here, release acts in the base class, so any state that does not override
     * it can be released. The state becomes RELEASED only as the last step, after the player is
     * released and its listeners are cleared.
     */
    public void release(IEngineControl proxy) {
        proxy.getMediaPlayer().release();
        // Clear all references to the listeners.
        proxy.getMediaPlayer().setOnErrorListener(null);
        proxy.getMediaPlayer().setOnCompletionListener(null);
        proxy.getMediaPlayer().setOnBufferingUpdateListener(null);
        proxy.getMediaPlayer().setOnInfoListener(null);
        proxy.getMediaPlayer().setOnSeekCompleteListener(null);
        proxy.getMediaPlayer().setOnVideoSizeChangedListener(null);
        proxy.getMediaPlayer().setOnPreparedListener(null);
        proxy.getMediaPlayer().setOnAutoPausedListener(null);
        proxy.getMediaPlayer().setOnAutoStartedListener(null);
        // This comes after the listener calls because each of them reaches the player through
        // getMediaPlayer().
        proxy.releaseMediaPlayer();
        proxy.createState(RELEASED);
    }
/**
 * Resets the media player.
 *
 * @param proxy
 *            reference to the MediaPlayer
 */
    public void reset(IEngineControl proxy) {
            // Like release, reset is allowed by default in every state.
            proxy.getMediaPlayer().reset();
            // This is reached only if reset() returned normally. If reset() throws, the current
            // state stays.
            proxy.createState(RESETED);
        }
    /**
     * Returns one of the state constants above, from IDLE (0) to PREPARING (22).
     */
    public abstract int getStateType();

    public void setDataSource(IEngineControl proxy, DataSource dataSource) {
    }

    public void setAudioStreamType(IEngineControl proxy, int streamType) {
    }

    public void attachAuxEffect(IEngineControl proxy, int effectId) {
    }

    public int getCurrentPosition(IEngineControl proxy) {
        // VALUE_UNSET (-9999) means there is no position in this state. Callers must check for it
        // rather than treat it as a time.
        return VALUE_UNSET;
    }

    public int getDuration(IEngineControl proxy) {
        return VALUE_UNSET;
    }

    public void selectTrack(IEngineControl proxy, int audioIndex) {
    }

    public void deselectTrack(IEngineControl proxy, int audioIndex) {
    }

    public TrackInfo[] getTrackInfo(IEngineControl proxy) {
        // This is an empty array rather than null, so callers can iterate the result without a
        // null check.
        return TrackInfo.EMPTY_ARRAY;
    }

    public int getVideoHeight(IEngineControl proxy) {
        return VALUE_UNSET;
    }

    public int getVideoWidth(IEngineControl proxy) {
        return VALUE_UNSET;
    }

    public void setAudioSessionId(IEngineControl proxy, int sessionId) {
    }

    public void setVideoScalingMode(IEngineControl proxy, int mode) {
    }

    /**
     * Setting proxy to mute or not.
     *
     * @param proxy
     * @param isMute
     */
    public void setMute(IEngineControl proxy, boolean isMute) {
    }

    public SemcMetaData getMetaData(IEngineControl proxy) {
        // Returns null when metadata is not available in this state.
        return null;
    }

    public void fastforward(IEngineControl proxy, float factor, boolean needBuffering, boolean muteOnStart) {
    }

    public void rewind(IEngineControl proxy, float factor, boolean needBuffering, boolean muteOnStart) {
    }

    public void stopwinding(IEngineControl proxy) {
    }

    public int getAudioSessionId(IEngineControl proxy) {
        // Unlike most queries, this goes straight to the player in every state that does not
        // override it.
        return proxy.getMediaPlayer().getAudioSessionId();
    }

    public void setScreenOnWhilePlaying(IEngineControl proxy, boolean keepScreenOn) {
        // Like getAudioSessionId, this is forwarded to the player in every state by default.
        proxy.getMediaPlayer().setScreenOnWhilePlaying(keepScreenOn);
    }

    public void setWakeMode(IEngineControl proxy, Context context, int mode) {

    }

    public void setAuxEffectSendLevel(IEngineControl proxy, float level) {
    }

    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
    }

    public void startBuffering(IEngineControl proxy) {
    }

    public void stopBuffering(IEngineControl proxy) {
    }

    public Bundle getBundle() {
        // Returns null unless a state has extra data to pass on.
        return null;
    }

    /**
     * Get Mpd file used by the media player.
     *
     * @param proxy
     *            reference to the MediaPlayer
     * @return Mpd file used by the media player
     */
    public String getMpdFile(IEngineControl proxy) {
        return null;
    }

    /**
     * Select specified representations.
     *
     * @param proxy
     *            reference to the MediaPlayer
     * @param period
     *            Period for which representations are selected.
     * @param representations
     *            Array of representation indexes.
     */
    public void selectRepresentations(IEngineControl proxy, int period, int[] representations) {
    }

    /**
     * @param proxy
     * @param selectedTracks
     *            The tracks that got selected.
     * @param trackSelectionCallback
     *            The callback to notify of track selection. May be <code>null</code>.
     */
    public void onPrepared(IEngineControl proxy, SelectedTrack[] selectedTracks,
            TrackSelectionCallback trackSelectionCallback) {

    }

    /**
     * Start video rendering to surface from media player.
     *
     * @param proxy
     *            reference to the MediaPlayer
     */
    public void startVideoRendering(IEngineControl proxy) {
    }

}
