/*
 * Immutable value holder for one TV series entry, filled through the nested Builder. The Builder
 * constructor takes the required title and episode number, optional setters add the rest, and
 * build copies every field into a new instance. Getters only return the stored values.
 */
package com.sonyericsson.video.browser.provider;

class VUTvSeriesInfo {

    private final String mTitle;
    private final String mSeriesName;
    private final String mSeasonName;
    private final long mSeasonOrder;
    private final long mEpisodeNumber;
    private final String mThumbUri;
    private final String mData;
    private final long mNumOfContents;

    /**
     * Private, so instances come only from Builder.build; setter calls made on the builder after
     * build do not change an instance already built.
     */
    private VUTvSeriesInfo(Builder builder) {
        mTitle = builder.mTitle;
        mSeriesName = builder.mSeriesName;
        mSeasonName = builder.mSeasonName;
        mSeasonOrder = builder.mSeasonOrder;
        mEpisodeNumber = builder.mEpisodeNumber;
        mThumbUri = builder.mThumbUri;
        mData = builder.mData;
        mNumOfContents = builder.mNumOfContents;
    }

    String getTitle() {
        return mTitle;
    }

    String getSeriesName() {
        return mSeriesName;
    }

    String getSeasonName() {
        return mSeasonName;
    }

    long getSeasonOrder() {
        return mSeasonOrder;
    }

    long getEpisodeNumber() {
        return mEpisodeNumber;
    }

    String getThumbUri() {
        return mThumbUri;
    }

    String getData() {
        return mData;
    }

    long getNumOfContents() {
        return mNumOfContents;
    }

    /**
     * Builder for the {@link VUTvSeriesInfo}.
     */
    static class Builder {

        private String mTitle;
        private String mSeriesName;
        private String mSeasonName;
        /**
         * Numeric fields whose setters are never called stay 0, and string fields stay null.
         */
        private long mSeasonOrder;
        private long mEpisodeNumber;
        private String mThumbUri;
        private String mData;
        private long mNumOfContents;

        /**
         * Constructor.
         * @param title for VUTvSeriesInfo
         * @param episodeNumber for VUTvSeriesInfo
         */
        Builder(String title, long episodeNumber) {
             // The title must be non-null and the episode number zero or more. For example,
             // Builder("Pilot", -1) throws, while an episode number of 0 is accepted.
             if (title == null || episodeNumber < 0) {
                throw new IllegalArgumentException("No values can be null.");
            }

            mTitle = title;
            mEpisodeNumber = episodeNumber;
        }

        /**
         * Each setter returns the builder for chaining and accepts null or any number without
         * checks.
         */
        Builder setSeriesName(String seriesName) {
            mSeriesName = seriesName;
            return this;
        }

        Builder setSeasonName(String seasonName) {
            mSeasonName = seasonName;
            return this;
        }

        Builder setSeasonOrder(long seasonOrder) {
            mSeasonOrder = seasonOrder;
            return this;
        }

        Builder setThumbUri(String thumbUri) {
            mThumbUri = thumbUri;
            return this;
        }

        Builder setData(String data) {
            mData = data;
            return this;
        }

        Builder setNumOfContents(long numOfContents) {
            mNumOfContents = numOfContents;
            return this;
        }

        VUTvSeriesInfo build() {
            return new VUTvSeriesInfo(this);
        }
    }
}
