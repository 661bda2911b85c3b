package com.sonyericsson.video.history.provider;

import android.provider.BaseColumns;

/**
 * Constants for the columns in {@link PlaybackHistoryProvider}.
 */
@SuppressWarnings("PMD.FieldDeclarationsShouldBeAtStartOfClass")
public class PlaybackHistoryColumns implements BaseColumns {

    /**
     * Holds only column-name constants and is never instantiated. The thumbnail, icon, intent and
     * extras columns are stored as JSON text, but clients write and read them as byte arrays; the
     * provider and PlaybackHistoryCursorWrapper convert between the two forms.
     */
    private PlaybackHistoryColumns() {
        //NOP
    }

    /**
     * The version, type: int.
     */
    public static final String VERSION = "version";

    /**
     * The last updated column, type: long.
     */
    public static final String LAST_UPDATE = "last_update";

    /**
     * The uri, type: String.
     */
    public static final String URI = "uri";

    /**
     * The mime type, type: String.
     */
    public static final String MIME_TYPE = "mime_type";

    /**
     * The duration, type: int.
     */
    public static final String DURATION = "duration";

    /**
     * The title, type: String.
     */
    public static final String TITLE = "title";

    /**
     * The bookmark, type: int.
     */
    public static final String BOOKMARK = "bookmark";

    /**
     * The file size, type: long.
     */
    public static final String FILE_SIZE = "file_size";

    /**
     * The thumbnail column, type: json string(escaped Url).
     */
    public static final String THUMBNAIL = "thumbnail";

    /**
     * The icon column, type json string(escaped Url).
     */
    public static final String ICON = "icon";

    /**
     * The intent column, type json string.
     */
    public static final String INTENT = "intent";

    /**
     * The extras column, type json string.
     */
    public static final String EXTRAS = "extras";
}
