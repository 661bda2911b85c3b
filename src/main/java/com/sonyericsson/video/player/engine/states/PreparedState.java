/*
 * Handles requests after the media is prepared but before playback starts. play starts the player
 * and ends in PLAYING, or in BUFFERING if buffering has already begun. pause and stop move to
 * PAUSED and STOPPED. Queries and track, mute, stream-type and display settings go straight to the
 * player. Player IllegalStateExceptions in seekTo, play, stop, getDuration and setSubtitleDisplay
 * become the ERROR state with the general illegal-state code.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

public class PreparedState extends State {

    /**
     * Lazily created shared instance returned by createState.
     */
    private static PreparedState mState = null;

    private PreparedState() {

    }

    /**
     * Get PreparedState instance
     * @return PreparedState instance
     */
    public static final PreparedState createState() {
        if (mState == null) {
            mState = new PreparedState();
        }
        return mState;
    }

    @Override
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            // Seeking here keeps the PREPARED state; there is no transition.
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void pause(IEngineControl proxy) {
        // The player gets a start/pause cycle only on Lollipop or later when it supports SetMute.
        // Otherwise pause changes only the engine state and leaves the player as prepared.
        if (DeviceProperty.isLollipopOrLater() && proxy.getMediaPlayer().isMethodSupported(Method.SetMute)) {
            // Start and pause again while muted, then restore the previous mute setting.
            boolean isMute = proxy.isMute();
            proxy.getMediaPlayer().setMute(true);
            proxy.getMediaPlayer().start();
            proxy.getMediaPlayer().pause();
            // The player is unmuted only when the proxy was unmuted. If the proxy was muted, the
            // forced mute already matches it.
            if (!isMute) {
                proxy.getMediaPlayer().setMute(false);
            }
        }
        // This runs on every path, including devices that skip the start/pause cycle.
        proxy.createState(PAUSED);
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

    @Override
    public void selectTrack(IEngineControl proxy, int index) {
        proxy.getMediaPlayer().selectTrack(index);
    }

    @Override
    public void deselectTrack(IEngineControl proxy, int index) {
        proxy.getMediaPlayer().deselectTrack(index);
    }

    @Override
    public void play(IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().start();
            if (proxy.isBufferingStarted()) {
                // Setting PLAYING first and then BUFFERING makes BUFFERING the final state when
                // buffering has already started.
                proxy.createState(PLAYING);
                proxy.createState(BUFFERING);
            } else {
                proxy.createState(PLAYING);
            }
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public SemcMetaData getMetaData(IEngineControl proxy) {
        return SemcMetadataRetriever.getMetaData(proxy);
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
    public int getCurrentPosition(IEngineControl proxy) {
        // A player exception here is not caught and reaches the caller.
        return proxy.getMediaPlayer().getCurrentPosition();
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
        return PREPARED;
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            // A released surface is only logged; the state is unchanged.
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
