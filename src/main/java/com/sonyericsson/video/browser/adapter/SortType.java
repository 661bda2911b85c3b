package com.sonyericsson.video.browser.adapter;

/**
 * Sort orders for browser queries. Default sort is GROUP.
 */
public enum SortType {

    /** Sort by group */
    GROUP("group_id ASC");

    /**
     * An SQL ORDER BY clause, ascending by group_id.
     */
    private final String mSortOrder;

    private SortType(final String sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Get the sortOrder set by the type
     *
     * @return sortOrder
     */
    public String getSortOrder() {
        return mSortOrder;
    }

}
