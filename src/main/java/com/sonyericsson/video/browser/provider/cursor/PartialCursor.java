/*
 * Exposes a chosen subset of a wrapped cursor's rows, in the order given by a list of original
 * positions. Its own position mPos indexes that list, and each move is translated into
 * moveToPosition on the wrapped cursor. Column reads pass straight to the wrapped cursor at
 * whichever row it was last moved to. The list is copied on construction, so the caller's later
 * edits have no effect.
 */
package com.sonyericsson.video.browser.provider.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor Wrapper with partial available Pos.
 */
public class PartialCursor extends CursorWrapper {

    private final List<Integer> mAvailablePos;
    /**
     * Index into mAvailablePos, not into the wrapped cursor. -1 means before the first exposed
     * row.
     */
    private int mPos = -1;

    /**
     * Create a PartialCursor.
     * @param cursor the original cursor.
     * @param availablePos the positions of the original cursor to expose, must not be null.
     */
    public PartialCursor(Cursor cursor, List<Integer> availablePos) {
        super(cursor);
        if (null == availablePos) {
            throw new IllegalArgumentException("availablePos cannot be null!");
        }
        // Copying detaches this cursor from later changes to the caller's list.
        mAvailablePos = new ArrayList<Integer>(availablePos);
    }

    @Override
    public int getCount() {
        return mAvailablePos.size();
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public boolean isAfterLast() {
        // Any mPos at or past the list size counts as after the last row.
        return mAvailablePos.size() <= mPos;
    }

    @Override
    public boolean isBeforeFirst() {
        return mPos < 0;
    }

    @Override
    public boolean isFirst() {
        return mPos == 0;
    }

    @Override
    public boolean isLast() {
        return mPos + 1 >= mAvailablePos.size();
    }

    @Override
    public boolean moveToFirst() {
        return moveToIndex(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToIndex(mAvailablePos.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToIndex(mPos + 1);
    }

    @Override
    public boolean move(int offset) {
        return moveToIndex(mPos + offset);
    }

    @Override
    public boolean moveToPosition(int position) {
        return moveToIndex(position);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToIndex(mPos - 1);
    }

    /**
     * mPos takes the requested value even when the move fails, so relative moves continue from
     * there. With positions [4, 7, 9], index 1 moves the wrapped cursor to row 7 and returns its
     * result. Index 3 or -1 returns false without touching the wrapped cursor.
     */
    private boolean moveToIndex(int pos) {
        boolean moved = false;
        mPos = pos;
        if (mPos >= 0) {
            Cursor c = getWrappedCursor();
            if (null != c && pos < mAvailablePos.size()) {
                int index = mAvailablePos.get(pos);
                moved = c.moveToPosition(index);
            }
        }
        return moved;
    }
}
