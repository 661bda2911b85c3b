/*
 * Shared behaviour for the fast forward and rewind states, whose player speed and mute may differ
 * from normal playback. Leaving winding through play, pause or stop first sets the player's mute
 * back to the value kept by the proxy; play and pause also reset speed to 1.0, and then the proxy
 * switches to PLAYING, PAUSED or STOPPED. Subclasses supply getStateType. IllegalStateException
 * from seekTo, stop, pause, getDuration or setSubtitleDisplay turns into an ERROR state with the
 * general illegal-state code.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

/**
 * Base class for the winding (fast forward and rewind) states.
 */
public abstract class WindingStateBase extends State {

    /**
     * Seeks without leaving the current winding state; only a failure moves to ERROR.
     */
    @Override
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    /**
     * Restores the proxy's mute setting and normal speed before switching to PLAYING. Nothing is
     * caught here, so a player exception reaches the caller and the state is not changed.
     */
    @Override
    public void play(IEngineControl proxy) {
            proxy.getMediaPlayer().setMute(proxy.isMute());
            proxy.getMediaPlayer().setPlaySpeed(1.0f);
            proxy.createState(PLAYING);
    }

    /**
     * Stop does not reset the play speed. Mute is set from the proxy first, and STOPPED is entered
     * only if the player's stop succeeds.
     */
    @Override
    public void stop(IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().setMute(proxy.isMute());
            proxy.getMediaPlayer().stop();
            proxy.createState(STOPPED);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    /**
     * Speed returns to 1.0 before pausing, mute is restored after it, and PAUSED is entered only
     * if none of these steps throw.
     */
    @Override
    public void pause(IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().setPlaySpeed(1.0f);
            proxy.getMediaPlayer().pause();
            proxy.getMediaPlayer().setMute(proxy.isMute());
            proxy.createState(PAUSED);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public TrackInfo[] getTrackInfo(IEngineControl proxy) {
        return proxy.getMediaPlayer().getTrackInfo();
    }

    /**
     * On IllegalStateException moves to ERROR and returns VALUE_UNSET (-9999) instead of a
     * duration.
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
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    /**
     * Entering buffering restores the proxy's mute setting but leaves the play speed as it is.
     */
    @Override
    public void startBuffering(IEngineControl proxy) {
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.createState(BUFFERING);
    }

    /**
     * A released surface is logged and ignored; the winding state is kept.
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
     * A rejected mode and an unsupported state are both only logged.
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
     * Returns null when the player exposes no DASH player.
     */
    @Override
    public String getMpdFile(IEngineControl proxy) {
        return proxy.getMediaPlayer().getDASHMediaPlayer() != null ? proxy.getMediaPlayer()
                .getDASHMediaPlayer().getMpdFile() : null;
    }

    /**
     * Does nothing without a DASH player.
     */
    @Override
    public void selectRepresentations(IEngineControl proxy, int period, int[] representations) {
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer()
                    .selectRepresentations(period, representations);
        }
    }
}
