/*
 * Immutable feed entry carrying text, rating, update time, images, videos, logos, two action lists
 * and a category, filled in through its nested Builder. The builder seeds the update time with the
 * current time, and its setters store values without checks. build() requires only that images are
 * present and the time is non-zero before copying each value into the private FeedItem
 * constructor. Unlike FeedBanner, the update time is returned only as epoch milliseconds.
 */
package com.velnenor.video.aggregation.feedclient;

import java.util.Date;

public class FeedItem {

    private final String mLang;
    private final String mId;
    private final String mTitle;
    private final String mDescription;
    private final int mAgeLimit;
    private final String mRatingString;
    private final long mLastUpdated;
    private final ImageList mImages;
    private final VideoList mVideos;
    private final ImageList mLogos;
    private final IntentList mActions;
    private final IntentList mPlayActions;
    private final FeedCategory mCategory;

    /**
     * Only reachable from Builder.build(), so every FeedItem has passed its mandatory-field check.
     */
    private FeedItem(Builder builder) {
        mLang = builder.mLang;
        mId = builder.mId;
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mAgeLimit = builder.mAgeLimit;
        mRatingString = builder.mRatingString;
        mLastUpdated = builder.mLastUpdated;
        mImages = builder.mImages;
        mVideos = builder.mVideos;
        mLogos = builder.mLogos;
        mActions = builder.mActions;
        mPlayActions = builder.mPlayActions;
        mCategory = builder.mCategory;
    }

    public String getId() {
        return mId;
    }

    public String getLang() {
        return mLang;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getAgeLimit() {
        return mAgeLimit;
    }

    public String getRatingString() {
        return mRatingString;
    }

    /**
     * Raw epoch milliseconds, taken from Date.getTime() or from the builder's creation time.
     */
    public long getLastUpdated() {
        return mLastUpdated;
    }

    public ImageList getImages() {
        return mImages;
    }

    public VideoList getVideos() {
        return mVideos;
    }

    public ImageList getLogos() {
        return mLogos;
    }

    public IntentList getActions() {
        return mActions;
    }

    public IntentList getPlayActions() {
        return mPlayActions;
    }

    public FeedCategory getCategory() {
        return mCategory;
    }

    public static class Builder {
        private String mLang;
        private final String mId;
        private String mTitle;
        private String mDescription;
        private int mAgeLimit;
        private String mRatingString;
        private long mLastUpdated;
        private ImageList mImages;
        private VideoList mVideos;
        private ImageList mLogos;
        private IntentList mActions;
        private IntentList mPlayActions;
        private FeedCategory mCategory;

        public Builder(String id) {
            mId = id;
            // The default update time is when the builder is created, which keeps build() from
            // failing when setLastUpdated is skipped.
            mLastUpdated = new Date().getTime();
        }

        /**
         * This setter and the next two return nothing, so they are called as separate statements
         * and cannot be chained with the Builder-returning setters.
         */
        public void setLang(String lang) {
            mLang = lang;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setDescription(String description) {
            mDescription = description;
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
            // new Date(0) yields zero and makes build() throw; a null Date throws
            // NullPointerException here.
            mLastUpdated = lastUpdated.getTime();
            return this;
        }

        public Builder setImages(ImageList images) {
            mImages = images;
            return this;
        }

        public Builder setVideos(VideoList videos) {
            mVideos = videos;
            return this;
        }

        public Builder setLogos(ImageList logos) {
            mLogos = logos;
            return this;
        }

        public Builder setActions(IntentList actions) {
            mActions = actions;
            return this;
        }

        public Builder setPlayActions(IntentList playActions) {
            mPlayActions = playActions;
            return this;
        }

        public Builder setCategory(FeedCategory category) {
            mCategory = category;
            return this;
        }

        public FeedItem build() {
            // Images must be set, even if only to an empty ImageList; videos, logos, actions,
            // category and id may all stay null. The time check fails only when the time was set
            // to the epoch.
            if (mImages == null || mLastUpdated == 0) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }
            return new FeedItem(this);
        }
    }
}
