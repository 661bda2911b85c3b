/*
 * Handles calls after playback has reached the end, through one lazily created shared instance.
 * play restarts at normal speed into PLAYING, stop goes to STOPPED, and seekTo repositions the
 * player without changing state. fastforward and rewind start the player at the requested speed
 * but always enter the paused winding states, whatever isPlayback says. An IllegalStateException
 * from these calls moves the engine to ERROR with the illegal-state code, while display and
 * scaling failures are only logged.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

/**
 * The playback completed state of the underlying media player service.
 */
public class PlaybackCompletedState extends State {

    /**
     * Single shared instance, created on the first createState call and returned afterwards.
     */
    private static PlaybackCompletedState mState = null;

    private PlaybackCompletedState() {
        // Intentionally left void.
    }

    public static final PlaybackCompletedState createState() {
        if (mState == null) {
            mState = new PlaybackCompletedState();
        }

        return mState;
    }

    @Override
    public void play(IEngineControl proxy) {
        try {
            // Normal speed is restored before start. Unlike PausedState, no buffering check is
            // made, so the next state is always PLAYING.
            proxy.getMediaPlayer().setPlaySpeed(1f);
            proxy.getMediaPlayer().start();
            proxy.createState(PLAYING);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void stop(IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().stop();
            proxy.createState(STOPPED);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration(IEngineControl proxy) {
        try {
            return proxy.getMediaPlayer().getDuration();
        } catch (IllegalStateException ex) {
            Logger.e("getDuration() receives illegal state exception", ex);
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
        // Reached only after the catch has moved the engine to ERROR; VALUE_UNSET is returned
        // instead of a duration.
        return VALUE_UNSET;
    }

    @Override
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            // Only the player position changes; the state stays PLAYBACK_COMPLETED unless the seek
            // throws.
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void selectTrack(IEngineControl proxy, int index) {
        // The index is passed through unchecked, and exceptions from the player reach the caller.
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
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // isPlayback is not read here. For example, speed 4.0 sets mute and speed, starts the
        // player, then enters PAUSEDFASTFORWARDING; a speed of 0 or below is only logged.
        if (speed > 0f) {
            try {
                proxy.getMediaPlayer().setMute(isMute);
                proxy.getMediaPlayer().setPlaySpeed(speed);
                proxy.getMediaPlayer().start();

                // Play video in fastforward mode by default.
                proxy.createState(PAUSEDFASTFORWARDING);
            } catch (IllegalStateException ex) {
                proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
            }
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // Mirrors fastforward: speed -4.0 starts the player rewinding and enters PAUSEDREWINDING
        // regardless of isPlayback; a zero or positive speed is only logged.
        if (speed < 0f) {
            try {
                proxy.getMediaPlayer().setMute(isMute);
                proxy.getMediaPlayer().setPlaySpeed(speed);
                proxy.getMediaPlayer().start();

                // Play video in rewind mode by default.
                proxy.createState(PAUSEDREWINDING);
            } catch (IllegalStateException ex) {
                proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
            }
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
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
        // Passed straight to the player with no exception handling.
        proxy.getMediaPlayer().setAudioStreamType(streamtype);
    }

    @Override
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            // A subtitle surface failure moves the engine to ERROR, while setDisplay below only
            // logs a released surface.
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public int getStateType() {
        return PLAYBACK_COMPLETED;
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException ex) {
            Logger.e("The surface has been released");
        }
    }

    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        try {
            // Both exceptions are only logged, and the state is kept.
            proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException ex) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException ex) {
            Logger.e("setVideoScalingMode() in unsupported state.");
        }
    }

    @Override
    public String getMpdFile(IEngineControl proxy) {
        // Null when the player has no DASH player.
        return proxy.getMediaPlayer().getDASHMediaPlayer() != null ? proxy.getMediaPlayer()
                .getDASHMediaPlayer().getMpdFile() : null;
    }

    @Override
    public void selectRepresentations(IEngineControl proxy, int track, int[] representations) {
        // Dropped without notice when there is no DASH player.
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer()
                    .selectRepresentations(track, representations);
        }
    }
}
