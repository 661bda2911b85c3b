/*
 * Abstract cursor that exposes a fixed banner schema defined by the ColumnName enum, whatever
 * columns the wrapped cursor has. Column count, names and index lookups all come from the enum's
 * declaration order. Each typed getter maps the index to its enum constant and delegates to an
 * abstract *Impl method, so subclasses decide each value. A static helper builds the tracking
 * Bundle that subclasses can attach to banners.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

abstract class BrowserBannersCursorWrapper extends BrowserCursorWrapperBase {

    /**
     * Declaration order sets the column index: ID is 0, VIEW_TYPE 1, TITLE 2, up to
     * TRACK_EVENT_INFO_CLOSE at 16, giving 17 columns. Reordering or inserting constants shifts
     * every index that clients see.
     */
    enum ColumnName {
        ID("_id"),
        VIEW_TYPE("view_type"),
        TITLE("title"),
        ICON("icon"),
        THUMBNAIL("thumbnail"),
        THUMBNAIL_SCALE("thumbnail_scale"),
        INTENT("intent"),
        DESCRIPTION("description"),
        BUTTON_TITLE("button_title"),
        BUTTON2_TITLE("button2_title"),
        BACKGROUND_IMAGE("background_image"),
        BUTTON_INTENT("button_intent"),
        BUTTON2_INTENT("button2_intent"),
        /**
         * The constant name differs from its column string, which is "close_intent".
         */
        CLOSE_INTENT_ACTION("close_intent"),
        TRACK_EVENT_INFO_BUTTON("track_event_info_button"),
        TRACK_EVENT_INFO_BUTTON2("track_event_info_button2"),
        TRACK_EVENT_INFO_CLOSE("track_event_info_close");

        private final String mName;

        private ColumnName(String name) {
            mName = name;
        }

        String getName() {
            return mName;
        }
    }

    protected static final int INVALID_INDEX = -1;

    /**
     * Cached once, because values() returns a new array on every call.
     */
    private static final ColumnName[] COLUMNS = ColumnName.values();

    BrowserBannersCursorWrapper(Cursor cursor, ObserverProxy proxy) {
        super(cursor, proxy);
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
     * Linear, case-sensitive match on the enum names, for example "title" gives 2 and "Title" or
     * an unknown name gives INVALID_INDEX (-1).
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
     * None of the typed getters read the wrapped cursor directly; the value comes only from the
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
     * No range check, so an index outside 0..16, such as 17 or -1, throws
     * ArrayIndexOutOfBoundsException.
     */
    private ColumnName getColumnNameEnum(int columnIndex) {
        return COLUMNS[columnIndex];
    }

    abstract int getIntImpl(ColumnName name);
    abstract long getLongImpl(ColumnName name);
    abstract String getStringImpl(ColumnName name);
    abstract byte[] getBlobImpl(ColumnName name);

    /**
     * A resource id of -1 leaves that part as an empty string. For example, screenResId -1 with
     * valid type and action ids gives a bundle without the screen key.
     */
    protected static Bundle createTrackScreenAndEvent(Context context,
                                                         int screenResId,
                                                         int eventTypeResId,
                                                         int eventActionResId) {
        String screen = "";
        String eventType = "";
        String eventAction = "";

        // -1 means no string resource is given
        if (screenResId != -1) {
            screen = context.getString(screenResId);
        }
        if (eventTypeResId != -1) {
            eventType = context.getString(eventTypeResId);
        }
        if (eventActionResId != -1) {
            eventAction = context.getString(eventActionResId);
        }

        return createTrackEventBundle(screen, eventType, eventAction);
    }

    private static Bundle createTrackEventBundle(String screen, String eventType,
                                                   String eventAction) {
        Bundle ret = new Bundle();

        // Only the screen is optional; event type and action are always put, even when empty. The
        // label is always "" and the value always 0.
        if (!"".equals(screen)) {
            ret.putString("bundle_key_track_screen", screen);
        }
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putString("bundle_key_track_event_label", "");
        ret.putLong("bundle_key_track_event_value", 0);

        return ret;
    }
}
