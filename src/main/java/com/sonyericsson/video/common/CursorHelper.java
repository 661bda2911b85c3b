package com.sonyericsson.video.common;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Helper that includes methods to read values from a Cursor
 * safely, returning a default value when the Cursor is
 * closed or the column is unknown.
 */

public final class CursorHelper {

    /**
     * It returns the String for the given column of the
     * current position.
     *
     * @param iCursor The Cursor to request the String.
     * @param iColumn The database colum to read in String.
     * @return the String stored in the database or null if
     *         no String value is found or the Cursor is
     *         already closed or the iColumn is unknown.
     */
    public static String getString(final Cursor iCursor, final String iColumn) {
        // Unlike getInt, getLong, getFloat and isNull, this method checks its arguments and throws
        // IllegalArgumentException for a null cursor or an empty column name.
        if (iCursor == null || TextUtils.isEmpty(iColumn)) {
            throw new IllegalArgumentException("Parameters must not be null or empty");
        }

        String result = null;
        if (!iCursor.isClosed()) {
            final int column = iCursor.getColumnIndex(iColumn);
            // getColumnIndex returns -1 for an unknown column, so the result stays null.
            if (column >= 0) {
                result = iCursor.getString(column);
            }
        }
        return result;
    }

    /**
     * It returns the Uri for the given column of the
     * current position.
     *
     * @param iCursor The Cursor to request the Uri.
     * @param iColumn The database colum to read as Uri.
     * @return the Uri stored in the database or null if
     *         no value is found or the Cursor is
     *         already closed or the iColumn is unknown.
     */
    public static Uri getUri(final Cursor iCursor, final String iColumn) {
        // An empty stored string is treated like null, so no empty Uri is ever returned.
        String uri = getString(iCursor, iColumn);
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return Uri.parse(uri);
    }

    /**
     * It returns the int for the given column of the
     * current position.
     *
     * @param iCursor The Cursor to request the int.
     * @param iColumn The database colum to read in int.
     * @param defaultValue value to be returned if the int is
     *            not found.
     * @return The int stored in the database or the default
     *         value if the int value is not found or the
     *         Cursor is already closed or the iColumn is
     *         unknown.
     */
    public static int getInt(final Cursor iCursor, final String iColumn, final int defaultValue) {
        // There is no null check here, so a null cursor throws NullPointerException rather than
        // IllegalArgumentException. The same holds for getLong, getFloat and isNull.
        int result = defaultValue;
        if (!iCursor.isClosed()) {
            final int column = iCursor.getColumnIndex(iColumn);
            if (column >= 0) {
                result = iCursor.getInt(column);
            }
        }
        return result;
    }

    /**
     * It returns the long for the given column of the
     * current position.
     *
     * @param iCursor The Cursor to request the long.
     * @param iColumn The database coluumn to read in long.
     * @param defaultValue value to be returned if the long is
     *            not found.
     * @return the long stored in the database or the default
     *         value if the long value is not found or the
     *         Cursor is already closed or the iColumn is
     *         unknown.
     */
    public static long getLong(final Cursor iCursor, final String iColumn,
            final long defaultValue) {
        long result = defaultValue;
        if (!iCursor.isClosed()) {
            final int column = iCursor.getColumnIndex(iColumn);
            if (column >= 0) {
                result = iCursor.getLong(column);
            }
        }
        return result;
    }

    /**
     * It returns the float for the given column of the
     * current position.
     *
     * @param iCursor The Cursor to request the float.
     * @param iColumn The database coluumn to read in float.
     * @param defaultValue value to be returned if the float
     *            is not found.
     * @return the float stored in the database or the default
     *         value if the float value is not found or the
     *         Cursor is already closed or the iColumn is
     *         unknown.
     */
    public static float getFloat(final Cursor iCursor, final String iColumn,
            final float defaultValue) {
        float result = defaultValue;
        if (!iCursor.isClosed()) {
            final int column = iCursor.getColumnIndex(iColumn);
            if (column >= 0) {
                result = iCursor.getFloat(column);
            }
        }
        return result;
    }

    /**
     * It returns the byte[] for the given column of the
     * current position.
     *
     * @param iCursor The Cursor to request the byte[].
     * @param iColumn The database colum to read in byte[].
     * @return the byte[] stored in the database or null if
     *         no byte[] value is found or the Cursor is
     *         already closed or the iColumn is unknown.
     */
    public static byte[] getBlob(final Cursor iCursor, final String iColumn) {
        if (iCursor == null || TextUtils.isEmpty(iColumn)) {
            throw new IllegalArgumentException("Parameters must not be null or empty");
        }

        byte[] result = null;
        if (!iCursor.isClosed()) {
            final int column = iCursor.getColumnIndex(iColumn);
            if (column >= 0) {
                result = iCursor.getBlob(column);
            }
        }
        return result;
    }

    /**
     * This method returns true if the column is null.
     *
     * @param iCursor The Cursor to check.
     * @param iColumn The database colum to check.
     * @return true if the column value is null or the Cursor
     *         is closed or the column is unknown, and false
     *         otherwise.
     */
    public static boolean isNull(final Cursor iCursor, final String iColumn) {
        // A closed cursor or an unknown column counts as null, so callers treat both like an empty
        // value.
        boolean result = true;
        if (!iCursor.isClosed()) {
            final int column = iCursor.getColumnIndex(iColumn);
            if (column >= 0) {
                result = iCursor.isNull(column);
            }
        }
        return result;
    }

    /**
     * Copies the entire content of a cursor row by row
     * into a MatrixCursor so that the input Cursor can be
     * closed. The input cursor is moved to the first row
     * before copying begins.
     * <p>
     * The new cursor is returned in the BEFORE FIRST
     * position.
     * <p>
     * MatrixCursor does not handle database Observers.
     *
     * @param clientCursor a valid SQLiteCursor
     * @return a MatrixCursor containing a copy of the input
     *         cursor, or null
     */
    public static Cursor copyCursor(final Cursor clientCursor) {
        final MatrixCursor localCursor;

        // Null input gives null. An input with no rows gives an empty cursor with the same
        // columns. The input cursor's position is moved and it is not closed here; the caller
        // still owns it.
        if (clientCursor == null) {
            localCursor = null;
        } else {
            final String[] colNames = clientCursor.getColumnNames();
            final int colCount = clientCursor.getColumnCount();

            localCursor = new MatrixCursor(colNames, colCount);

            if (clientCursor.moveToFirst()) {
                do {
                    final int length = colNames.length;
                    final MatrixCursor.RowBuilder builder = localCursor.newRow();
                    for (int i = 0; i < length; i++) {
                        final String colName = colNames[i];
                        // The column name comes from the cursor itself, so the index is valid
                        // while the cursor stays open.
                        final int columnIndex = clientCursor.getColumnIndex(colName);
                        final int columnType = clientCursor.getType(columnIndex);
                        switch (columnType) {
                            case Cursor.FIELD_TYPE_NULL:
                                builder.add(null);
                                break;
                            // Integer columns are stored as Long values read through getLong.
                            // The -1 default only applies to a closed cursor or an unknown column.
                            case Cursor.FIELD_TYPE_INTEGER:
                                builder.add(Long.valueOf(CursorHelper.getLong(clientCursor,
                                        colName, -1)));
                                break;
                            // Float columns are stored as Double values read through getDouble.
                            case Cursor.FIELD_TYPE_FLOAT:
                                builder.add(Double.valueOf(clientCursor.getDouble(columnIndex)));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                builder.add(CursorHelper.getString(clientCursor, colName));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                builder.add(CursorHelper.getBlob(clientCursor, colName));
                                break;
                            default:
                                // This should not happen based
                                // on
                                // the Cursor API Guidelines.
                                builder.add(null);
                                break;
                        }
                    }
                } while (clientCursor.moveToNext());
            }
        }

        return localCursor;
    }
}
