package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

/**
 * MetaFront video contributor detail info structure.
 */
public class MetaFrontVideoContributorDetailInfo {

    private final String mContributorId;
    private final String mName;
    private final String mBirthDate;
    private final String mBirthPlace;
    private final String mDeathDate;
    private final String mDeathPlace;
    private final String mBiography;
    private final int mWorkRangeStart;
    private final int mWorkRangeEnd;
    private final int mWorkRangeTotal;
    private final List<MetaFrontVideoContributorDetailWorksInfo> mWorks;
    private final String mThumbnailImageUrl;
    private final String mSmallImageUrl;
    private final String mMediumImageUrl;
    private final String mLargeImageUrl;
    private final String mXlargeImageUrl;
    private final String mImageAttribution;
    private final List<Roles> mRoles;

    /**
     * Constructs a meta front video contributor detail info structure.
     *
     * @param builder Info builder.
     */
    private MetaFrontVideoContributorDetailInfo(final Builder builder) {
        // Only Builder.build() calls this. Fields left unset on the builder come through as null
        // strings and 0 ints.
        mContributorId = builder.mContributorId;
        mName = builder.mName;
        mBirthDate = builder.mBirthDate;
        mBirthPlace = builder.mBirthPlace;
        mDeathDate = builder.mDeathDate;
        mDeathPlace = builder.mDeathPlace;
        mBiography = builder.mBiography;
        mWorkRangeStart = builder.mWorkRangeStart;
        mWorkRangeEnd = builder.mWorkRangeEnd;
        mWorkRangeTotal = builder.mWorkRangeTotal;
        // Works and roles are copied into new lists, so later addWorks, addRoles or clear calls on
        // the same builder leave this instance unchanged. The elements themselves are shared, not
        // copied.
        mWorks = new ArrayList<MetaFrontVideoContributorDetailWorksInfo>(builder.mWorks);
        mThumbnailImageUrl = builder.mThumbnailImageUrl;
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        mXlargeImageUrl = builder.mXlargeImageUrl;
        mImageAttribution = builder.mImageAttribution;
        mRoles = new ArrayList<MetaFrontVideoContributorDetailInfo.Roles>(builder.mRoles);
    }

    /**
     * Return contributor id.
     *
     * @return Contributor id <p>Type: STRING</p>.
     */
    public String getContributorId() {
        return mContributorId;
    }

    /**
     * Return name.
     *
     * @return Name <p>Type: STRING</p>.
     */
    public String getName() {
        return mName;
    }

    /**
     * Return birth date.
     *
     * @return Birth date <p>Type: STRING</p>.
     */
    public String getBirthDate() {
        return mBirthDate;
    }

    /**
     * Return birth place.
     *
     * @return Birth place <p>Type: STRING</p>.
     */
    public String getBirthPlace() {
        return mBirthPlace;
    }

    /**
     * Return death date.
     *
     * @return Death date <p>Type: STRING</p>.
     */
    public String getDeathDate() {
        return mDeathDate;
    }

    /**
     * Return death place.
     *
     * @return Death place <p>Type: STRING</p>.
     */
    public String getDeathPlace() {
        return mDeathPlace;
    }

    /**
     * Return biography.
     *
     * @return Biography <p>Type: STRING</p>.
     */
    public String getBiography() {
        return mBiography;
    }

    /**
     * Return work range start.
     *
     * @return Work range start <p>Type: INTEGER</p>.
     */
    public int getWorkRangeStart() {
        return mWorkRangeStart;
    }

    /**
     * Return work range end.
     *
     * @return Work range end <p>Type: INTEGER</p>.
     */
    public int getWorkRangeEnd() {
        return mWorkRangeEnd;
    }

    /**
     * Return work range total.
     *
     * @return Work range total <p>Type: INTEGER</p>.
     */
    public int getWorkRangeTotal() {
        return mWorkRangeTotal;
    }

    /**
     * Return works.
     *
     * @return Works
     */
    public List<MetaFrontVideoContributorDetailWorksInfo> getWorks() {
        // Returns this instance's own modifiable list, so changes made through it change this
        // object.
        return mWorks;
    }

    /**
     * Return thumbnail image url.
     *
     * @return Thumbnail image url<p>Type: STRING</p>.
     */
    public String getThumbnailImageUrl() {
        return mThumbnailImageUrl;
    }

    /**
     * Return small image url.
     *
     * @return Small image url<p>Type: STRING</p>.
     */
    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    /**
     * Return medium image url.
     *
     * @return Medium image url <p>Type: STRING</p>.
     */
    public String getMediumImageUrl() {
        return mMediumImageUrl;
    }

    /**
     * Return large image url.
     *
     * @return Large image url <p>Type: STRING</p>.
     */
    public String getLargeImageUrl() {
        return mLargeImageUrl;
    }

    /**
     * Return xlarge image url.
     *
     * @return xlarge image url <p>Type: STRING</p>.
     */
    public String getXlargeImageUrl() {
        return mXlargeImageUrl;
    }

    /**
     * Return image attribution.
     *
     * @return Image attribution <p>Type: STRING</p>.
     */
    public String getImageAttribution() {
        return mImageAttribution;
    }

    /**
     * Return roles.
     *
     * @return List of roles.
     */
    public List<Roles> getRoles() {
        // As with getWorks, this is the instance's own modifiable list, in the order addRoles was
        // called.
        return mRoles;
    }

    /**
     * Builder for {@link MetaFrontVideoContributorDetailInfo}.
     */
    static class Builder extends MetaFrontInfoBuilder {

        private String mContributorId;
        private String mName;
        private String mBirthDate;
        private String mBirthPlace;
        private String mDeathDate;
        private String mDeathPlace;
        private String mBiography;
        private int mWorkRangeStart;
        private int mWorkRangeEnd;
        private int mWorkRangeTotal;
        private List<MetaFrontVideoContributorDetailWorksInfo> mWorks =
                new ArrayList<MetaFrontVideoContributorDetailWorksInfo>();
        private String mImageAttribution;
        private List<Roles> mRoles = new ArrayList<MetaFrontVideoContributorDetailInfo.Roles>();

        /**
         * Sets contributor id.
         *
         * @param contributorId Contributor id.
         */
        public void setContributorId(final String contributorId) {
            mContributorId = contributorId;
        }

        /**
         * Sets name.
         *
         * @param name Name.
         */
        public void setName(final String name) {
            mName = name;
        }

        /**
         * Sets birth date.
         *
         * @param birthDate Birth date.
         */
        public void setBirthDate(final String birthDate) {
            mBirthDate = birthDate;
        }

        /**
         * Sets birth place.
         *
         * @param birthPlace Birth place.
         */
        public void setBirthPlace(final String birthPlace) {
            mBirthPlace = birthPlace;
        }

        /**
         * Sets death date.
         *
         * @param deathDate Death date.
         */
        public void setDeathDate(final String deathDate) {
            mDeathDate = deathDate;
        }

        /**
         * Sets death place.
         *
         * @param deathPlace Death place.
         */
        public void setDeathPlace(final String deathPlace) {
            mDeathPlace = deathPlace;
        }

        /**
         * Sets biography.
         *
         * @param biography Biography.
         */
        public void setBiography(final String biography) {
            mBiography = biography;
        }

        /**
         * Sets work range start.
         *
         * @param workRangeStart Work range start.
         */
        public void setWorkRangeStart(final int workRangeStart) {
            mWorkRangeStart = workRangeStart;
        }

        /**
         * Sets work range end.
         *
         * @param workRangeEnd Work range end.
         */
        public void setWorkRangeEnd(final int workRangeEnd) {
            mWorkRangeEnd = workRangeEnd;
        }

        /**
         * Sets work range total.
         *
         * @param workRangeTotal Work range total.
         */
        public void setWorkRangeTotal(final int workRangeTotal) {
            mWorkRangeTotal = workRangeTotal;
        }

        /**
         * add works.
         *
         * @param work Works data of contributor detail.
         */
        public void addWorks(final MetaFrontVideoContributorDetailWorksInfo work) {
            // Appends in call order. Null and duplicate entries are kept as given.
            mWorks.add(work);
        }

        /**
         * Sets thumbnail image url.
         *
         * @param thumbnailImageUrl Thumbnail Image url.
         */
        @Override
        public void setThumbnailImageUrl(final String thumbnailImageUrl) {
            mThumbnailImageUrl =  thumbnailImageUrl;
        }
        /**
         * Sets small image url.
         *
         * @param smallImageUrl Small image url.
         */
        @Override
        public void setSmallImageUrl(final String smallImageUrl) {
            mSmallImageUrl =  smallImageUrl;
        }

        /**
         * Sets medium image url.
         *
         * @param mediumImageUrl Medium image url.
         */
        @Override
        public void setMediumImageUrl(final String mediumImageUrl) {
            mMediumImageUrl =  mediumImageUrl;
        }

        /**
         * Sets large image url.
         *
         * @param largeImageUrl Large image url.
         */
        @Override
        public void setLargeImageUrl(final String largeImageUrl) {
            mLargeImageUrl =  largeImageUrl;
        }

        /**
         * Sets xlarge image url.
         *
         * @param xlargeImageUrl xlarge image url.
         */
        @Override
        public void setXlargeImageUrl(final String xlargeImageUrl) {
            mXlargeImageUrl =  xlargeImageUrl;
        }

        /**
         * Sets image attribution.
         *
         * @param imageAttribution Image attribution.
         */
        public void setImageAttribution(final String imageAttribution) {
            mImageAttribution =  imageAttribution;
        }

        /**
         * Adds a role.
         *
         * @param role Role.
         * @param roleCategory Role Category.
         */
        public void addRoles(final String role, final String roleCategory) {
            // Wraps the pair in a new Roles. Either string may be null, and the order of calls is
            // kept.
            mRoles.add(new Roles(role, roleCategory));
        }

        /**
         * Builds a {@link MetaFrontVideoContributorDetailInfo} structure.
         *
         * @return A {@link MetaFrontVideoContributorDetailInfo} structure.
         */
        public MetaFrontVideoContributorDetailInfo build() {
            // Each call makes a new instance from the current state. The builder keeps its data
            // and can be built again.
            return new MetaFrontVideoContributorDetailInfo(this);
        }

        /**
         * Removes all data set on this builder.
         */
        @Override
        public void clear() {
            // The superclass is cleared first. Then every field here goes back to its initial
            // value: null strings, 0 ints and empty lists.
            super.clear();

            mContributorId = null;
            mName = null;
            mBirthDate = null;
            mBirthPlace = null;
            mDeathDate = null;
            mDeathPlace = null;
            mBiography = null;
            mWorkRangeStart = 0;
            mWorkRangeEnd = 0;
            mWorkRangeTotal = 0;
            // The lists are cleared in place rather than replaced. Built instances hold their own
            // copies, so they keep their works and roles.
            mWorks.clear();
            mThumbnailImageUrl = null;
            mSmallImageUrl = null;
            mMediumImageUrl = null;
            mLargeImageUrl = null;
            mXlargeImageUrl = null;
            mImageAttribution = null;
            mRoles.clear();

        }
    }

    /**
     * Data structure for storing role category.
     */
    public static class Roles {
        /**
         * These fields are public and final, and also readable through the getters. A Roles never
         * changes after construction.
         */
        public final String mRole;
        public final String mRoleCategory;

        /**
         * Construct Role information with the provided parameters.
         *
         * @param role Role.
         * @param roleCategory Role category.
         */
        public Roles(final String role, final String roleCategory) {
            mRole = role;
            mRoleCategory = roleCategory;
        }

        /**
         * Gets role.
         *
         * @return Role.
         */
        public String getRole() {
            return mRole;
        }

        /**
         * Gets role category.
         *
         * @return Role category.
         */
        public String getRoleCategory() {
            return mRoleCategory;
        }
    }
}
