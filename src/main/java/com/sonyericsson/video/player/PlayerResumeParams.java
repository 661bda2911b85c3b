/*
 * Mutable holder for playback state that is restored on resume. It keeps duration, play position,
 * download percentage and a buffering flag, plus a flag saying whether the play position needs
 * updating. The int fields use -1 to mean unknown.
 */
package com.sonyericsson.video.player;

public class PlayerResumeParams {

    private int mDuration = -1;
    private int mPlayPosition = -1;
    private int mDownloadPercent = -1;
    private boolean mIsBuffering;
    private boolean mIsNeedToPlayPositionUpdate;

    PlayerResumeParams() {
    }

    void setDuration(final int duration) {
        mDuration = duration;
    }

    int getDuration() {
        return mDuration;
    }

    void setPlayPosition(final int playPosition) {
        mPlayPosition = playPosition;
    }

    int getPlayPosition() {
        return mPlayPosition;
    }

    void setIsNeedToPlayPositionUpdate(final boolean isNeed) {
        mIsNeedToPlayPositionUpdate = isNeed;
    }

    boolean isNeedToPlayPositionUpdate() {
        return mIsNeedToPlayPositionUpdate;
    }

    void setDownloadPercent(final int downloadPercent) {
        mDownloadPercent = downloadPercent;
    }

    int getDownloadPercent() {
        return mDownloadPercent;
    }

    void setIsBuffering(final boolean isBuffering) {
        mIsBuffering = isBuffering;
    }

    boolean isBuffering() {
        return mIsBuffering;
    }

    /**
     * Resets the three int fields to -1 and clears buffering. The play-position-update flag is
     * left untouched.
     */
    void clearAll() {
        mDuration = -1;
        mPlayPosition = -1;
        mDownloadPercent = -1;
        mIsBuffering = false;
    }
}
