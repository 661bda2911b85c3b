/*
 * Tracks whether the player screen shows the player, the detail view or nothing, and how far back
 * navigation can step. User changes count toward a back stack capped at one step, while rotation
 * changes do not count.
 */
package com.sonyericsson.video.player;

class PlayerShowState {
    /**
     * With this cap, any number of user changes still allows only one back step.
     */
    private static final int MAX_BACK_STACK = 1;
    private ShowState mCurrentState = ShowState.PLYAER;
    private int mChangeStateCount;
    private static final boolean mNotSwitchToFullAutomatically = true;
    PlayerShowState(final boolean showDetail) {
        if (showDetail) {
            mCurrentState = ShowState.DETAIL;
        }
    }

    ShowState getCurrentShowState() {
        return mCurrentState;
    }

    /**
     * Setting the current state again is not counted. For example, PLYAER to DETAIL to PLYAER
     * leaves the count at 1.
     */
    void changeStateTo(final ShowState showState) {
        if (showState == null) {
            throw new IllegalArgumentException("ShowState is not allowed to be null.");
        }
        if (!showState.equals(mCurrentState)) {
            mCurrentState = showState;
            if (mChangeStateCount < MAX_BACK_STACK) {
                mChangeStateCount++;
            }
        }
    }

    /**
     * Changes the state without touching the back-stack count.
     */
    void changeStateToByRotate(final ShowState showState) {
        if (showState == null) {
            throw new IllegalArgumentException("ShowState is not allowed to be null.");
        }
        if (!showState.equals(mCurrentState)) {
            mCurrentState = showState;
        }
    }

    /**
     * The call flips between the two views while a count remains, and returns NONE when none is
     * left. For example, with a count of 1 in DETAIL it returns PLYAER and the count drops to 0,
     * and the next call returns NONE and stores NONE as current.
     */
    ShowState getBackShowState() {
        if (mChangeStateCount <= 0) {
            mCurrentState = ShowState.NONE;
        } else if (ShowState.PLYAER.equals(mCurrentState)) {
            mChangeStateCount--;
            mCurrentState = ShowState.DETAIL;
        } else {
            mChangeStateCount--;
            mCurrentState = ShowState.PLYAER;
        }
        return mCurrentState;
    }

    /**
     * Both arguments are ignored.
     */
    ShowState getRotateShowState(final int orientation, final boolean isAbleShowDetail) {
        // Rotation does not switch the state automatically.
        return mCurrentState;
    }

    enum ShowState {
        NONE,
        PLYAER,
        DETAIL
    };
}
