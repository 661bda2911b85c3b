/*
 * Forwards calls to an IVideoPlayerController that can be set, replaced or cleared at any time
 * through setVideoPlayerController, so callers can keep one object while the real controller comes
 * and goes. Each interface method except asBinder checks the held controller and calls through it.
 * When no controller is set, or the call throws RemoteException, the method logs a warning and
 * returns a fixed fallback instead of throwing: false, 0, 0f or null, and true for trick play. The
 * nested Params collects the three inputs named for creating a controller and reports when all of
 * them are present.
 */
package com.sonyericsson.video.player;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.SurfaceHolder;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.SurfaceHolderWrapper;
import com.sonyericsson.video.player.service.VideoPlayerControllerListener;

/**
 * Wrapper class of {@link IVideoPlayerController}.<br>
 * Calls are forwarded to the controller while one is set; otherwise they are ignored and a default value is
 * returned.
 */
public class VideoPlayerControllerWrapper implements IVideoPlayerController {

    /**
     * Parameters to create {@link IVideoPlayerController}.
     */
    public static class Params {

        /**
         * Each of the three fields starts null and stays null until its setter runs;
         * isReadyToCreate reads all three, so leaving any one unset keeps the object not ready.
         */
        private PlaylistSeed mPlaylistSeed;

        private IVideoPlayerService mPlayerService;

        private SurfaceHolder mSurfaceHolder;

        public void setPlaylistSeed(PlaylistSeed playlistSeed) {
            mPlaylistSeed = playlistSeed;
        }

        public void setPlayerServiceInterface(IVideoPlayerService playerService) {
            mPlayerService = playerService;
        }

        public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
            mSurfaceHolder = surfaceHolder;
        }

        public PlaylistSeed getPlaylistSeed() {
            return mPlaylistSeed;
        }

        public IVideoPlayerService getPlayerServiceInterface() {
            return mPlayerService;
        }

        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder;
        }

        /**
         * Returns true only when all three fields are non-null; the setters accept null, so
         * setting any field back to null makes this false again.
         */
        public boolean isReadyToCreate() {
            return (mPlaylistSeed != null && mPlayerService != null && mSurfaceHolder != null);
        }
    }

    /**
     * Scaling mode for fit to.
     *
     * @see #setVideoScalingMode(int)
     */
    public static final int SCALING_MODE_TO_FIT = 1;

    /**
     * Scaling mode for fit to with crop.
     *
     * @see #setVideoScalingMode(int)
     */
    public static final int SCALING_MODE_TO_FIT_WITH_CROP = 2;

    /**
     * Null until setVideoPlayerController is called, and null again if it is cleared; while null,
     * every forwarding method is a logged no-op that returns its fallback. The field is read and
     * written without locking.
     */
    private IVideoPlayerController mController;

    /**
     * Accepts null to detach. The wrapper keeps no listener list or other state of its own, so
     * nothing registered on the previous controller is moved to the new one or removed from the
     * old one.
     */
    public void setVideoPlayerController(IVideoPlayerController controller) {
        mController = controller;
    }

    @Override
    public boolean isPlayOnAudioFocus() {
        // The default doubles as the fallback: false is returned both when no controller is set
        // and when the remote call fails, so the caller cannot tell these cases from a real false.
        boolean playOnAudioFocus = false;
        if (mController != null) {
            try {
                playOnAudioFocus = mController.isPlayOnAudioFocus();
            } catch (RemoteException e) {
                // The exception is logged and swallowed, so the caller never sees the failure; the
                // method still reaches its return and yields the fallback.
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return playOnAudioFocus;
    }

    /**
     * Not forwarded: the wrapper is a plain local object with no binder of its own, so this
     * returns null whether or not a controller is set.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Fire-and-forget, like the other void methods: a missing controller or a failed remote call
     * only produces a log line, and the caller gets no signal that playback did not start.
     */
    @Override
    public void play() {
        if (mController != null) {
            try {
                mController.play();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void pause() {
        if (mController != null) {
            try {
                mController.pause();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public boolean isTrickPlaySupported() {
        // Unlike the other boolean queries, the fallback here is true, so with no controller or a
        // failed call, trick play is reported as supported.
        boolean isTrickPlaySupported = true;
        if (mController != null) {
            try {
                isTrickPlaySupported = mController.isTrickPlaySupported();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return isTrickPlaySupported;
    }

    /**
     * All three arguments go through unchanged; the wrapper does no range check on playSpeed and
     * adds no toast or controller update of its own.
     */
    @Override
    public void fastforward(float playSpeed, boolean showToast, boolean needControllerUpdate) {
        if (mController != null) {
            try {
                mController.fastforward(playSpeed, showToast, needControllerUpdate);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * Same forwarding as fastforward, with the arguments passed unchanged.
     */
    @Override
    public void rewind(float playSpeed, boolean showToast, boolean needControllerUpdate) {
        if (mController != null) {
            try {
                mController.rewind(playSpeed, showToast, needControllerUpdate);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void nextTrack() {
        if (mController != null) {
            try {
                mController.nextTrack();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void prevTrack() {
        if (mController != null) {
            try {
                mController.prevTrack();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The position and surface go through unchanged; there is no bounds check against the playlist
     * here, so an out-of-range position is left to the controller.
     */
    @Override
    public void setPlaylistPosition(int position, SurfaceHolderWrapper surfaceholder) {
        if (mController != null) {
            try {
                mController.setPlaylistPosition(position, surfaceholder);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void stopWinding() {
        if (mController != null) {
            try {
                mController.stopWinding();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void togglePlayPause() {
        if (mController != null) {
            try {
                mController.togglePlayPause();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The interval is passed through as given; zero or negative values are not filtered here.
     */
    @Override
    public void setProgressRefreshInterval(int millis) {
        if (mController != null) {
            try {
                mController.setProgressRefreshInterval(millis);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public boolean isPlaying() {
        // Falls back to false, so a missing controller or failed call reads as not playing.
        boolean isPlaying = false;
        if (mController != null) {
            try {
                isPlaying = mController.isPlaying();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return isPlaying;
    }

    @Override
    public boolean isBuffering() {
        // Falls back to false, so a missing controller or failed call reads as not buffering.
        boolean isBuffering = false;
        if (mController != null) {
            try {
                isBuffering = mController.isBuffering();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return isBuffering;
    }

    @Override
    public void startSeek() {
        if (mController != null) {
            try {
                mController.startSeek();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void stopSeek() {
        if (mController != null) {
            try {
                mController.stopSeek();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The target time goes through unchanged, with no clamping against getDuration; for example,
     * seekTo(-5) or a value past the end reaches the controller as is.
     */
    @Override
    public void seekTo(int mSec) {
        if (mController != null) {
            try {
                mController.seekTo(mSec);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void setSubtitleDisplay(SurfaceHolderWrapper surfaceholder) {
        if (mController != null) {
            try {
                mController.setSubtitleDisplay(surfaceholder);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void setClosedCaptionDisplay(SurfaceHolderWrapper surfaceholder) {
        if (mController != null) {
            try {
                mController.setClosedCaptionDisplay(surfaceholder);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * Both the stream type and the channel go through unchanged; the wrapper does not check them
     * against any stream metadata.
     */
    @Override
    public void selectStreamAndReset(int type, int channel) {
        if (mController != null) {
            try {
                mController.selectStreamAndReset(type, channel);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void requestStreamMetadata() {
        if (mController != null) {
            try {
                mController.requestStreamMetadata();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The listener is registered only on the controller held at this moment. Because the wrapper
     * keeps no copy, listeners are not carried over when setVideoPlayerController installs another
     * controller, and a call made while no controller is set registers nothing.
     */
    @Override
    public void addListener(VideoPlayerControllerListener listener) {
        if (mController != null) {
            try {
                mController.addListener(listener);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * Goes to whichever controller is held now; after a swap this reaches the new controller, not
     * the one the listener was added to.
     */
    @Override
    public void removeListener(VideoPlayerControllerListener listener) {
        if (mController != null) {
            try {
                mController.removeListener(listener);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public VideoMetadata getVideoMetadata() {
        // Null is the fallback for both a missing controller and a failed call, so callers must
        // handle a null result.
        VideoMetadata metadata = null;
        if (mController != null) {
            try {
                metadata = mController.getVideoMetadata();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return metadata;
    }

    @Override
    public void setVideoDisplay(SurfaceHolderWrapper surfaceholder) {
        if (mController != null) {
            try {
                mController.setVideoDisplay(surfaceholder);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void enableClosedCaption(boolean isEnable) {
        if (mController != null) {
            try {
                mController.enableClosedCaption(isEnable);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public int getDuration() {
        // Falls back to 0, which cannot be told apart from a real zero-length duration.
        int duration = 0;
        if (mController != null) {
            try {
                duration = mController.getDuration();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return duration;
    }

    @Override
    public boolean hasSubtitle() {
        // Falls back to false, so a missing controller or failed call reads as no subtitle.
        boolean hasSubtitle = false;
        if (mController != null) {
            try {
                hasSubtitle = mController.hasSubtitle();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return hasSubtitle;
    }

    @Override
    public boolean hasClosedCaption() {
        boolean hasClosedCaption = false;
        if (mController != null) {
            try {
                hasClosedCaption = mController.hasClosedCaption();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return hasClosedCaption;
    }

    @Override
    public int getAudioSessionId() {
        // Falls back to 0 when no controller is set or the call fails.
        int audioSessionId = 0;
        if (mController != null) {
            try {
                audioSessionId = mController.getAudioSessionId();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return audioSessionId;
    }

    @Override
    public void setMute(boolean mute) {
        if (mController != null) {
            try {
                mController.setMute(mute);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The value goes through unchanged; the wrapper does not check it against SCALING_MODE_TO_FIT
     * (1) or SCALING_MODE_TO_FIT_WITH_CROP (2), so other values reach the controller as well.
     */
    @Override
    public void setVideoScalingMode(int scaleMode) {
        if (mController != null) {
            try {
                mController.setVideoScalingMode(scaleMode);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public PlaylistSeed getPlaylistSeed() {
        // Null is returned both when no controller is set and when the remote call fails.
        PlaylistSeed playlistSeed = null;
        if (mController != null) {
            try {
                playlistSeed = mController.getPlaylistSeed();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return playlistSeed;
    }

    @Override
    public float getPlaySpeed() {
        // Falls back to 0f, not a normal 1x speed, when no controller is set or the call fails.
        float playSpeed = 0f;
        if (mController != null) {
            try {
                playSpeed = mController.getPlaySpeed();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return playSpeed;
    }

    /**
     * @return true if IVideoPlayerController is available
     */
    public boolean isVideoPlayerControllerAvailable() {
        // Only checks that a controller reference is held; it does not contact the controller, so
        // it stays true even if later calls on it fail with RemoteException.
        return (mController != null);
    }

    @Override
    public void requestVideoSize() {
        if (mController != null) {
            try {
                mController.requestVideoSize();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The interface method returns nothing, so this only forwards the request, and no position
     * value comes back through the wrapper.
     */
    @Override
    public void getCurrentPosition() {
        if (mController != null) {
            try {
                mController.getCurrentPosition();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The offset goes through unchanged; no clamping to the duration is done here.
     */
    @Override
    public void flashForward(int mSec) {
        if (mController != null) {
            try {
                mController.flashForward(mSec);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * Same as flashForward, with the offset passed unchanged.
     */
    @Override
    public void flashRewind(int mSec) {
        if (mController != null) {
            try {
                mController.flashRewind(mSec);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void nextChapter() {
        if (mController != null) {
            try {
                mController.nextChapter();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void prevChapter() {
        if (mController != null) {
            try {
                mController.prevChapter();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public VideoConfig getVideoConfig() {
        // Null is the fallback for both a missing controller and a failed call.
        VideoConfig config = null;
        if (mController != null) {
            try {
                config = mController.getVideoConfig();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return config;
    }

    @Override
    public void requestChannelInfo() {
        if (mController != null) {
            try {
                mController.requestChannelInfo();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void requestSwitchChannel(int position) {
        if (mController != null) {
            try {
                // The position goes through unchanged, with no check against any channel list.
                mController.requestSwitchChannel(position);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    @Override
    public void setSubtitleVisibility(boolean isShow) {
        if (mController != null) {
            try {
                mController.setSubtitleVisibility(isShow);
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
    }

    /**
     * The signature declares RemoteException, but every RemoteException from the controller is
     * caught below, so callers get null rather than the exception. Code that calls it through this
     * type must still handle the declared exception.
     */
    @Override
    public Intent getNowPlayingIntent() throws RemoteException {
        Intent intent = null;
        if (mController != null) {
            try {
                intent = mController.getNowPlayingIntent();
            } catch (RemoteException e) {
                Logger.w("Caught RemoteException!");
            }
        } else {
            Logger.w("Ignore since IVideoPlayerController sets null");
        }
        return intent;
    }

}
