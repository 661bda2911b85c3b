/*
 * Describes one store product. The Builder fills a single VUProductInfo field by field and appends
 * cast, crew, genres, rates and SKUs, and build hands out that same object. Rate groups a rating
 * system and its image with a list of descriptors. Nothing is frozen or copied at build, so later
 * builder calls, or changes made through the lists the getters return, still alter the product.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.Sku;

import java.util.ArrayList;
import java.util.List;

/**
 * One store product, as the store provider hands it out.
 */
public class VUProductInfo {

    /**
     * A content rating and its descriptors.
     */
    public static class Rate {
        private final String mRatingSystem;
        private final String mImageUrl;
        /**
         * Starts empty; addDescriptor appends in call order and keeps duplicates.
         */
        private final List<RatingDescriptor> mDescriptors = new ArrayList<RatingDescriptor>();

        public Rate(String ratingSystem, String imageUrl) {
            mRatingSystem = ratingSystem;
            mImageUrl = imageUrl;
        }

        public void addDescriptor(RatingDescriptor descriptor) {
            mDescriptors.add(descriptor);
        }

        public String getImageUrl() {
            return mImageUrl;
        }
    }

    /**
     * One descriptor of a rating.
     */
    public static class RatingDescriptor {
        private final long mType;
        private final String mImageUrl;
        private final String mDescription;

        public RatingDescriptor(long type, String imageUrl, String description) {
            mType = type;
            mImageUrl = imageUrl;
            mDescription = description;
        }
    }

    /**
     * Builds a VUProductInfo.
     */
    public static class Builder {
        /**
         * The product under construction; setters write its fields directly, which is why those
         * fields are not final.
         */
        private final VUProductInfo mInfo;

        /**
         * Only the product id is fixed here; every other field is null, 0 or an empty list until
         * its setter or add method runs, and a setter called again overwrites the earlier value.
         */
        public Builder(String productId) {
            mInfo = new VUProductInfo(productId);
        }

        public void setName(String name) {
            mInfo.mName = name;
        }

        public void setImageUrl(String imageUrl) {
            mInfo.mImageUrl = imageUrl;
        }

        public void setType(String type) {
            mInfo.mType = type;
        }

        public void setDescription(String description) {
            mInfo.mDescription = description;
        }

        public void setShortDescription(String shortDescription) {
            mInfo.mShortDescription = shortDescription;
        }

        public void setLegalDescription(String legalDescription) {
            mInfo.mLegalDescription = legalDescription;
        }

        public void setPreviewUrl(String previewUrl) {
            mInfo.mPreviewUrl = previewUrl;
        }

        public void setSpName(String spName) {
            mInfo.mSpName = spName;
        }

        public void setCompanyName(String companyName) {
            mInfo.mCompanyName = companyName;
        }

        public void setTVInfo(TVInfo tvInfo) {
            mInfo.mTVInfo = tvInfo;
        }

        public void setCopyRight(String copyRight) {
            mInfo.mCopyRight = copyRight;
        }

        public void setReleaseYear(long releaseYear) {
            mInfo.mReleaseYear = releaseYear;
        }

        /**
         * Each call appends a new Person made from the name and role. Cast order is call order,
         * and the same name and role can be added twice.
         */
        public void addCast(String name, String role) {
            mInfo.mCast.add(new Person(name, role));
        }

        public void addCrew(String name, String role) {
            mInfo.mCrew.add(new Person(name, role));
        }

        public void addGenre(String genre) {
            mInfo.mGenres.add(genre);
        }

        public void addRate(Rate rate) {
            mInfo.mRates.add(rate);
        }

        public void addSku(Sku sku) {
            mInfo.mSkus.add(sku);
        }

        /**
         * Returns the same instance each time rather than a copy, so the builder can still change
         * the product after build.
         */
        public VUProductInfo build() {
            return mInfo;
        }
    }

    private final String mProductId;
    /**
     * Fields set through the Builder; any whose setter is never called stays null.
     */
    private String mName;
    private String mImageUrl;
    private String mType;
    private String mDescription;
    private String mShortDescription;
    private String mLegalDescription;
    private String mPreviewUrl;
    private String mSpName;
    private String mCompanyName;
    private TVInfo mTVInfo;
    private String mCopyRight;
    /**
     * Stays 0 when setReleaseYear is never called.
     */
    private long mReleaseYear;
    /**
     * Each list is created empty with the product and never replaced; the builder's add methods
     * append to them.
     */
    private final List<Person> mCast = new ArrayList<Person>();
    private final List<Person> mCrew = new ArrayList<Person>();
    private final List<String> mGenres = new ArrayList<String>();
    private final List<Rate> mRates = new ArrayList<Rate>();
    private final List<Sku> mSkus = new ArrayList<Sku>();

    private VUProductInfo(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getLegalDescription() {
        return mLegalDescription;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public TVInfo getTVInfo() {
        return mTVInfo;
    }

    public String getCopyRight() {
        return mCopyRight;
    }

    public long getReleaseYear() {
        return mReleaseYear;
    }

    /**
     * Returns the list itself, not a copy, so a caller's additions or removals show in the
     * product. The other list getters below work the same way.
     */
    public List<Person> getCast() {
        return mCast;
    }

    public List<Person> getCrew() {
        return mCrew;
    }

    public List<String> getGenres() {
        return mGenres;
    }

    public List<Rate> getRates() {
        return mRates;
    }

    public List<Sku> getSkus() {
        return mSkus;
    }
}
