package com.sonyericsson.video.common;

/**
 * SortType can return sort order of enumerated things.<br/>
 *
 */
public enum SortType {

    /**
     * Last Accessed sort type
     */
    LAST_ACCESSED("date_last_accessed DESC"),

    /**
     * Date Added Asc sort type
     */
    DATE_ADDED_ASC("date_added ASC"),

    /**
     * Date Added Desc sort type
     */
    DATE_ADDED_DESC("date_added DESC"),

    /**
     * Title sort type
     */
    TITLE("title COLLATE LOCALIZED ASC"),

    /**
     * FILE SIZE sort type
     */
    FILE_SIZE("file_size DESC"),

    /**
     * DURATION sort type
     */
    DURATION("duration ASC"),

    /**
     * Record Time sort type
     */
    RECORD_TIME("record_date DESC"),

    /**
     * The lone semicolon ends the list, so a new constant can be added after the trailing comma.
     */
    ;

    /**
     * Passed as an SQL ORDER BY clause. COLLATE LOCALIZED is the Android SQLite collation for
     * locale-aware title order.
     */
    private final String mSortOrder;

    /**
     * Constructor.
     *
     * @param sortOrder the sort order
     */
    private SortType(final String sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Get sort order.
     *
     * @return the sort order
     */
    public String getSortOrder() {
        return mSortOrder;
    }
}
