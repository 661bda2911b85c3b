package com.sonyericsson.video.browser.provider.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import java.util.Arrays;

/**
 * The description of how to query, based on query in {@link ContentResolver}
 */
public class QueryCondition {
    /**
     * Arrays are copied in and out and every field is final, so a caller cannot change a condition
     * after it is built. equals covers all fields and hashCode all but the wrapper, which lets
     * conditions serve as map keys.
     */
    private final QueryWrapper mWrapper;
    private final Uri mUri;
    private final String[] mSelectionArgs;
    private final String[] mProjection;
    private final String mSelection;
    private final String mSortOrder;

    /**
     * Initializes a new instance for the given {@link QueryCondition.Builder}.
     *
     * @param builder contains necessary information of query
     */
    private QueryCondition(final Builder builder) {
        mUri = builder.mUri;
        mSelection = builder.mSelection;
        // Copying again keeps each built condition independent of the builder, which may be reused
        // and built again.
        mSelectionArgs = copyStringArraySafely(builder.mSelectionArgs);
        mProjection = copyStringArraySafely(builder.mProjection);
        mSortOrder = builder.mSortOrder;
        mWrapper = builder.mWrapper;
    }

    /**
     * Gets Uri to query.
     *
     * @return Uri to query
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Gets selection for the query.
     *
     * @return selection for the query
     */
    public String getSelection() {
        return mSelection;
    }

    /**
     * Gets new instance of selection arguments for query.
     *
     * @return new instance of selection arguments for query
     */
    public String[] getSelectionArgs() {
        return copyStringArraySafely(mSelectionArgs);
    }

    /**
     * Gets new instance of the array of String designed to select columns.
     *
     * @return new instance of the array of String designed to select columns
     */
    public String[] getProjection() {
        return copyStringArraySafely(mProjection);
    }

    /**
     * Gets sort order specified for the query.
     *
     * @return sort order specified for the query
     */
    public String getSortOrder() {
        return mSortOrder;
    }

    /**
     * Query and get {@link Cursor}.
     *
     * @param resolver for {@link ContentProvider}
     * @param cancellationSignal can be triggered on querying
     * @return {@link Cursor} for data the {@link ContentProvider} holds.
     * @see ContentResolver#query(Uri, String[], String, String[], String, CancellationSignal)
     */
    public Cursor query(final ContentResolver resolver, final CancellationSignal cancellationSignal) {
        if (null == resolver) {
            // A null resolver is rejected before any query is made.
            throw new IllegalArgumentException("ContentResolver cannnot be null!");
        }
        Cursor cursor =
                resolver.query(mUri, mProjection, mSelection, mSelectionArgs,
                        mSortOrder, cancellationSignal);

        // The wrapper applies only to non-null results and receives this condition as the sender.
        if (cursor != null && mWrapper != null) {
            cursor = mWrapper.wrapResult(this, cursor);
        }
        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QueryCondition that = (QueryCondition)o;

        // mUri must be non-null, since both equals and hashCode dereference it.
        return mUri.equals(that.mUri)
                && ((mSelection != null) ? mSelection.equals(that.mSelection) : (that.mSelection == null))
                && Arrays.equals(mSelectionArgs, that.mSelectionArgs)
                && Arrays.equals(mProjection, that.mProjection)
                && ((mSortOrder != null) ? mSortOrder.equals(that.mSortOrder) : (that.mSortOrder == null))
                    && (((mWrapper != null) ? mWrapper.isSameWrapper(that.mWrapper) : (that.mWrapper == null)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = mUri.hashCode();
        result = 31 * result + ((mSelection != null ? mSelection.hashCode() : 0));
        result = 31 * result + ((mSelectionArgs != null) ? Arrays.hashCode(mSelectionArgs) : 0);
        result = 31 * result + ((mProjection != null) ? Arrays.hashCode(mProjection) : 0);
        result = 31 * result + ((mSortOrder != null) ? mSortOrder.hashCode() : 0);
        // The wrapper is compared by isSameWrapper, so it does not contribute to the hash.
        return result;
    }

    /**
     * Copies the contents of array, or returns {@code null} if {@code original} is {@code null}.
     *
     * @return a copy of the given array, or {@code null}
     */
    private static String[] copyStringArraySafely(final String[] original) {
        return (original != null) ? Arrays.copyOf(original, original.length) : null;
    }

    /**
     * Builder of {@link QueryCondition}
     */
    public static class Builder {
        private final Uri mUri;
        private String mSelection;
        private String[] mSelectionArgs;
        private String[] mProjection;
        private String mSortOrder;
        private QueryWrapper mWrapper;

        /**
         * Start building.
         *
         * @param uri Uri to query
         */
        public Builder(final Uri uri) {
            // The uri must be non-null for equals and hashCode to work.
            mUri = uri;
        }

        /**
         * Sets selection for the query.
         *
         * @param selection for the query
         * @return this object, allowing calls to methods in this class to be chained.
         * @see ContentResolver#query(Uri, String[], String, String[], String)
         */
        public Builder setSelection(final String selection) {
            mSelection = selection;
            return this;
        }

        /**
         * Set the stored copy of it to avoid modified later.
         *
         * @param selectionArgs for the query
         * @return this object, allowing calls to methods in this class to be chained.
         * @see Builder#setSelection(String)
         */
        public Builder setSelectionArgs(final String[] selectionArgs) {
            mSelectionArgs = copyStringArraySafely(selectionArgs);
            return this;
        }

        /**
         * Set the stored copy of it to avoid modified later.
         *
         * @param projection of the query
         * @return this object, allowing calls to methods in this class to be chained.
         * @see Builder#setSelection(String)
         */
        public Builder setProjection(final String[] projection) {
            mProjection = copyStringArraySafely(projection);
            return this;
        }

        /**
         * Set sort order of the query.
         *
         * @param sortOrder of the query
         * @return this object, allowing calls to methods in this class to be chained.
         * @see Builder#setSelection(String)
         */
        public Builder setSortOrder(final String sortOrder) {
            mSortOrder = sortOrder;
            return this;
        }

        /**
         * Gives further handle on query result.
         *
         * @param wrapper to handle the data
         * @return this object, allowing calls to methods in this class to be chained.
         * @see QueryWrapper
         */
        public Builder setWrapper(final QueryWrapper wrapper) {
            mWrapper = wrapper;
            return this;
        }


        /**
         * Build current query condition.
         *
         * @return {@link QueryCondition} built
         */
        public QueryCondition build() {
            return new QueryCondition(this);
        }
    }

    /**
     * Handle the result data, appended extra decide whether two wrapper handle the result same.
     */
    public interface QueryWrapper {
        /**
         * wraps the result {@link Cursor}, the {@link Cursor} returned from ContentProvider.
         *
         * @param sender the {@link QueryCondition} which generates the result {@link Cursor}
         * @param cursor result generated from {@link Cursor}
         * @return {@link Cursor} to which final query result gives
         */
        public Cursor wrapResult(final QueryCondition sender, final Cursor cursor);

        /**
         * compare with another {@link QueryWrapper} and decided whether they handled cursor
         * in the same way.
         *
         * @param another {@link QueryWrapper} to compare with this
         * @return true if this wrapper will deal the cursor the same to the another one.
         */
        public boolean isSameWrapper(final QueryWrapper another);
    }
}
