package com.sonyericsson.video.player.engine.states;

/**
 * The state that represents media player is error state.
 */
public class InitializationErrorState extends State {

    private static InitializationErrorState mState = null;

    /**
     * To make class instance.
     */
    protected InitializationErrorState() {
        // Intentionally not used
    }

    /**
     * This method to make state instance.
     * @return Returns instance of InitializationErrorState class.
     */
    public static InitializationErrorState createState() {
        if (mState == null) {
            mState = new InitializationErrorState();
        }
        return mState;
    }

    /**
     * release, reset and setScreenOnWhilePlaying are deliberately ignored, so none of them leave
     * this state.
     */
    @Override
    public void release(IEngineControl proxy) {
        // To do nothing
    }

    @Override
    public void reset(IEngineControl proxy) {
        // To do nothing
    }

    @Override
    public void setScreenOnWhilePlaying(IEngineControl proxy, boolean screenOn) {
        // To do nothing
    }

    @Override
    public int getStateType() {
        return INITIALIZATION_ERROR;
    }

    @Override
    public int getAudioSessionId(IEngineControl proxy) {
        // The player is not queried. -9999 is the same value other states return when the duration
        // cannot be read.
        return VALUE_UNSET;
    }
}
