/*
 * Shows a fixed list of column names over a base cursor. Column count, names and index lookup all
 * come from the given array. Each typed getter turns the index into a name and passes it to the
 * subclass's matching name-based implementation, so values can be computed rather than read from
 * the base cursor's own columns. Row position, row count and closing still go to the wrapped
 * cursor through CursorWrapper.
 */
package com.sonyericsson.video.details.provider;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A {@link Cursor} wrapper for providing supported column names.
 */
abstract class DetailsCursorWrapper extends CursorWrapper {

    private static final int INVALID_INDEX = -1;

    private final String[] mColumns;

    /**
     * @param columns The supported column names.
     * @param cursor The base {@link Cursor}.
     */
    public DetailsCursorWrapper(String[] columns, Cursor cursor) {
        super(cursor);
        mColumns = columns;
    }

    @Override
    public int getColumnCount() {
        return mColumns.length;
    }

    @Override
    public String[] getColumnNames() {
        return mColumns;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index outside 0 to mColumns.length - 1 throws ArrayIndexOutOfBoundsException, and
        // every typed getter below goes through this method, so they fail the same way.
        return mColumns[columnIndex];
    }

    @Override
    public int getColumnIndex(String columnName) {
        int ret = INVALID_INDEX;
        // This is a linear scan where the first match wins, so a duplicated name always resolves
        // to its earliest index. A null columnName never matches and yields -1.
        for (int i = 0; i < mColumns.length; i++) {
            String name = mColumns[i];
            if (name.equals(columnName)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int ret = getColumnIndex(columnName);
        // For example, with columns {"title", "duration"}, asking for "thumbnail" gets -1 from
        // getColumnIndex and ends up here.
        if (ret == INVALID_INDEX) {
            throw new IllegalArgumentException("Invalid argument " + columnName);
        }
        return ret;
    }

    @Override
    public int getInt(int columnIndex) {
        // For example, with columns {"title", "duration"}, getInt(1) calls getIntImpl("duration").
        String name = getColumnName(columnIndex);
        return getIntImpl(name);
    }

    @Override
    public long getLong(int columnIndex) {
        String name = getColumnName(columnIndex);
        return getLongImpl(name);
    }

    @Override
    public String getString(int columnIndex) {
        String name = getColumnName(columnIndex);
        return getStringImpl(name);
    }

    @Override
    public float getFloat(int columnIndex) {
        String name = getColumnName(columnIndex);
        return getFloatImpl(name);
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        String name = getColumnName(columnIndex);
        return getBlobImpl(name);
    }

    abstract int getIntImpl(String columnName);

    abstract long getLongImpl(String columnName);

    abstract String getStringImpl(String columnName);

    abstract float getFloatImpl(String columnName);

    abstract byte[] getBlobImpl(String columnName);
}
