package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

/**
 * Epg program information.
 */
public class MetaFrontEpgInfo {

    private final String mChannelId;

    private final String mProgramId;

    private final String mTitle;

    private final String mTitleLanguage;

    private final String mSubtitle;

    private final String mScore;

    private final String mShortSynopsis;

    private final String mLongSynopsis;

    /**
     * Kept as text. The cache controller converts it with MetaFrontTimeConverter.parse before
     * storing.
     */
    private final String mStartTime;

    /**
     * The cache controller treats this as seconds and stores it multiplied by 1000 as
     * milliseconds.
     */
    private final int mDuration;

    private final String mSmallImageUrl;

    private final String mMediumImageUrl;

    private final String mLargeImageUrl;

    private final List<MetaFrontCategoryInfo> mCategories;

    private MetaFrontEpgInfo(Builder builder) {
        mChannelId = builder.mChannelId;
        mProgramId = builder.mProgramId;
        mTitle = builder.mTitle;
        mTitleLanguage = builder.mTitleLanguage;
        mSubtitle = builder.mSubtitle;
        mScore = builder.mScore;
        mShortSynopsis = builder.mShortSynopsis;
        mLongSynopsis = builder.mLongSynopsis;
        mStartTime = builder.mStartTime;
        mDuration = builder.mDuration;
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        // The category list is copied, so a later clear() or addCategory() on a reused builder
        // does not change this object.
        mCategories = new ArrayList<MetaFrontCategoryInfo>(builder.mCategories);
    }

    /**
     * @return the channelId
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * @return the programId
     */
    public String getProgramId() {
        return mProgramId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the titleLanguage
     */
    public String getTitleLanguage() {
        return mTitleLanguage;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return mSubtitle;
    }

    /**
     * @return the score
     */
    public String getScore() {
        return mScore;
    }

    /**
     * @return the shortSynopsis
     */
    public String getShortSynopsis() {
        return mShortSynopsis;
    }

    /**
     * @return the longSynopsis
     */
    public String getLongSynopsis() {
        return mLongSynopsis;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return mStartTime;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * @return the smallImageUrl
     */
    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    /**
     * @return the mediumImageUrl
     */
    public String getMediumImageUrl() {
        return mMediumImageUrl;
    }

    /**
     * @return the largeImageUrl
     */
    public String getLargeImageUrl() {
        return mLargeImageUrl;
    }

    /**
     * @return the categories
     */
    public List<MetaFrontCategoryInfo> getCategories() {
        // Returns the list held by this object itself, not a copy.
        return mCategories;
    }

    /** Builder class. */
    static class Builder extends MetaFrontInfoBuilder {
        /**
         * Image URLs, synopses and categories are inherited from MetaFrontInfoBuilder. The
         * constructor reads them directly.
         */
        private String mChannelId;
        private String mProgramId;
        private String mTitle;
        private String mTitleLanguage;
        private String mSubtitle;
        private String mScore;
        private String mStartTime;
        private int mDuration;

        /**
         * @param channelId the channelId to set
         */
        public void setChannelId(String channelId) {
            mChannelId = channelId;
        }

        /**
         * @param programId the programId to set
         */
        public void setProgramId(String programId) {
            mProgramId = programId;
        }

        /**
         * @param title the title to set
         */
        public void setTitle(String title) {
            mTitle = title;
        }

        /**
         * @param titleLanguage the titleLanguage to set
         */
        public void setTitleLanguage(String titleLanguage) {
            mTitleLanguage = titleLanguage;
        }

        /**
         * @param subtitle the subtitle to set
         */
        public void setSubtitle(String subtitle) {
            mSubtitle = subtitle;
        }

        /**
         * @param score the score to set
         */
        public void setScore(String score) {
            mScore = score;
        }

        /**
         * @param startTime the startTime to set
         */
        public void setStartTime(String startTime) {
            mStartTime = startTime;
        }

        /**
         * @param duration the duration to set
         */
        public void setDuration(int duration) {
            mDuration = duration;
        }

        /**
         * @return {@link MetaFrontEpgInfo}
         */
        public MetaFrontEpgInfo build() {
            return new MetaFrontEpgInfo(this);
        }

        @Override
        public void clear() {
            // super.clear() also empties the inherited category list. Built objects keep their own
            // copies.
            super.clear();
            mChannelId = null;
            mProgramId = null;
            mTitle = null;
            mTitleLanguage = null;
            mSubtitle = null;
            mScore = null;
            mStartTime = null;
            mDuration = 0;
        }
    }
}
