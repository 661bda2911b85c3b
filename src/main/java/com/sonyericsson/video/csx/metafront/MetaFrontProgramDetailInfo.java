/*
 * Holds the detail data of one program and builds it through a reusable Builder. The Builder
 * collects the program's own text fields, contributors and airings, while synopsis, image links,
 * categories and related programs come from its MetaFrontInfoBuilder base. build() passes the
 * Builder to the private constructor, which copies each list, so later adds or clear() on the
 * Builder leave earlier results untouched. Getters hand out the object's own lists rather than
 * copies.
 */
package com.sonyericsson.video.csx.metafront;

import com.sonyericsson.video.csx.metafront.MetaFrontProgramInfo.Airing;

import java.util.ArrayList;
import java.util.List;

/**
 * Program Detailed information.
 */
public class MetaFrontProgramDetailInfo {

    private final String mProgramId;

    private final String mTitle;

    private final String mTitleLanguage;

    private final String mSubtitle;

    private final String mShortSynopsis;

    private final String mLongSynopsis;

    private final String mSynopsisLanguage;

    private final List<MetaFrontCategoryInfo> mCategories;

    private final String mCopyright;

    private final String mSmallImageUrl;

    private final String mMediumImageUrl;

    private final String mLargeImageUrl;

    private final String mImageAttribution;

    private final List<MetaFrontContributorInfo> mContributors;

    private final List<MetaFrontProgramInfo> mRecommendations;

    private final List<Airing> mAirings;

    /**
     * Reads the builder's fields directly and copies each of the four lists into a new ArrayList,
     * so the built object shares no list with the Builder.
     */
    private MetaFrontProgramDetailInfo(Builder builder) {
        mProgramId = builder.mProgramId;
        mTitle = builder.mTitle;
        mTitleLanguage = builder.mTitleLanguage;
        mSubtitle = builder.mSubtitle;
        mShortSynopsis = builder.mShortSynopsis;
        mLongSynopsis = builder.mLongSynopsis;
        mSynopsisLanguage = builder.mSynopsisLanguage;
        mCategories = new ArrayList<MetaFrontCategoryInfo>(builder.mCategories);
        mCopyright = builder.mCopyright;
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        mImageAttribution = builder.mImageAttribution;
        mContributors = new ArrayList<MetaFrontContributorInfo>(builder.mContributors);
        // The base builder's related programs become this object's recommendations, in the order
        // they were added.
        mRecommendations = new ArrayList<MetaFrontProgramInfo>(builder.mRelatedPrograms);
        mAirings = new ArrayList<Airing>(builder.mAirings);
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
     * @return the synopsisLanguage
     */
    public String getSynopsisLanguage() {
        return mSynopsisLanguage;
    }

    /**
     * @return the categories
     */
    public List<MetaFrontCategoryInfo> getCategories() {
        // Returns the stored list itself, so a caller's changes to it show in every later call.
        return mCategories;
    }

    /**
     * @return the copyright
     */
    public String getCopyright() {
        return mCopyright;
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
     * @return the imageAttribution
     */
    public String getImageAttribution() {
        return mImageAttribution;
    }

    /**
     * @return the contributors
     */
    public List<MetaFrontContributorInfo> getContributors() {
        return mContributors;
    }

    /**
     * @return the related programs
     */
    public List<MetaFrontProgramInfo> getRecommendations() {
        return mRecommendations;
    }

    /**
     * @return the list for airing.
     */
    public List<Airing> getAirings() {
        return mAirings;
    }

    /** Builder class. */
    static class Builder extends MetaFrontInfoBuilder {

        private String mProgramId;

        private String mTitle;

        private String mTitleLanguage;

        private String mSubtitle;

        private String mCopyright;

        private String mImageAttribution;

        private List<MetaFrontContributorInfo> mContributors;

        private List<Airing> mAirings;

        /**
         * Both own lists start empty, like the base lists made by super(), so the add methods,
         * clear() and build() never meet a null list.
         */
        Builder() {
            super();
            mContributors = new ArrayList<MetaFrontContributorInfo>();
            mAirings = new ArrayList<Airing>();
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
         * @param copyright the copyright to set
         */
        public void setCopyright(String copyright) {
            mCopyright = copyright;
        }

        /**
         * @param imageAttribute the imageAttribute to set
         */
        public void setImageAttribute(String imageAttribute) {
            // Stored as mImageAttribution, which getImageAttribution returns.
            mImageAttribution = imageAttribute;
        }

        /**
         * @param contributor the contributor to add.
         */
        public void addContributor(MetaFrontContributorInfo contributor) {
            // Appends in call order; duplicates are kept.
            mContributors.add(contributor);
        }

        /**
         * @param airings the airings to set
         */
        public void setAiring(List<Airing> airings) {
            // Replaces any airings gathered so far with a copy of the given list, so later changes
            // to the caller's list are not seen; a null list makes the ArrayList constructor throw
            // NullPointerException.
            mAirings = new ArrayList<Airing>(airings);
        }

        /**
         * @return {@link MetaFrontProgramDetailInfo}
         */
        public MetaFrontProgramDetailInfo build() {
            // Can be called more than once; each result gets its own copies of the lists as they
            // stand at that call.
            return new MetaFrontProgramDetailInfo(this);
        }

        /**
         * Resets the base fields through super.clear() and then this builder's own, leaving it
         * ready to build another program.
         */
        @Override
        public void clear() {
            super.clear();
            mProgramId = null;
            mTitle = null;
            mTitleLanguage = null;
            mSubtitle = null;
            mCopyright = null;
            mImageAttribution = null;
            // Lists are emptied in place; objects already built keep their contents because the
            // constructor copied them.
            mContributors.clear();
            mAirings.clear();
        }
    }
}
