/*
 * Handles engine calls after a source has been set and before it is prepared, through one lazily
 * created shared instance. The synchronous prepare variants block on the media player and move to
 * PREPARED once it returns, optionally reporting the chosen audio and subtitle tracks through a
 * callback. The asynchronous variants move to PREPARING and leave completion to the supplied
 * listener. In every prepare variant an IllegalStateException leads to ERROR with the
 * illegal-state code and an IOException to ERROR with the I/O code, while display, scaling, mute
 * and size calls go straight to the media player.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.player.engine.TrackSelectionCallback;

import java.io.IOException;

public class InitializedState extends State {
    /**
     * Shared instance, created on the first createState call.
     */
    private static InitializedState mState = null;

    private InitializedState() {
        // Intentionally void
    }

    public static final InitializedState createState() {
        if (mState == null) {
            mState = new InitializedState();
        }

        return mState;
    }

    @Override
    public void prepare(IEngineControl proxy) {
        // PREPARED is set only after prepare returns; a throw skips it and goes to the matching
        // catch.
        try {
            proxy.getMediaPlayer().prepare();
            proxy.createState(PREPARED);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } catch (IOException ex) {
            proxy.createState(ERROR, 1, MediaCodes.StageFrightErrors.IO);
        }
    }

    @Override
    public void prepare(IEngineControl proxy, SelectedTrack audio, SelectedTrack subtitle,
            TrackSelectionCallback callback) {
        try {
            // The player returns the tracks it picked for the requested audio and subtitle. The
            // callback runs only when both it and that array are non-null, and it receives the
            // full track list read after preparation.
            SelectedTrack[] selectedTracks = proxy.getMediaPlayer().prepare(audio, subtitle);
            if (callback != null && selectedTracks != null) {
                callback.onTrackSelected(selectedTracks, proxy.getMediaPlayer().getTrackInfo());
            }
            proxy.createState(PREPARED);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } catch (IOException ex) {
            proxy.createState(ERROR, 1, MediaCodes.StageFrightErrors.IO);
        }
    }

    @Override
    public void prepareAndSeek(IEngineControl proxy, int playPosition, SelectedTrack audio,
            SelectedTrack subtitle, TrackSelectionCallback callback) {
        try {
            // Same as the track-aware prepare, except the player also seeks to playPosition as
            // part of preparing.
            SelectedTrack[] selectedTracks = proxy.getMediaPlayer().prepareAndSeek(audio, subtitle,
                    playPosition);
            if (callback != null && selectedTracks != null) {
                callback.onTrackSelected(selectedTracks, proxy.getMediaPlayer().getTrackInfo());
            }
            proxy.createState(PREPARED);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } catch (IOException ex) {
            proxy.createState(ERROR, 1, MediaCodes.StageFrightErrors.IO);
        }
    }

    @Override
    public void prepareAsync(IEngineControl proxy, IPlayer.OnPreparedListener listener) {
        try {
            // The state becomes PREPARING before the listener is set and before preparation
            // starts, so a later throw moves PREPARING on to ERROR.
            proxy.createState(PREPARING);
            // The listener is set before prepareAsync is called, so it is already registered by
            // the time preparation can finish.
            proxy.getMediaPlayer().setOnPreparedListener(listener);
            proxy.getMediaPlayer().prepareAsync();
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } catch (IOException ex) {
            proxy.createState(ERROR, 1, MediaCodes.StageFrightErrors.IO);
        }
    }
    
    @Override
    public void prepareAsync(IEngineControl proxy, SelectedTrack audio, SelectedTrack subtitle,
            IPlayer.OnPreparedListener listener) {
        try {
            proxy.createState(PREPARING);
            proxy.getMediaPlayer().setOnPreparedListener(listener);
            // Passes the requested audio and subtitle tracks to the player for use while it
            // prepares in the background.
            proxy.getMediaPlayer().prepareAsync(audio, subtitle);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } catch (IOException ex) {
            proxy.createState(ERROR, 1, MediaCodes.StageFrightErrors.IO);
        }
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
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

    @Override
    public int getStateType() {
        return INITIALIZED;
    }

    @Override
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        // Both exception types are only logged, so a bad mode or an unsupported player state
        // leaves the engine in INITIALIZED.
        try {
            proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException ex) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException ex) {
            Logger.e("setVideoScalingMode() in unsupported state.");
        }
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException ex) {
            Logger.e("The surface has been released");
        }
    }

}
