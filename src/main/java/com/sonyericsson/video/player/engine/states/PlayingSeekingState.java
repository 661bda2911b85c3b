/*
 * Seeking state entered from playback. It inherits seek, play, stop and pause handling from
 * SeekingStateBase and adds how a seek ends. When the player was paused before the seek, stopSeek
 * restarts it, then moves to BUFFERING if buffering began meanwhile, or to PLAYING otherwise.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.MediaCodes;

/**
 * PlayingSeekingState.
 */
public class PlayingSeekingState extends SeekingStateBase {
    /**
     * Lazily created shared instance; every createState call after the first returns this same
     * object.
     */
    private static PlayingSeekingState mState = null;

    private PlayingSeekingState() {
    }

    /**
     * Get PlayingSeekingState instance
     * @return PlayingSeekingState instance
     */
    public static final PlayingSeekingState createState() {
        if (mState == null) {
            mState = new PlayingSeekingState();
        }
        return mState;
    }

    @Override
    public void stopSeek(IEngineControl proxy) {
        try {
            // This mirrors PlayingState.startSeek, which pauses the player only under the same
            // flag, so playback is restarted only in that case.
            if (proxy.isPauseBeforeSeek()) {
                proxy.getMediaPlayer().start();
            }
            if (proxy.isBufferingStarted()) {
                proxy.createState(BUFFERING);
            } else {
                proxy.createState(PLAYING);
            }
        } catch (IllegalStateException e) {
            // A player IllegalStateException switches to ERROR with the general illegal-state code
            // instead of reaching the caller.
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public int getStateType() {
        return PLAYINGSEEKING;
    }
}
