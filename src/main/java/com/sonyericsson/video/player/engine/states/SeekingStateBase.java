/*
 * Shared behavior for seeking states. Further seekTo calls go straight to the player, play starts
 * it and moves to PLAYING, stop stops it and moves to STOPPED, and pause changes only the state to
 * PAUSED. Buffering starts cause no transition while seeking. PlayingSeekingState adds stopSeek
 * and its own state type.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

/**
 * SeekingStateBase
 */
public abstract class SeekingStateBase extends State {
    @Override
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            // The state is unchanged, so repeated seeks during a seek just move the position
            // again.
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void play(IEngineControl proxy) {
        try {
            // Goes to PLAYING without checking the buffering flag, unlike
            // PlayingSeekingState.stopSeek.
            proxy.getMediaPlayer().start();
            proxy.createState(PLAYING);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void stop(IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().stop();
            proxy.createState(STOPPED);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void pause(IEngineControl proxy) {
        // The player is not called, so it keeps whatever running or paused condition it had when
        // the seek began.
        proxy.createState(PAUSED);
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration(IEngineControl proxy) {
        // VALUE_UNSET is returned when the player throws, after ERROR has been set.
        int duration = VALUE_UNSET;
        try {
            duration = proxy.getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            Logger.e("getDuration() receives illegal state exception", e);
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }

        return duration;
    }

    /**
     * No transition happens here; PlayingSeekingState.stopSeek later checks isBufferingStarted to
     * choose BUFFERING.
     */
    @Override
    public void startBuffering(IEngineControl proxy) {
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            // A released surface is only logged.
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException e) {
            Logger.e("The surface has been released");
        }
    }

    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        try {
            // Both exception types are only logged; neither leads to ERROR.
            proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException e) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException e) {
            Logger.e("setVideoScalingMode() in unsupported state.");
        }
    }

    @Override
    public String getMpdFile(IEngineControl proxy) {
        // Returns null when the player has no DASH player.
        return proxy.getMediaPlayer().getDASHMediaPlayer() != null ? proxy.getMediaPlayer()
                .getDASHMediaPlayer().getMpdFile() : null;
    }

    @Override
    public void selectRepresentations(IEngineControl proxy, int track, int[] representations) {
        // The request is dropped when no DASH player is present.
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer().selectRepresentations(track, representations);
        }
    }
}
