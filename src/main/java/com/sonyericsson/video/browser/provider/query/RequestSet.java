package com.sonyericsson.video.browser.provider.query;

import java.util.Arrays;

/**
 * Composed query conditions for multiple queries once.
 */
public class RequestSet {

    private final QueryCondition[] mSync;
    private final QueryCondition[] mAsync;

    /**
     * Constructs a new instance of RequestSet with two specified lists of sync and async conditions.
     * Array of sync are designed to process in current thread, and async are designed to process
     * in separated thread.
     *
     * @param sync {@link QueryCondition}s used to synchronous process
     * @param async {@link QueryCondition}s used to asynchronous process
     */
    public RequestSet(final QueryCondition[] sync, final QueryCondition[] async) {
        // Empty arrays are stored as null, so an empty array and null give equal sets and equal
        // hash codes.
        mSync = copyOf(sync);
        mAsync = copyOf(async);
    }

    /**
     * Gets the array of {@link QueryCondition} allows to excute in current thread.
     *
     * @return array of {@link QueryCondition} allows to excute in current thread
     */
    public QueryCondition[] getSyncConditions() {
        // Returns a copy, or null when there are no sync conditions.
        return copyOf(mSync);
    }

    /**
     * Gets the array of {@link QueryCondition} allows to excute in separated thread.
     *
     * @return array of {@link QueryCondition} allows to excute in separated thread
     */
    public QueryCondition[] getAsyncConditions() {
        return copyOf(mAsync);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        // Order matters: the same conditions in a different order are not equal, which makes
        // MultiQueryManager rebuild its tasks.
        boolean same = true;
        if (this == o) {
            same = true;
        } else if (o == null || getClass() != o.getClass()) {
            same = false;
        } else {
            RequestSet that = (RequestSet)o;

            // For Synchronized QueryCondition and Asynchronized QueryCondiotn List,
            // they are equels only both there List are equels.
            if (!isSameConditions(this.mSync, that.mSync)) {
                same = false;
            } else if (!isSameConditions(this.mAsync, that.mAsync)) {
                same = false;
            }
        }
        return same;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses each condition's hashCode, which stays consistent with isSameConditions because
        // both go through QueryCondition's equals and hashCode.
        int result = (mSync != null) ? Arrays.hashCode(mSync) : 0;
        result = 31 * result + ((mAsync != null) ? Arrays.hashCode(mAsync) : 0);
        return result;
    }

    /**
     * Compares two QueryCondition arrays to see if they are same: same size and same query conditions.
     *
     * @param q1 A query condition array
     * @param q2 Another query condition array
     * @return true if they are same: same size and same query conditions
     */
    private static boolean isSameConditions(final QueryCondition[] q1, final QueryCondition[] q2) {
        boolean same = true;
        if (q1 == null) {
            if (q2 != null) {
                same = false;
            }
        } else {
            if (q2 == null || q1.length != q2.length) {
                same = false;
            } else {
                int count = q1.length;
                for (int i = 0; i < count; i++) {
                    // Compared in both directions, so a null entry matches only another null.
                    if ((q1[i] != null && !q1[i].equals(q2[i])) || (q2[i] != null && !q2[i].equals(q1[i]))) {
                        same = false;
                        break;
                    }
                }
            }
        }
        return same;
    }

    private static QueryCondition[] copyOf(QueryCondition[] array) {

        return (array != null && array.length != 0) ? Arrays.copyOf(array, array.length) : null;
    }
}
