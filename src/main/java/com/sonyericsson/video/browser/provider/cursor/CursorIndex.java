/*
 * Pairs a cursor with a row index so values can be read from that row wherever the cursor
 * currently sits. Each read first moves the cursor to the stored index, then reads the column.
 * Reads therefore leave the cursor at that index, and anyone sharing the cursor cannot rely on its
 * earlier position. If the cursor cannot reach the index, every read throws IllegalStateException.
 */
package com.sonyericsson.video.browser.provider.cursor;

import android.database.CharArrayBuffer;
import android.database.Cursor;

/**
 * Cursor with an index.
 */
public class CursorIndex {
    private final Cursor mCursor;
    /**
     * The constructor does not check this index. It is validated only when a read tries to move
     * there.
     */
    private final int mIndex;

    /**
     * Create a new CursorIndex with the given cursor and index.
     * @param cursor The cursor.
     * @param index the index, must be a valid value.
     */
    CursorIndex(Cursor cursor, int index) {
        // A null cursor is rejected up front, so the reads never meet a null cursor.
        if (null == cursor) {
            throw new IllegalArgumentException("null cursor is not allowed!");
        }
        mCursor = cursor;
        mIndex = index;
    }

    /**
     * Get the cursor.
     * @return the cursor.
     */
    public Cursor cursor() {
        return mCursor;
    }

    /**
     * Get the index.
     * @return the index.
     */
    public int index() {
        return mIndex;
    }

    /**
     * Each getter must move before reading, because another holder of the same cursor may have
     * moved it since the last call.
     */
    public String getString(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getString(columnIndex);
    }

    public short getShort(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getShort(columnIndex);
    }

    public int getInt(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getInt(columnIndex);
    }

    public long getLong(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getLong(columnIndex);
    }

    public float getFloat(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getFloat(columnIndex);
    }

    public double getDouble(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getDouble(columnIndex);
    }

    public boolean isNull(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.isNull(columnIndex);
    }

    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        moveToCurrentOrThrow();
        mCursor.copyStringToBuffer(columnIndex, buffer);
    }

    public byte[] getBlob(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getBlob(columnIndex);
    }

    public int getType(int columnIndex) {
        moveToCurrentOrThrow();
        return mCursor.getType(columnIndex);
    }
    /**
     * moveToPosition returns false outside 0 to count-1. For a 5-row cursor, index 5 or -1 throws
     * here instead of reading a wrong row.
     */
    private void moveToCurrentOrThrow() {
        if (!mCursor.moveToPosition(mIndex)) {
            throw new IllegalStateException("Illegal Position!");
        }
    }
}
