package com.velnenor.video.aggregation.model;

import java.util.Date;

/**
 * Represents an item. An item is the basic entity on the aggregation feed.
 * It resemble a media entity (e.g., a movie, episode, film clip), and contain
 * references to such (e.g., in the form of an {@link IntentList}).
 */
public class Item {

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
    private final Category mCategory;
    private final CopyrightHolder mCopyrightHolder;
    private final GenreList mGenres;

    /**
     * Fields are taken from the builder as they are; anything never set stays null, or 0 for the
     * age limit.
     */
    private Item(Builder builder) {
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
        mCopyrightHolder = builder.mCopyrightHolder;
        mGenres = builder.mGenres;
    }

    /**
     * A unique ID for the item.
     *
     * @return A unique ID.
     */
    public String getId() {
        return mId;
    }

    /**
     * The language / locale for this item.
     *
     * @return The locale.
     */
    public String getLang() {
        return mLang;
    }

    /**
     * @return The title for this item.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return A short description.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return The numeric age level.
     */
    public int getAgeLimit() {
        return mAgeLimit;
    }

    /**
     * @return The string representation of the rating.
     */
    public String getRatingString() {
        return mRatingString;
    }

    /**
     * @return The time of last update as number of milliseconds since
     *         January 1, 1970, 00:00:00 GMT.
     *         This can be converted to a Date by using {@link Date#Date(long)}
     */
    public long getLastUpdated() {
        return mLastUpdated;
    }

    /**
     * @return a list of images associated with this item.
     */
    public ImageList getImages() {
        return mImages;
    }

    /**
     * @return a list of videos.
     *         <p>
     *         Can be null.
     */
    public VideoList getVideos() {
        return mVideos;
    }

    /**
     * @return a list of logos for this item.
     *         <p>
     *         Can be null.
     */
    public ImageList getLogos() {
        return mLogos;
    }

    /**
     * @return a list of generic actions for this item.
     *         <p>
     *         Can be null.
     */
    public IntentList getActions() {
        return mActions;
    }

    /**
     * @return a list of actions that when triggered will launch the item in a
     *         player.
     *         <p>
     *         Can be null.
     */
    public IntentList getPlayActions() {
        return mPlayActions;
    }

    /**
     * @return The category for this item. Can be null.
     */
    public Category getCategory() {
        return mCategory;
    }

    /**
     * @return The CopyrightHolder for this item.
     */
    public CopyrightHolder getCopyrightHolder() {
        return mCopyrightHolder;
    }

    /**
     * @return a list of the genres of this item.
     */
    public GenreList getGenres() {
        return mGenres;
    }

    /**
     * Only the id is fixed at construction; every other field is optional and keeps its default
     * unless a setter is called.
     */
    public static class Builder {

        private final String mId;

        private String mLang;
        private String mTitle;
        private String mDescription;
        /**
         * Stays 0 when setAgeLimit is never called, so 0 also means no age limit was given.
         */
        private int mAgeLimit;
        private String mRatingString;
        private long mLastUpdated;
        private ImageList mImages;
        private VideoList mVideos;
        private ImageList mLogos;
        private IntentList mActions;
        private IntentList mPlayActions;
        private Category mCategory;
        private CopyrightHolder mCopyrightHolder;
        private GenreList mGenres;

        /**
         * The id is not checked and may be null.
         */
        public Builder(String id) {
            mId = id;
            // Defaults to the construction time, so build() passes without calling setLastUpdated.
            mLastUpdated = new Date().getTime();
        }

        public Builder setLang(String lang) {
            mLang = lang;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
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
         * A null date throws NullPointerException here. A date at the epoch (0 ms) is kept but
         * makes build() fail.
         */
        public Builder setLastUpdated(Date lastUpdated) {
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

        public Builder setCategory(Category category) {
            mCategory = category;
            return this;
        }

        public Builder setCopyrightHolder(CopyrightHolder copyrightHolder) {
            mCopyrightHolder = copyrightHolder;
            return this;
        }

        public Builder setGenres(GenreList genreList) {
            mGenres = genreList;
            return this;
        }

        public Item build() {
            // Because the constructor stores the current time, this only fails when setLastUpdated
            // was given a date at exactly 0 milliseconds.
            if (mLastUpdated == 0) {
                throw new IllegalStateException("a mandatory parameter is not set");
            }

            return new Item(this);
        }
    }
}
