/*
 * Keeps a chapter indicator TextView in step with the playback position, passing the one-based
 * current chapter and the chapter count to a string resource. The owner passes each new position
 * to updateChapterInfo. Work happens only when the position has left the cached range from the
 * current chapter start up to the next chapter start; the range is then recomputed by scanning the
 * start positions, and the text is rewritten. The view is shown on construction and hidden again
 * by destroy.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * Controller to manage the chapter count update on the UI.
 */
class ChapterInfoUpdater {

    private final Context mContext;

    private final TextView mChapterInfoView;

    /**
     * Chapter start positions, read as ascending; the array index is the zero-based chapter
     * number.
     */
    private final int[] mChapterInfo;

    /**
     * Used as the end of the last chapter's range, because no later start position exists.
     */
    private final int mDuration;

    private int mCurrentChapterNumber;

    private int mCurrentChapterPosition;

    /**
     * Starts at 0, so the first update with any position of zero or more falls outside the range
     * and triggers a scan.
     */
    private int mNextChapterPosition;

    ChapterInfoUpdater(Context context, int[] chapterInfo, TextView chapterInfoView,
            int duration) {

        if (context == null || chapterInfo == null || chapterInfoView == null) {
            throw new IllegalArgumentException("parameters must not be null !");
        }

        mContext = context;
        mChapterInfo = chapterInfo;
        mChapterInfoView = chapterInfoView;
        mDuration = duration;

        mChapterInfoView.setVisibility(View.VISIBLE);

        // A single chapter never changes, so its text is written once here, and updateChapterInfo
        // skips it from then on.
        if (mChapterInfo.length == 1) {
            updateChapterInfoString();
        }
    }

    boolean updateChapterInfo(int pos) {

        // With only one chapter the indicator is set once and never updated.
        if (mChapterInfo.length != 1
                && isNeedUpdateChapterInfo(pos)) {
            updateCurrentChapterNumber(pos);
            updateChapterInfoString();
            return true;
        }
        return false;
    }

    private void updateCurrentChapterNumber(int pos) {
        // The scan starts from the current chapter when the position has not moved back before its
        // start, and from chapter 0 otherwise. It keeps the last chapter whose start is at or
        // before pos. Example: starts {0, 60000, 120000} with duration 180000 and pos 70000 give
        // chapter index 1 and range 60000 to 120000, and 2 and 3 are passed to the text.
        for (int i = mCurrentChapterPosition <= pos ? mCurrentChapterNumber : 0;
                i < mChapterInfo.length; i++) {
            if (pos >= mChapterInfo[i]) {
                mCurrentChapterNumber = i;
                mCurrentChapterPosition = mChapterInfo[mCurrentChapterNumber];
                if (mCurrentChapterNumber == mChapterInfo.length - 1) {
                    mNextChapterPosition = mDuration;
                } else {
                    mNextChapterPosition = mChapterInfo[mCurrentChapterNumber + 1];
                }
            }
        }
    }

    private boolean isNeedUpdateChapterInfo(int pos) {
        return (mCurrentChapterPosition > pos) || (mNextChapterPosition <= pos);
    }

    private void updateChapterInfoString() {
        StringBuffer sb = new StringBuffer(mContext.getString(
                R.string.mvp_chapter_current_all_txt, mCurrentChapterNumber + 1,
                mChapterInfo.length));
        mChapterInfoView.setText(sb);
    }

    boolean isLastChapter() {
        return mCurrentChapterNumber == mChapterInfo.length - 1;
    }

    boolean isFirstChapter() {
        return mCurrentChapterNumber == 0;
    }

    /**
     * Destroy resources.
     */
    void destroy() {
        mChapterInfoView.setVisibility(View.GONE);
    }

}
