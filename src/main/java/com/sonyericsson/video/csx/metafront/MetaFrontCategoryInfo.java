package com.sonyericsson.video.csx.metafront;

/**
 * Category information.
 */
public class MetaFrontCategoryInfo {

    /** Category ID */
    private final int mCategoryId;
    /** Category name */
    private final String mCategoryName;
    /** Sub category ID */
    private final int mSubCategoryId;
    /** Sub category name */
    private final String mSubCategoryName;

    /**
     * All fields are final and copied from the builder once. Later builder changes or clear() do
     * not affect this object.
     */
    private MetaFrontCategoryInfo(final Builder builder) {
        mCategoryId = builder.mCategoryId;
        mCategoryName = builder.mCategoryName;
        mSubCategoryId = builder.mSubCategoryId;
        mSubCategoryName = builder.mSubCategoryName;
    }

    /**
     * Gets the category ID.
     *
     * @return The category ID
     */
    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * Gets the category name.
     *
     * @return The category name
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    /**
     * Gets the sub category ID.
     *
     * @return the sub category ID
     */
    public int getSubCategoryId() {
        return mSubCategoryId;
    }

    /**
     * Gets the sub category name.
     *
     * @return the sub category name
     */
    public String getSubCategoryName() {
        return mSubCategoryName;
    }

    /**
     * Builder class of {@link MetaFrontCategoryInfo}.
     */
    static class Builder {

        /** Category ID */
        private int mCategoryId;
        /** Category name */
        private String mCategoryName;
        /** Sub category ID */
        private int mSubCategoryId;
        /** Sub category name */
        private String mSubCategoryName;

        /**
         * Package-private, so only this package creates builders, even though the setters are
         * public.
         */
        Builder() {
        }

        /**
         * Sets the category ID.
         *
         * @param categoryId The category ID to set.
         */
        public void setCategoryId(final int categoryId) {
            mCategoryId = categoryId;
        }

        /**
         * Sets the category name.
         *
         * @param categoryName The category name to set.
         */
        public void setCategoryName(final String categoryName) {
            mCategoryName = categoryName;
        }

        /**
         * Sets the sub category ID.
         *
         * @param subCategoryId The sub category ID to set.
         */
        public void setSubCategoryId(final int subCategoryId) {
            mSubCategoryId = subCategoryId;
        }

        /**
         * Sets the sub category name.
         *
         * @param subCategoryName The sub category name to set.
         */
        public void setSubCategoryName(final String subCategoryName) {
            mSubCategoryName = subCategoryName;
        }

        /**
         * Builds the MetaFrontCategoryInfo object.
         *
         * @return Built MetaFrontCategoryInfo object.
         */
        public MetaFrontCategoryInfo build() {
            // May be called before any setter. Ids are then 0 and names null, the same as after
            // clear().
            return new MetaFrontCategoryInfo(this);
        }

        /**
         * Clears all set parameter.
         */
        public void clear() {
            // Resets to the defaults of a new builder, so one builder can be reused for the next
            // record.
            mCategoryId = 0;
            mCategoryName = null;
            mSubCategoryId = 0;
            mSubCategoryName = null;
        }
    }
}
