/*
 * Marker state whose only override reports RESETED_BUFFERING; every request is handled by State's
 * defaults.
 */
package com.sonyericsson.video.player.engine.states;

/**
 * ResetedBufferingState
 */
public class ResetedBufferingState extends State {
    /**
     * Lazily created shared instance returned by createState.
     */
    private static ResetedBufferingState mState = null;

    private ResetedBufferingState() {
    }

    /**
     * Get ResetedBufferingState instance
     * @return ResetedBufferingState instance
     */
    public static final ResetedBufferingState createState() {
        if (mState == null) {
            mState = new ResetedBufferingState();
        }
        return mState;
    }

    @Override
    public int getStateType() {
        return RESETED_BUFFERING;
    }
}
