/*
 * Holds one banner's metadata as immutable fields that are filled only through the nested Builder.
 * The Builder checks its mandatory values in build() and then hands itself to the package-private
 * constructor. The last-update time is stored as epoch milliseconds and is exposed either raw or
 * wrapped in a fresh Date.
 */
package com.velnenor.video.aggregation.model;

import java.util.Date;

/**
 * Banner object holds metadata related to a specific banner.
 */

public class Banner {

    private final String mLang;

    private final String mId;

    private final int mAgeLimit;

    private final String mRatingString;

    /**
     * Stored as epoch milliseconds rather than a Date, so no caller can change it through an
     * object returned from a getter.
     */
    private final long mLastUpdated;

    private final ImageList mImages;

    private final IntentList mActions;

    private final Category mCategory;

    /**
     * Copies the builder's values as they are at this moment, so later setter calls on the builder
     * do not affect this banner. Object references such as the image and action lists are shared,
     * not copied.
     */
    Banner(Builder builder) {
        mLang = builder.mLang;
        mId = builder.mId;
        mAgeLimit = builder.mAgeLimit;
        mRatingString = builder.mRatingString;
        mLastUpdated = builder.mLastUpdated;
        mImages = builder.mImages;
        mActions = builder.mActions;
        mCategory = builder.mCategory;
    }

    public String getLang() {
        return mLang;
    }

    public String getId() {
        return mId;
    }

    public int getAgeLimit() {
        return mAgeLimit;
    }

    public String getRatingString() {
        return mRatingString;
    }

    /**
     * Creates a new Date from the stored milliseconds on every call, so changing the returned Date
     * leaves this banner unchanged.
     */
    public Date getLastUpdated() {
        return new Date(mLastUpdated);
    }

    public long getLastUpdatedLong() {
        return mLastUpdated;
    }

    public ImageList getImages() {
        return mImages;
    }

    public IntentList getActions() {
        return mActions;
    }

    public Category getCategory() {
        return mCategory;
    }

    public static class Builder {

        private final String mId;

        private String mLang;

        private int mAgeLimit;

        private String mRatingString;

        private long mLastUpdated;

        private ImageList mImages;

        private IntentList mActions;

        private Category mCategory;

        /**
         * The id is the only constructor argument. Last-updated defaults to the current time, so
         * build() passes its time check unless setLastUpdated replaces it with the epoch itself.
         */
        public Builder(String id) {
            mId = id;
            mLastUpdated = new Date().getTime();
        }

        public Builder setLang(String lang) {
            mLang = lang;
            return this;
        }

        public Builder setAgeLimit(int ageLimit) {
            mAgeLimit = ageLimit;
            return this;
        }

        public Builder setRatingString(String ratingString) {
            mRatingString = ratingString;
            return this;
        }

        /**
         * A null date throws NullPointerException, because getTime() is called on it directly.
         */
        public Builder setLastUpdated(Date date) {
            mLastUpdated = date.getTime();
            return this;
        }

        public Builder setImages(ImageList images) {
            mImages = images;
            return this;
        }

        public Builder setActions(IntentList actions) {
            mActions = actions;
            return this;
        }

        public Builder setCategory(Category category) {
            mCategory = category;
            return this;
        }

        /**
         * Images and a non-zero time are mandatory. For example, new Builder("b1").build() throws
         * because no ImageList was set. Lang, rating, actions and category may stay null, and the
         * age limit defaults to 0.
         */
        public Banner build() {
            if (mImages == null || mLastUpdated == 0) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }
            return new Banner(this);
        }
    }
}
