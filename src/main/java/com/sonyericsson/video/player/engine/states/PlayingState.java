/*
 * Handles engine requests while media is playing. Each request goes to the player obtained from
 * the IEngineControl proxy, and the proxy is asked to switch states on transitions. Stop, pause,
 * seek start, buffering, fast-forward and rewind move to their matching states, while position,
 * duration, size and track queries pass straight through. Player IllegalStateExceptions in seekTo,
 * stop, pause, getDuration and setSubtitleDisplay become the ERROR state; display and scaling-mode
 * failures are only logged.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

/**
 * PlayingState
 */
public class PlayingState extends State {
    /**
     * Lazily created shared instance returned by createState.
     */
    private static PlayingState mState = null;

    private PlayingState() {
    }

    /**
     * Get PlayingState instance
     * @return PlayingState instance
     */
    public static final PlayingState createState() {
        if (mState == null) {
            mState = new PlayingState();
        }
        return mState;
    }

    @Override
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            // Seeking while playing keeps the PLAYING state; only the player position changes.
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    /**
     * The player is already playing, so a play request does nothing.
     */
    @Override
    public void play(IEngineControl proxy) {

    }

    @Override
    public void stop(IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().stop();
            // The state changes only after the player's stop returns; if stop throws, ERROR is set
            // instead of STOPPED.
            proxy.createState(STOPPED);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void pause(IEngineControl proxy) {
        try {
            // The retriever falls back to seek and pause both available when the player gives no
            // metadata, so the reset branch is taken only when metadata reports pause as
            // unavailable.
            SemcMetaData metadata = getMetaData(proxy);
            if (metadata.isPauseAvailable()) {
                proxy.getMediaPlayer().pause();
                proxy.createState(PAUSED);
            } else {
                // Without pause support the player is reset. The RESETED_PAUSED state's play then
                // reloads the last data source instead of continuing this player.
                proxy.getMediaPlayer().reset();
                proxy.createState(RESETED_PAUSED);
            }
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        // Unlike getDuration, a player exception here is not caught and reaches the caller.
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration(IEngineControl proxy) {
        // If the player throws, VALUE_UNSET is returned, and the state has already been switched
        // to ERROR by then.
        int duration = VALUE_UNSET;
        try {
            duration = proxy.getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            Logger.e("getDuration() receives illegal state exception", e);
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
        return duration;
    }

    @Override
    public void selectTrack(IEngineControl proxy, int index) {
        proxy.getMediaPlayer().selectTrack(index);
    }

    @Override
    public void deselectTrack(IEngineControl proxy, int index) {
        proxy.getMediaPlayer().deselectTrack(index);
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
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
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
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // Only positive speeds are accepted. For example, 2.0 applies isMute, sets speed 2.0 and
        // enters FASTFORWARDING, while 0 or -2.0 is only logged and leaves the player untouched.
        if (speed > 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(FASTFORWARDING);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // This mirrors fastforward with negative speeds, so -2.0 enters REWINDING; a speed of 0 is
        // rejected by both methods.
        if (speed < 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(REWINDING);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public void startSeek(IEngineControl proxy) {
        // This pause pairs with PlayingSeekingState.stopSeek, which restarts the player under the
        // same flag.
        if (proxy.isPauseBeforeSeek()) {
            proxy.getMediaPlayer().pause();
        }
        proxy.createState(PLAYINGSEEKING);
    }

    @Override
    public void startBuffering(IEngineControl proxy) {
        // Only the engine state changes; the player is not called.
        proxy.createState(BUFFERING);
    }

    @Override
    public SemcMetaData getMetaData(IEngineControl proxy) {
        return SemcMetadataRetriever.getMetaData(proxy);
    }

    @Override
    public int getStateType() {
        return PLAYING;
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        // A released surface shows up as IllegalArgumentException, which is logged and ignored so
        // the state is kept.
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException e) {
            Logger.e("The surface has been released");
        }
    }

    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        // Both a bad mode and a wrong player state are only logged; unlike other calls, an
        // IllegalStateException here does not lead to ERROR.
        try {
            proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException e) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException e) {
            Logger.e("setVideoScalingMode() in unsupported state.");
        }
    }

    @Override
    public String getMpdFile(IEngineControl proxy) {
        // Returns null when the player has no DASH player; otherwise getDASHMediaPlayer is called
        // a second time to read the MPD file.
        return proxy.getMediaPlayer().getDASHMediaPlayer() != null ? proxy.getMediaPlayer()
                .getDASHMediaPlayer().getMpdFile() : null;
    }

    @Override
    public void selectRepresentations(IEngineControl proxy, int track, int[] representations) {
        // The request is silently dropped when no DASH player is present.
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer().selectRepresentations(track, representations);
        }
    }
}
