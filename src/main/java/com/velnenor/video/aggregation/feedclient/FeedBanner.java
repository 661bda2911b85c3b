/*
 * Immutable banner record assembled through its nested Builder. The builder collects language, id,
 * age limit, rating text, update time, images, actions and category. build() checks the mandatory
 * parts before copying every value into FeedBanner. The update time is kept as epoch milliseconds
 * and handed out either raw or wrapped in a new Date.
 */
package com.velnenor.video.aggregation.feedclient;

import java.util.Date;

public class FeedBanner {

    private final String mLang;
    private final String mId;
    private final int mAgeLimit;
    private final String mRatingString;
    private final long mLastUpdated;
    private final ImageList mImages;
    private final IntentList mActions;
    private final FeedCategory mCategory;

    FeedBanner(Builder builder) {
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
     * Each call makes a fresh Date, so a caller changing it does not alter the banner.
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

    public FeedCategory getCategory() {
        return mCategory;
    }

    public static class Builder {
        private String mLang;
        private final String mId;
        private int mAgeLimit;
        private String mRatingString;
        private long mLastUpdated;
        private ImageList mImages;
        private IntentList mActions;
        private FeedCategory mCategory;

        public Builder(String id) {
            mId = id;
            // Defaults to construction time, so a banner built without setLastUpdated still passes
            // the check in build().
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

        public Builder setLastUpdated(Date lastUpdated) {
            // A null Date throws NullPointerException here; new Date(0) stores zero, which build()
            // then rejects.
            mLastUpdated = lastUpdated.getTime();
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

        public Builder setCategory(FeedCategory category) {
            mCategory = category;
            return this;
        }

        public FeedBanner build() {
            // Only images and a non-zero time are required; since the time defaults to now, zero
            // arises only from setLastUpdated(new Date(0)). The id and all other fields may stay
            // null.
            if (mImages == null || mLastUpdated == 0) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }
            return new FeedBanner(this);
        }
    }
}
