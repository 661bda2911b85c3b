package com.sonyericsson.video.browser.provider;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.sonyericsson.video.common.IntentHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for browser item cursor wrappers.
 *
 */
abstract class BrowserItemsCursorWrapper extends BrowserCursorWrapperBase {
    /**
     * INDEX for Invalid.
     */
    protected static final int INVALID_INDEX = -1;
    /**
     * Column Names.
     */
    private static final ColumnName[] COLUMNS = ColumnName.values();

    // CHECKSTYLE:OFF
    enum ColumnName {
        /**
         * Each constant's position in this enum is its column index. Adding, removing or
         * reordering constants changes the indexes that readers of this cursor get, and
         * COLUMN_INDEX_MAP and getColumnNames() follow the new order.
         */
        ID("_id"),
        VIEW_TYPE("view_type"),
        PROGRESS("progress"),
        TITLE1("title1"),
        TITLE2("title2"),
        SUB_TEXT1("sub_text1"),
        SUB_TEXT2("sub_text2"),
        SUB_TEXT1_FOR_LIST("sub_text1_for_list"),
        SUB_TEXT2_FOR_LIST("sub_text2_for_list"),
        SUB_TEXT_ICON1("sub_text_icon1"),
        SUB_TEXT_ICON2("sub_text_icon2"),
        SUB_TEXT_ICON1_FOR_LIST("sub_text_icon1_for_list"),
        SUB_TEXT_ICON2_FOR_LIST("sub_text_icon2_for_list"),
        CONTENT_TYPE_ICON("content_type_icon"),
        ACTION_BUTTON_ICON("action_button_icon"),
        INTENT("intent"),
        BUTTON_INTENT("button_intent"),
        CONTENT_TYPE("content_type"),
        CONTENT_URI("content_uri"),
        CONTEXT_MENU_INFO("context_menu_info"),
        THUMBNAIL("thumbnail"),
        THUMBNAIL_OVERLAY("thumbnail_overlay"),
        THUMBNAIL_SCALE("thumbnail_scale"),
        THUMBNAIL_SCALE_FOR_LIST("thumbnail_scale_for_list"),
        THUMBNAIL_INTENT("thumbnail_intent"),
        FONT_TYPE("font_type"),
        THUMBNAIL_PATHS("thumbnail_paths"),
        TRACK_EVENT_INFO("track_event_info"),
        SORT_KEY("sort_key");

        private final String mName;

        ColumnName(String name) {
            mName = name;
        }

        /**
         * Accessor for column name.
         * @return Column name
         */
        String getName() {
            return mName;
        }

    }
    // CHECKSTYLE:ON

    /**
     * Map containing String key and Integer value.
     */
    private static final Map<String, Integer> COLUMN_INDEX_MAP = new HashMap<String, Integer>();
    static {
        // Runs once when the class loads and maps each column name to its position, e.g. "_id" ->
        // 0 and "view_type" -> 1. Names must be unique, since a repeated name would keep only its
        // last index.
        for (int i = 0; i < COLUMNS.length; i++) {
            COLUMN_INDEX_MAP.put(COLUMNS[i].getName(), i);
        }
    }

    /**
     * Constructor.
     * @param cursor Cursor to wrap.
     * @param observerProxy ObserverProxy to notify about changes.
     */
    BrowserItemsCursorWrapper(Cursor cursor, ObserverProxy observerProxy) {
        super(cursor, observerProxy);
    }

    @Override
    public int getColumnCount() {
        // The column set is always the fixed ColumnName list, whatever columns the wrapped cursor
        // itself has.
        return COLUMNS.length;
    }

    @Override
    public String[] getColumnNames() {
        // A new array is built on every call, so a caller may change it without affecting this
        // cursor.
        String[] ret = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            ret[i] = COLUMNS[i].getName();
        }
        return ret;
    }

    @Override
    public String getColumnName(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);
        return name.getName();
    }

    @Override
    public int getColumnIndex(String columnName) {
        // An unknown name gives INVALID_INDEX (-1), as Cursor.getColumnIndex requires. HashMap
        // accepts a null key, so a null name also ends here and gives -1 rather than throwing.
        int ret = INVALID_INDEX;
        Integer idx = COLUMN_INDEX_MAP.get(columnName);
        if (idx != null) {
            ret = idx.intValue();
        }
        return ret;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        // This reuses the lookup, so a null or unknown name is reported as
        // IllegalArgumentException.
        int ret = getColumnIndex(columnName);
        if (ret == INVALID_INDEX) {
            throw new IllegalArgumentException("Invalid argument " + columnName);
        }
        return ret;
    }

    @Override
    public int getInt(int columnIndex) {
        // The typed getters turn the index into its enum constant and delegate to the subclass, so
        // subclasses answer per column and never handle raw indexes.
        ColumnName name = getColumnNameEnum(columnIndex);
        return getIntImpl(name);
    }

    /**
     * Gets the int value of the given column.
     * @param name Column to get value from
     * @return Value for given column.
     * @see #getInt(int)
     */
    abstract int getIntImpl(ColumnName name);

    @Override
    public long getLong(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);
        return getLongImpl(name);
    }

    /**
     * Gets the long value of the given column.
     * @param name Column to get value from
     * @return Value for given column.
     * @see #getLong(int)
     */
    abstract long getLongImpl(ColumnName name);

    @Override
    public String getString(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);
        return getStringImpl(name);
    }

    /**
     * Gets the String value of the given column.
     * @param name Column to get value from
     * @return Value for given column.
     * @see #getString(int)
     */
    abstract String getStringImpl(ColumnName name);

    @Override
    public byte[] getBlob(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);
        return getBlobImpl(name);
    }

    /**
     * Gets the byte[] value of the given column.
     * @param name Column to get value from
     * @return Value for given column.
     * @see #getBlob(int)
     */
    abstract byte[] getBlobImpl(ColumnName name);

    /**
     * Converts the given Intent values to a byte[] containing its serialized form.
     *
     * @param action action string to be added to the intent.
     * @param type mime type for the intent.
     * @param data data URI for the intent.
     * @param extras Bundle of extras to be added to the intent. Use null for
     *            none.
     * @return a serialized version of the given Intent
     * @see #convertToIntentBlob(Intent)
     */
    static byte[] convertToIntentBlob(String action, String type, String data, Bundle extras) {
        return createIntentHolder(action, type, data, extras).getByteArray();
    }

    /**
     * Create IntentHolder by packing arguments of convertToIntentBlob().
     *
     * @param action action string to be added to the intent.
     * @param type mime type for the intent.
     * @param data data URI for the intent.
     * @param extras Bundle of extras to be added to the intent. Use null for
     *            none.
     * @return packed IntentHolder
     */
    static IntentHolder createIntentHolder(String action, String type, String data, Bundle extras) {
        // Only action and data go to the Builder constructor; type and extras are set afterwards,
        // and extras may be null.
        IntentHolder.Builder intentHolderBuilder = new IntentHolder.Builder(action, data);
        intentHolderBuilder.setType(type);
        intentHolderBuilder.setExtras(extras);
        return intentHolderBuilder.build();
    }

    /**
     * Converts the given Intent a byte[] containing its serialized form.
     *
     * @param intent the Intent to be serialized.
     * @return a serialized version of the given Intent
     */
    static byte[] convertToIntentBlob(Intent intent) {

        IntentHolder intentHolder = new IntentHolder(intent);
        return intentHolder.getByteArray();
    }

    /**
     * Retrieve a supported column by its index.
     * @param columnIndex The index to retrieve.
     * @return The column name enum component.
     */
    private ColumnName getColumnNameEnum(int columnIndex) {
        // There is no range check. An index outside 0..28 (29 columns) throws
        // ArrayIndexOutOfBoundsException instead of returning a cursor error value.
        return COLUMNS[columnIndex];
    }
}
