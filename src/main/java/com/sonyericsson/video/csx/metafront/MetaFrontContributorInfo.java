/*
 * Holds one contributor entry in final fields filled from the nested Builder, which takes id,
 * name, type, character and attribution through setters and supplies the image URLs from its
 * MetaFrontInfoBuilder base. Its builder overrides clear(), so one builder can be reused across
 * entries.
 */
package com.sonyericsson.video.csx.metafront;

/**
 * MetaFront contributor (cast or crew member) of a program.
 */
public class MetaFrontContributorInfo {

    private final String mContributorId;
    private final String mName;
    private final String mType;
    private final String mCharacter;
    private final String mSmallImageUrl;
    private final String mMediumImageUrl;
    private final String mLargeImageUrl;
    private final String mImageAttribution;

    private MetaFrontContributorInfo(Builder builder) {
        mContributorId = builder.mContributorId;
        mName = builder.mName;
        mType = builder.mType;
        mCharacter = builder.mCharacter;
        // Image URLs are read from fields the builder inherits, since Builder declares no URL
        // fields.
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        mImageAttribution = builder.mImageAttribution;
    }

    public String getContributorId() {
        return mContributorId;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getCharacter() {
        return mCharacter;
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

    static class Builder extends MetaFrontInfoBuilder {
        private String mContributorId;
        private String mName;
        private String mType;
        private String mCharacter;
        private String mImageAttribution;

        public void setContributorId(String contributorId) {
            mContributorId = contributorId;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setType(String type) {
            mType = type;
        }

        public void setCharacter(String character) {
            mCharacter = character;
        }

        /**
         * Despite the "attribute" name, this fills mImageAttribution, which getImageAttribution
         * returns.
         */
        public void setImageAttribute(String imageAttribute) {
            mImageAttribution = imageAttribute;
        }

        public MetaFrontContributorInfo build() {
            return new MetaFrontContributorInfo(this);
        }

        @Override
        public void clear() {
            // super.clear() runs first for the inherited state; then each field this class
            // declares is nulled, so a reused builder carries none of these five values over from
            // the previous entry.
            super.clear();
            mContributorId = null;
            mName = null;
            mType = null;
            mCharacter = null;
            mImageAttribution = null;
        }
    }
}
