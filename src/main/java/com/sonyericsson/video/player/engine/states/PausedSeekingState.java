package com.sonyericsson.video.player.engine.states;

/**
 * The paused seeking state of the underlying media player service.
 */
public class PausedSeekingState extends SeekingStateBase {

    private static PausedSeekingState mState = null;

    private PausedSeekingState() {
        // Intentionally left void.
    }

    public static final PausedSeekingState createState() {
        if (mState == null) {
            mState = new PausedSeekingState();
        }

        return mState;
    }

    /**
     * Ending a seek returns to state 4, the type PausedState reports, so the player stays paused
     * after seeking.
     */
    @Override
    public void stopSeek(IEngineControl proxy) {
        proxy.createState(PAUSED);
    }

    @Override
    public int getStateType() {
        return PAUSEDSEEKING;
    }
}
