/*
 * Holds one contributor's details in final fields filled from the nested Builder: its setters take
 * the text fields, and build() also takes the image URLs and related-program list that Builder
 * inherits from MetaFrontInfoBuilder. Getters hand the values back unchanged.
 */
package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

/**
 * MetaFront contributor detail with the programs the contributor appears in.
 */
public class MetaFrontContributorDetailInfo {

    private final String mContributorId;
    private final String mName;
    private final String mBiography;
    /**
     * Dates are kept as the text the setters received; nothing here parses or checks them.
     */
    private final String mBirthDate;
    private final String mBirthPlace;
    private final String mDeathDate;
    private final String mDeathPlace;
    private final String mSmallImageUrl;
    private final String mMediumImageUrl;
    private final String mLargeImageUrl;
    private final String mImageAttribution;
    private final List<MetaFrontProgramInfo> mRelatedPrograms;

    private MetaFrontContributorDetailInfo(Builder builder) {
        mContributorId = builder.mContributorId;
        mName = builder.mName;
        mBiography = builder.mBiography;
        mBirthDate = builder.mBirthDate;
        mBirthPlace = builder.mBirthPlace;
        mDeathDate = builder.mDeathDate;
        mDeathPlace = builder.mDeathPlace;
        // The three image URLs come from fields Builder inherits from MetaFrontInfoBuilder, as
        // Builder declares none of them.
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        mImageAttribution = builder.mImageAttribution;
        // Copies the builder's list, so later changes to that list do not reach this object; the
        // builder's list must not be null, since the ArrayList copy constructor throws on null.
        mRelatedPrograms = new ArrayList<MetaFrontProgramInfo>(builder.mRelatedPrograms);
    }

    public String getContributorId() {
        return mContributorId;
    }

    public String getName() {
        return mName;
    }

    public String getBiography() {
        return mBiography;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public String getBirthPlace() {
        return mBirthPlace;
    }

    public String getDeathDate() {
        return mDeathDate;
    }

    public String getDeathPlace() {
        return mDeathPlace;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public String getMediumImageUrl() {
        return mMediumImageUrl;
    }

    public String getLargeImageUrl() {
        return mLargeImageUrl;
    }

    public String getImageAttribution() {
        return mImageAttribution;
    }

    /**
     * Returns this object's own list, not a copy, so a caller that modifies it changes what every
     * later call returns.
     */
    public List<MetaFrontProgramInfo> getRelatedPrograms() {
        return mRelatedPrograms;
    }

    /**
     * Declares no clear() of its own, so a clear() call cannot reset these eight fields; when one
     * builder is reused, each keeps its last value until set again.
     */
    static class Builder extends MetaFrontInfoBuilder {
        private String mContributorId;
        private String mName;
        private String mBiography;
        private String mBirthDate;
        private String mBirthPlace;
        private String mDeathDate;
        private String mDeathPlace;
        private String mImageAttribution;

        public void setContributorId(String contributorId) {
            mContributorId = contributorId;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setBiography(String biography) {
            mBiography = biography;
        }

        public void setBirthDate(String birthDate) {
            mBirthDate = birthDate;
        }

        public void setBirthPlace(String birthPlace) {
            mBirthPlace = birthPlace;
        }

        public void setDeathDate(String deathDate) {
            mDeathDate = deathDate;
        }

        public void setDeathPlace(String deathPlace) {
            mDeathPlace = deathPlace;
        }

        public void setImageAttribution(String imageAttribution) {
            mImageAttribution = imageAttribution;
        }

        /**
         * Each call makes a new object from the builder's current values; the builder stays usable
         * afterwards.
         */
        public MetaFrontContributorDetailInfo build() {
            return new MetaFrontContributorDetailInfo(this);
        }
    }
}
