/*
 * Handles engine calls while the player is stopped. A synchronous prepare moves it to PREPARED,
 * and most other calls pass straight to the media player returned by the proxy. One lazily created
 * instance is handed out by createState, so the state holds no per-player data and reads
 * everything through the proxy. Illegal-state and I/O failures become an ERROR state through
 * proxy.createState with a media error code, while display and scaling failures are only logged.
 * Calls not overridden here fall back to the no-op or VALUE_UNSET defaults of State.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.player.engine.TrackSelectionCallback;

import java.io.IOException;

/**
 * The StoppedState.
 */
public class StoppedState extends State {
    /**
     * Shared instance, created on the first call to createState and never cleared, so every caller
     * gets the same object.
     */
    private static StoppedState mState = null;

    /**
     * Private so that instances come only from createState.
     */
    private StoppedState() {

    }

    public final static StoppedState createState() {
        if (mState == null) {
            mState = new StoppedState();
        }
        return mState;
    }

    /**
     * Prepares with the requested audio and subtitle tracks, reports the tracks the player picked,
     * then moves to PREPARED. The callback is skipped when it is null or prepare returned no
     * selection, but the state still changes. If prepare or the callback throws, PREPARED is never
     * reached.
     */
    @Override
    public void prepare(IEngineControl proxy, SelectedTrack audio, SelectedTrack subtitle,
            TrackSelectionCallback trackSelectionCallback) {
        try {
            SelectedTrack[] selectedTracks = proxy.getMediaPlayer().prepare(audio,
                    subtitle);
            if (trackSelectionCallback != null && selectedTracks != null) {
                trackSelectionCallback.onTrackSelected(
                        selectedTracks, proxy.getMediaPlayer().getTrackInfo());
            }
            proxy.createState(PREPARED);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } catch (IOException e) {
            // An I/O failure during prepare reports the IO error code instead of the illegal-state
            // code.
            proxy.createState(ERROR, 1, MediaCodes.StageFrightErrors.IO);
        }
    }

    /**
     * Stopping again is a no-op, so the player is not asked to stop a second time.
     */
    @Override
    public void stop(IEngineControl proxy) {
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    /**
     * On IllegalStateException the state switches to ERROR and VALUE_UNSET (-9999) is returned, so
     * callers must check for that value before treating the result as a time.
     */
    @Override
    public int getDuration(IEngineControl proxy) {
        try {
            return proxy.getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            Logger.e("getDuration() receives illegal state exception", e);
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
        return VALUE_UNSET;
    }

    @Override
    public void selectTrack(IEngineControl proxy, int audioIndex) {
        proxy.getMediaPlayer().selectTrack(audioIndex);
    }

    @Override
    public void deselectTrack(IEngineControl proxy, int audioIndex) {
        proxy.getMediaPlayer().deselectTrack(audioIndex);
    }

    @Override
    public TrackInfo[] getTrackInfo(IEngineControl proxy) {
        return proxy.getMediaPlayer().getTrackInfo();
    }

    @Override
    public int getVideoHeight(IEngineControl proxy) {
        return proxy.getMediaPlayer().getVideoHeight();
    }

    @Override
    public int getVideoWidth(IEngineControl proxy) {
        return proxy.getMediaPlayer().getVideoWidth();
    }

    @Override
    public void setMute(IEngineControl proxy, boolean isMute) {
        proxy.getMediaPlayer().setMute(isMute);
    }

    @Override
    public void setAudioStreamType(IEngineControl proxy, int streamtype) {
        proxy.getMediaPlayer().setAudioStreamType(streamtype);
    }

    /**
     * A subtitle surface rejected with IllegalStateException moves the engine to ERROR, whereas
     * setDisplay below only logs its failure.
     */
    @Override
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public int getStateType() {
        return STOPPED;
    }

    /**
     * A bad surface is logged and the state stays STOPPED; unlike other failures here it does not
     * lead to ERROR.
     */
    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException e) {
            // The already released surface is passed to MediaPlayer.
            Logger.e("The surface has been released");
        }
    }

    /**
     * Both a rejected mode and an unsupported state are only logged, and the state is not changed.
     */
    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        try {
            proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException e) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException e) {
            Logger.e("setVideoScalingMode() in unsupported state.");
        }
    }

    /**
     * Returns null when the player exposes no DASH player; otherwise that player's Mpd file.
     */
    @Override
    public String getMpdFile(IEngineControl proxy) {
        return proxy.getMediaPlayer().getDASHMediaPlayer() != null ? proxy.getMediaPlayer()
                .getDASHMediaPlayer().getMpdFile() : null;
    }

    /**
     * Ignored without error when there is no DASH player.
     */
    @Override
    public void selectRepresentations(IEngineControl proxy, int period, int[] representations) {
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer()
                    .selectRepresentations(period, representations);
        }
    }
}
