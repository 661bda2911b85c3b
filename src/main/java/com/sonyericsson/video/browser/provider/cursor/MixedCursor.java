package com.sonyericsson.video.browser.provider.cursor;

import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.Cursor;

import com.sonyericsson.video.browser.provider.query.QueryCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mixed Cursor, grouped cursor by a <QueryCondition, Cursor> Map.
 */
public class MixedCursor extends AbstractCursor {

    /**
     * Cursor manage strategy.
     */
    public interface Strategy {
        /**
         * Add Cursor.
         * @param qc Query condition.
         * @param cursor The Cursor's instance.
         * @return previous cursor, null if not previous cursor has been put.
         */
        Cursor addCursor(QueryCondition qc, Cursor cursor);

        /**
         * Remove Cursor.
         * @param qc Query condition.
         * @return previous cursor, null if not previous cursor has been put.
         */
        Cursor removeCursor(QueryCondition qc);

        /**
         * Remove All Cursor.
         * @return the removed cursors.
         */
        List<Cursor> removeAll();

        /**
         * get the count of all inner cursor.
         * @return the count of all inner cursor.
         */
        int getCount();

        /**
         * Get an real index wrapper.
         * @param index The outer view's index
         * @return real index wrapper
         */
        CursorIndex get(int index);

    }

    /**
     * Base implementation of Strategy.
     */
    public abstract static class BaseStrategy implements Strategy {
        /**
         * HashMap iteration order is unspecified, so child rows do not follow insertion order; the
         * order only stays stable while the map is unchanged.
         */
        protected final Map<QueryCondition, Cursor> mCursorMap = new HashMap<QueryCondition, Cursor>();
        /**
         * Cached sum of child counts, null when stale. Only add and remove clear it; a child whose
         * own count changes does not.
         */
        protected Integer mCountCache;
        @Override
        public Cursor addCursor(QueryCondition qc, Cursor cursor) {
            // Clearing before the change makes the next getCount recompute.
            clearCaches();
            return mCursorMap.put(qc, cursor);
        }

        @Override
        public Cursor removeCursor(QueryCondition qc) {
            clearCaches();
            return mCursorMap.remove(qc);
        }

        @Override
        public List<Cursor> removeAll() {
            // Copied before clear because values() is a live view of the map.
            List<Cursor> ret = new ArrayList<Cursor>(mCursorMap.values());
            mCursorMap.clear();
            clearCaches();
            return ret;
        }

        @Override
        public int getCount() {
            int ret = 0;
            if (null != mCountCache) {
                ret = mCountCache;
            } else {
                for (Cursor cursor : mCursorMap.values()) {
                    ret += cursor.getCount();
                }
                mCountCache = ret;
            }
            return ret;
        }

        protected void clearCaches() {
            mCountCache = null;
        }
    }

    public static class SimpleMergeStrategy extends BaseStrategy {
        @Override
        public CursorIndex get(int index) {
            for (Cursor cursor : mCursorMap.values()) {
                // Walks children in iteration order. With children of 3 and 5 rows, outer index 4
                // skips the first (4 - 3 = 1) and maps to row 1 of the second.
                if (index >= cursor.getCount()) {
                    index -= cursor.getCount();
                } else {
                    return new CursorIndex(cursor, index);
                }
            }
            // Thrown when the index is at or past the total, or when there are no children. The
            // printed index is what remains after subtracting all child counts, not the one passed
            // in.
            throw new IndexOutOfBoundsException("Index " + index + " is invalid! current size="
                    + getCount());
        }
    }

    private Strategy mStrategy;
    private String[] mColumns;

    public MixedCursor(Strategy strategy, String[] columns) {
        mStrategy = strategy;
        // Copied here, and copied again by getColumnNames, so callers cannot change the column
        // set.
        mColumns = Arrays.copyOf(columns, columns.length);
    }

    /**
     * Add Cursor.
     * @param qc Query condition.
     * @param cursor The Cursor's instance.
     * @return previous cursor, null if not previous cursor has been put.
     */
    public Cursor addCursor(QueryCondition qc, Cursor cursor) {
        Cursor ret = mStrategy.addCursor(qc, cursor);
        // Observers are notified only when a different cursor takes the slot; putting the same
        // instance again changes nothing visible.
        if (ret != cursor) {
            onChange(false);
        }
        return ret;
    }

    /**
     * Remove Cursor.
     * @param qc Query condition.
     * @return previous cursor, null if not previous cursor has been put.
     */
    public Cursor removeCursor(QueryCondition qc) {
        Cursor ret = mStrategy.removeCursor(qc);
        // Removing a missing or empty cursor changes no visible row, so no notification is sent.
        if (ret != null && ret.getCount() != 0) {
            onChange(false);
        }
        return ret;
    }

    /**
     * Remove All Cursor.
     * @return the removed cursors.
     */
    public List<Cursor> removeAllCursor() {
        List<Cursor> ret = mStrategy.removeAll();
        if (ret != null && ret.size() != 0) {
            onChange(false);
        }
        return ret;
    }

    @Override
    public int getCount() {
        return mStrategy.getCount();
    }

    @Override
    public String[] getColumnNames() {
        return Arrays.copyOf(mColumns, mColumns.length);
    }

    @Override
    public String getString(int i) {
        // mPos is AbstractCursor's position. Each column read resolves it again through the
        // strategy, walking the children each time.
        CursorIndex si = mStrategy.get(mPos);
        return si.getString(i);
    }

    @Override
    public short getShort(int i) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getShort(i);
    }

    @Override
    public int getInt(int i) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getInt(i);
    }

    @Override
    public long getLong(int i) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getLong(i);
    }

    @Override
    public float getFloat(int i) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getFloat(i);
    }

    @Override
    public double getDouble(int i) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getDouble(i);
    }

    @Override
    public boolean isNull(int i) {
        CursorIndex si = mStrategy.get(mPos);
        return si.isNull(i);
    }

    @Override
    public int getType(int column) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getType(column);
    }

    @Override
    public byte[] getBlob(int column) {
        CursorIndex si = mStrategy.get(mPos);
        return si.getBlob(column);
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        CursorIndex si = mStrategy.get(mPos);
        si.copyStringToBuffer(columnIndex, buffer);
    }
}
