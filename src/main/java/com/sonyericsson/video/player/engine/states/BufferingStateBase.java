/*
 * Supplies the behaviour shared by the buffering states. Most calls pass straight to the proxy's
 * player, while calls that can fail with IllegalStateException turn that failure into a request
 * for ERROR with codes 1 and ILLEGAL_STATE instead of throwing. stopBuffering returns to PLAYING,
 * pause chooses between pausing and resetting based on content metadata, and startSeek may pause
 * first before entering PLAYINGSEEKING.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

public abstract class BufferingStateBase extends State {

    @Override
    public int getVideoHeight(final IEngineControl proxy) {
        return proxy.getMediaPlayer().getVideoHeight();
    }

    @Override
    public int getVideoWidth(final IEngineControl proxy) {
        return proxy.getMediaPlayer().getVideoWidth();
    }

    @Override
    public void setAudioStreamType(final IEngineControl proxy,
            final int streamtype) {
        proxy.getMediaPlayer().setAudioStreamType(streamtype);
    }

    @Override
    public void setMute(final IEngineControl proxy, final boolean isMute) {
        proxy.getMediaPlayer().setMute(isMute);
    }

    @Override
    public int getCurrentPosition(final IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration(final IEngineControl proxy) {
        int duration;
        // On IllegalStateException the error state is requested and VALUE_UNSET is returned, so
        // callers must check for it rather than trust the value as a duration.
        try {
            duration = proxy.getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            Logger.e("getDuration() receives illegal state exception", e);
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
            duration = VALUE_UNSET;
        }
        return duration;
    }

    @Override
    public TrackInfo[] getTrackInfo(final IEngineControl proxy) {
        return proxy.getMediaPlayer().getTrackInfo();
    }

    @Override
    public void seekTo(final IEngineControl proxy, final int msec) {
        try {
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void stop(final IEngineControl proxy) {
        try {
            proxy.getMediaPlayer().stop();
            // STOPPED is requested only if stop() returns normally; a thrown IllegalStateException
            // leads to ERROR instead.
            proxy.createState(STOPPED);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    /**
     * Pauses if the content allows it, otherwise resets the player.
     */
    @Override
    public void pause(final IEngineControl proxy) {
        try {
            SemcMetaData metaData = getMetaData(proxy);
            // Before pausing, mute goes back to the proxy's setting and speed to 1, so a paused
            // player does not keep a winding speed or the mute chosen for winding.
            if (metaData.isPauseAvailable()) {
                proxy.getMediaPlayer().setMute(proxy.isMute());
                proxy.getMediaPlayer().setPlaySpeed(1f);
                proxy.getMediaPlayer().pause();
                proxy.createState(PAUSED);
            } else {
                // Content whose metadata forbids pausing is reset instead and marked
                // RESETED_PAUSED rather than PAUSED.
                proxy.getMediaPlayer().reset();
                proxy.createState(RESETED_PAUSED);
            }
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void startSeek(final IEngineControl proxy) {
        // The optional pause can already request PAUSED, RESETED_PAUSED or ERROR; PLAYINGSEEKING
        // is still requested afterwards in every case.
        if (proxy.isPauseBeforeSeek()) {
            pause(proxy);
        }
        proxy.createState(PLAYINGSEEKING);
    }

    @Override
    public void setSubtitleDisplay(final IEngineControl proxy,
            final SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException e) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public SemcMetaData getMetaData(final IEngineControl proxy) {
        return SemcMetadataRetriever.getMetaData(proxy);
    }

    @Override
    public void stopBuffering(final IEngineControl proxy) {
        // The base behaviour resumes normal playback; FastForwardBufferingState overrides this to
        // resume fast-forwarding.
        proxy.createState(PLAYING);
    }

    @Override
    public void setDisplay(final IEngineControl proxy, final SurfaceHolder sh) {
        // Only IllegalArgumentException is caught here, logged as a released surface; unlike the
        // other player calls, no error state is requested.
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException e) {
            Logger.e("The surface has been released");
        }
    }

    @Override
    public void setVideoScalingMode(final IEngineControl proxy, final int mode) {
        // Both failures are only logged, and the state is left unchanged.
        try {
        proxy.getMediaPlayer().setVideoScalingMode(mode);
        } catch (IllegalArgumentException e) {
            Logger.e("setVideoScalingMode() parameter would be wrong. mode = " + mode);
        } catch (IllegalStateException e) {
            Logger.e("setVideoScalingMode() in unsupported state.");
        }
    }

}
