/*
 * Holds the values one progress row shows: start, action and sub-action intents, error text,
 * progress and total sizes, title, background color and action-button visibility. Models and the
 * adapter fill it through setters and read it back when binding the layout; it checks and computes
 * nothing itself.
 */
package com.sonyericsson.video.details;

import android.content.Intent;

/**
 * ProgressLayout information class.
 */
final class ProgressInfo {
    private Intent mActionIntent;
    private Intent mSubActionIntent;
    private Intent mStartIntent;
    private CharSequence mErrorText;
    /**
     * Starts at -1 unless a constructor sets it, the same value models write for not-downloaded,
     * canceled and error states.
     */
    private long mProgressSize = -1;
    private long mTotalSize;
    private String mProgressTitle;
    private int mBGColor;
    /**
     * The action button is shown unless a caller turns it off.
     */
    private boolean mShowActionButton = true;

    /**
     * Used when values come from a loaded cursor row; intents are set afterwards through the
     * setters.
     */
    ProgressInfo(long progressSize, long totalSize, String progressTitle, int bgColor) {
        mProgressSize = progressSize;
        mTotalSize = totalSize;
        mProgressTitle = progressTitle;
        mBGColor = bgColor;
    }

    /**
     * Leaves progress at -1, total 0, title null and color 0 until the setters run.
     */
    ProgressInfo(Intent startIntent) {
        mStartIntent = startIntent;
    }

    Intent getStartIntent() {
        return mStartIntent;
    }

    void setBGColor(int bgColor) {
        mBGColor = bgColor;
    }

    int getBGColor() {
        return mBGColor;
    }

    Intent getSubActionIntent() {
        return mSubActionIntent;
    }

    void setSubActionIntent(Intent intent) {
        mSubActionIntent = intent;
    }

    Intent getActionIntent() {
        return mActionIntent;
    }

    void setActionIntent(Intent intent) {
        mActionIntent = intent;
    }

    long getProgressSize() {
        return mProgressSize;
    }

    void setProgressSize(long size) {
        mProgressSize = size;
    }

    long getTotalSize() {
        return mTotalSize;
    }

    void setTotalSize(long size) {
        mTotalSize = size;
    }

    CharSequence getErrorText() {
        return mErrorText;
    }

    void setErrorText(CharSequence errorText) {
        mErrorText = errorText;
    }

    String getProgressTitle() {
        return mProgressTitle;
    }

    void setProgressTitle(String title) {
        mProgressTitle = title;
    }

    boolean getShowActionButton() {
        return mShowActionButton;
    }

    /**
     * This set if the action button for an item should be showed.
     * @param showActionButton true if the action button should be showed, false if not
     */
    void setShowActionButton(boolean showActionButton) {
        mShowActionButton = showActionButton;
    }
}
