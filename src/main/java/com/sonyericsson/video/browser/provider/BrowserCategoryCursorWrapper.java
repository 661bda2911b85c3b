/*
 * Abstract CursorWrapper that presents the fixed category schema from the ColumnName enum,
 * whatever columns the wrapped cursor has. Column count, names and index lookups come from the
 * enum's declaration order. Typed getters map an index to its constant and delegate to abstract
 * *Impl methods that subclasses implement.
 */
package com.sonyericsson.video.browser.provider;

import android.database.Cursor;
import android.database.CursorWrapper;

abstract class BrowserCategoryCursorWrapper extends CursorWrapper {

    /**
     * Declaration order sets the index: ID is 0, TITLE 1, ITEMS_URI 4, up to TITLE_VIEW_TYPE at
     * 20, giving 21 columns. Changing the order changes every index that callers see.
     */
    enum ColumnName {
        ID("_id"),
        TITLE("title"),
        GROUPD_ID("group_id"),
        AVAILABILITY("availability"),
        ITEMS_URI("items_uri"),
        ORDER_IN_MENU("order_in_menu"),
        SHOW_IN_TOP("show_in_top"),
        ICON("icon"),
        INTENT("intent"),
        HEADER_ITEMS("header_items"),
        NO_ITEM_TEXT("no_item_text"),
        NO_ITEM_DESCRIPTION("no_item_description"),
        NO_ITEM_BUTTON_LABEL("no_item_button_label"),
        NO_ITEM_BUTTON_INTENT("no_item_button_intent"),
        RESTRICTED_OFFLINE_ACCESS("restricted_offline_access"),
        ALLOW_HEADER_OVERLAP("allow_header_overlap"),
        HEADER_BG_IMAGE("header_bg_image"),
        COMPONENT_NAME("component_name"),
        TRACK_EVENT_INFO("track_event_info"),
        HEADER_VIEW_TYPE("header_view_type"),
        TITLE_VIEW_TYPE("title_view_type");

        private final String mName;

        private ColumnName(String name) {
            mName = name;
        }

        String getName() {
            return mName;
        }
    }

    protected static final int INVALID_INDEX = -1;

    private static final ColumnName[] COLUMNS = ColumnName.values();

    /**
     * The check comes after super because super must be the first statement. A null cursor
     * therefore throws IllegalArgumentException instead of producing a wrapper.
     */
    public BrowserCategoryCursorWrapper(Cursor cursor) {
        super(cursor);

        if (cursor == null) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String[] getColumnNames() {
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

    /**
     * Exact, case-sensitive match, for example "items_uri" gives 4 and a name outside the enum
     * gives INVALID_INDEX (-1).
     */
    @Override
    public int getColumnIndex(String columnName) {
        int ret = INVALID_INDEX;
        for (int i = 0; i < COLUMNS.length; i++) {
            String name = COLUMNS[i].getName();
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

        if (ret == INVALID_INDEX) {
            throw new IllegalArgumentException("Invalid argument " + columnName);
        }

        return ret;
    }

    /**
     * The wrapped cursor's getters are not used here; each typed getter's value comes from the
     * subclass *Impl method for that column.
     */
    @Override
    public int getInt(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);

        return getIntImpl(name);
    }

    @Override
    public long getLong(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);

        return getLongImpl(name);
    }

    @Override
    public String getString(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);

        return getStringImpl(name);
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        ColumnName name = getColumnNameEnum(columnIndex);

        return getBlobImpl(name);
    }

    /**
     * No range check, so an index outside 0..20 throws ArrayIndexOutOfBoundsException.
     */
    private ColumnName getColumnNameEnum(int columnIndex) {
        return COLUMNS[columnIndex];
    }

    abstract int getIntImpl(ColumnName name);
    abstract long getLongImpl(ColumnName name);
    abstract String getStringImpl(ColumnName name);
    abstract byte[] getBlobImpl(ColumnName name);
}
