package com.sonyericsson.video.player.engine;

/**
 * Interface for MediaPlayerEngine events.
 */
public interface IMediaPlayerEngineListener {

    /**
     * Updates the position.
     *
     * @param position The position.
     */
    void onPositionChanged(int position);

    /**
     * Updates the state of the engine.
     *
     * @param state The state.
     */
    void onStateChanged(int state);

    /**
     * Indicate to the client that an error has occured.
     *
     * @param code the type of error.
     * @param status the status of error.
     */
    void onError(int code, int status);

    /**
     * Indicate to the client that an additonal info has occured.
     *
     * @param code the type of additional info.
     * @param status the status of additional info.
     */
    void onInfo(int code, int status);

    /**
     * Updates the current playable range.
     *
     * @param range The time of playable range.
     */
    void onPlayableRangeUpdated(int range);

    /**
     * Calls when VideoSize is changed.
     *
     * @param width Width.
     * @param height Height.
     */
    void onVideoSizeChanged(int width, int height);

    /**
     * Update the current duration.
     *
     * @param duration Duration.
     */
    void onDurationChanged(int duration);
}
