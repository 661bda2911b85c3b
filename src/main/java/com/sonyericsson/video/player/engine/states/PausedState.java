/*
 * Handles calls while playback is paused, through one lazily created shared instance. play resumes
 * at normal speed into PLAYING or BUFFERING, stop goes to STOPPED and startSeek to PAUSEDSEEKING.
 * fastforward and rewind start the player at the given speed and enter a winding state chosen by
 * isPlayback. An IllegalStateException from play, stop, seek, duration, winding or the subtitle
 * surface moves the engine to ERROR with the illegal-state code, while track, size, mute and DASH
 * calls go straight to the media player.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

/**
 * The paused state of the underlying media player service.
 */
public class PausedState extends State {

    private static PausedState mState = null;

    private PausedState() {
        // Intentionally left void.
    }

    public static final PausedState createState() {
        if (mState == null) {
            mState = new PausedState();
        }

        return mState;
    }

    /**
     * The engine is already paused, so buffering and pause requests are deliberately ignored.
     */
    @Override
    public void startBuffering(IEngineControl proxy) {
        // Intentionally not used.
    }

    @Override
    public void pause(IEngineControl proxy) {
        // Intentionally not used.
    }

    @Override
    public void play(IEngineControl proxy) {
        try {
            // Speed is reset to 1 first so that playback resumes at the normal rate, whatever
            // speed was last set on the player.
            proxy.getMediaPlayer().setPlaySpeed(1f);
            proxy.getMediaPlayer().start();

            // If the proxy reports that buffering has already started, the engine goes to
            // BUFFERING instead of PLAYING.
            if (proxy.isBufferingStarted()) {
                proxy.createState(BUFFERING);
            } else {
                proxy.createState(PLAYING);
            }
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
        // Reached only after an IllegalStateException, by which point the engine has moved to
        // ERROR; VALUE_UNSET is returned instead of a duration.
        return VALUE_UNSET;
    }

    @Override
    public void startSeek(IEngineControl proxy) {
        // Only changes state; no player call is made here.
        proxy.createState(PAUSEDSEEKING);
    }

    @Override
    public void selectTrack(IEngineControl proxy, int index) {
        // Track indices are passed through unchecked, and any exception from the player reaches
        // the caller.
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
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            // A failed seek moves the engine to ERROR; otherwise it stays PAUSED, unlike
            // startSeek, which enters PAUSEDSEEKING.
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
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
        proxy.getMediaPlayer().setAudioStreamType(streamtype);
    }

    @Override
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // Mute, speed and start are applied in that order, then isPlayback picks the state. For
        // example, speed 2.0 with isPlayback false gives PAUSEDFASTFORWARDING, and with true gives
        // FASTFORWARDING. A speed of 0 or below is only logged, and the engine stays PAUSED.
        if (speed > 0f) {
            try {
                proxy.getMediaPlayer().setMute(isMute);
                proxy.getMediaPlayer().setPlaySpeed(speed);
                proxy.getMediaPlayer().start();
                if (isPlayback) {
                    proxy.createState(FASTFORWARDING);
                } else {
                    proxy.createState(PAUSEDFASTFORWARDING);
                }
            } catch (IllegalStateException ex) {
                proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
            }
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // Same as fastforward with the sign flipped: speed -2.0 with isPlayback true gives
        // REWINDING, and any speed of 0 or above is only logged.
        if (speed < 0f) {
            try {
                proxy.getMediaPlayer().setMute(isMute);
                proxy.getMediaPlayer().setPlaySpeed(speed);
                proxy.getMediaPlayer().start();
                if (isPlayback) {
                    proxy.createState(REWINDING);
                } else {
                    proxy.createState(PAUSEDREWINDING);
                }
            } catch (IllegalStateException ex) {
                proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
            }
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public int getStateType() {
        return PAUSED;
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
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            // A released surface is only logged, while a subtitle surface failure above moves the
            // engine to ERROR.
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException ex) {
            Logger.e("The surface has been released");
        }
    }

    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        // Both exceptions are only logged, and the state stays PAUSED.
        try {
            proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException ex) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException ex) {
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
        // Without a DASH player the request is dropped without notice.
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer()
                    .selectRepresentations(track, representations);
        }
    }
}
