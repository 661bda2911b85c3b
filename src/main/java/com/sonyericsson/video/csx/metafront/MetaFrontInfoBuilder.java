package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic Builder class.
 */
/* package */class MetaFrontInfoBuilder {
    /**
     * Fields are package-private so the entity constructors in this package can read them
     * directly.
     */
    String mSmallImageUrl;

    String mMediumImageUrl;

    String mLargeImageUrl;

    String mXlargeImageUrl;

    String mThumbnailImageUrl;

    String mShortSynopsis;

    String mLongSynopsis;

    String mSynopsisLanguage;

    List<MetaFrontCategoryInfo> mCategories;

    List<MetaFrontProgramInfo> mRelatedPrograms;

    /* package */MetaFrontInfoBuilder() {
        // Lists are created once here, so the add methods never see null. clear() empties these
        // same instances instead of replacing them.
        mCategories = new ArrayList<MetaFrontCategoryInfo>();
        mRelatedPrograms = new ArrayList<MetaFrontProgramInfo>();
    }

    /**
     * @param smallImageUrl the smallImageUrl to set
     */
    public void setSmallImageUrl(String smallImageUrl) {
        mSmallImageUrl = smallImageUrl;
    }

    /**
     * @param mediumImageUrl the mediumImageUrl to set
     */
    public void setMediumImageUrl(String mediumImageUrl) {
        mMediumImageUrl = mediumImageUrl;
    }

    /**
     * @param largeImageUrl the largeImageUrl to set
     */
    public void setLargeImageUrl(String largeImageUrl) {
        mLargeImageUrl = largeImageUrl;
    }

    /**
     * @param mXlargeImageUrl the mXlargeImageUrl to set
     */
    public void setXlargeImageUrl(String mXlargeImageUrl) {
        this.mXlargeImageUrl = mXlargeImageUrl;
    }

    /**
     * @param thumbnailImageUrl the thumbnailImageUrl to set
     */
    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        mThumbnailImageUrl = thumbnailImageUrl;
    }

    /**
     * @param shortSynopsis the shortSynopsis to set
     */
    public void setShortSynopsis(String shortSynopsis) {
        mShortSynopsis = shortSynopsis;
    }

    /**
     * @param longSynopsis the longSynopsis to set
     */
    public void setLongSynopsis(String longSynopsis) {
        mLongSynopsis = longSynopsis;
    }

    /**
     * @param synopsisLanguage the synopsisLanguage to set
     */
    public void setSynopsisLanguage(String synopsisLanguage) {
        mSynopsisLanguage = synopsisLanguage;
    }

    /**
     * @param category the category to add.
     */
    public void addCategory(MetaFrontCategoryInfo category) {
        mCategories.add(category);
    }

    /**
     * @param relatedProgram the relatedProgram to add.
     */
    public void addRelatedProgram(MetaFrontProgramInfo relatedProgram) {
        mRelatedPrograms.add(relatedProgram);
    }

    /**
     * Clear all building settings.
     */
    public void clear() {
        mSmallImageUrl = null;
        mMediumImageUrl = null;
        mLargeImageUrl = null;
        mXlargeImageUrl = null;
        mThumbnailImageUrl = null;
        mShortSynopsis = null;
        mLongSynopsis = null;
        mSynopsisLanguage = null;
        // Built objects are not affected, because their constructors copy these lists.
        mCategories.clear();
        mRelatedPrograms.clear();
    }

}
