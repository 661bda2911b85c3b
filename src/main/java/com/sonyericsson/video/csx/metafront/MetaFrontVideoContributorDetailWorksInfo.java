package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for an individual video contributor detail works response
 */
public class MetaFrontVideoContributorDetailWorksInfo {

    /**
     * The image URL fields are read from the Builder but not declared in it, so they come from
     * MetaFrontInfoBuilder and are set through its overridden setters.
     */
    private final String mTitle;
    private final String mThumbnailImageUrl;
    private final String mSmallImageUrl;
    private final String mMediumImageUrl;
    private final String mLargeImageUrl;
    private final String mXlargeImageUrl;
    private final String mImageAttribution;
    private final String mDateOriginalRelease;
    private final String mVideoProductionType;
    private final String mId;
    private final List<Genres> mGenres;
    private final List<ExternalLinks> mExternalLinks;
    /**
     * The season and episode values are kept as strings exactly as set. Nothing here parses or
     * range-checks them, so they may be non-numeric or null.
     */
    private final String mSeasonEpisode;
    private final String mSeasonEpisodeCount;
    private final String mSeasonNumber;
    private final String mSeasonId;
    private final String mSeriesTitle;
    private final String mSeriesId;

    /**
     * Both lists are copied, so a built instance never shares a list with the Builder. Without the
     * copy, a later addGenres() or clear() on a reused Builder would change or empty the genres
     * and links of objects already built.
     */
    private MetaFrontVideoContributorDetailWorksInfo(final Builder builder) {
        mTitle = builder.mTitle;
        mThumbnailImageUrl = builder.mThumbnailImageUrl;
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        mXlargeImageUrl = builder.mXlargeImageUrl;
        mImageAttribution = builder.mImageAttribution;
        mDateOriginalRelease = builder.mDateOriginalRelease;
        mVideoProductionType = builder.mVideoProductionType;
        mId = builder.mId;
        mGenres = new ArrayList<>(builder.mGenres);
        mExternalLinks = new ArrayList<>(builder.mExternalLinks);
        mSeasonEpisode = builder.mSeasonEpisode;
        mSeasonEpisodeCount = builder.mSeasonEpisodeCount;
        mSeasonNumber = builder.mSeasonNumber;
        mSeasonId = builder.mSeasonId;
        mSeriesTitle = builder.mSeriesTitle;
        mSeriesId = builder.mSeriesId;
    }

    /**
     * Returns title of the video.
     *
     * @return Title of the video if available, null if not available.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns URL for thumbnail image of the video.
     *
     * @return URL for thumbnail image of the video if available, null if not available.
     */
    public String getThumbnailImageUrl() {
        return mThumbnailImageUrl;
    }

    /**
     * Returns URL for small image of the video.
     *
     * @return URL for small image of the video if available, null if not available.
     */
    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    /**
     * Returns URL for medium image of the video.
     *
     * @return URL for medium image of the video if available, null if not available.
     */
    public String getMediumImageUrl() {
        return mMediumImageUrl;
    }

    /**
     * Returns URL for large image of the video.
     *
     * @return URL for large image of the video if available, null if not available.
     */
    public String getLargeImageUrl() {
        return mLargeImageUrl;
    }

    /**
     * Returns URL for xlarge (as in extra large) image of the video.
     *
     * @return URL for xlarge image of the video if available, null if not available.
     */
    public String getXlargeImageUrl() {
        return mXlargeImageUrl;
    }

    /**
     * Returns image attribution of the video.
     *
     * @return Image attribution of the video if available, null if not available.
     */
    public String getImageAttribution() {
        return mImageAttribution;
    }

    /**
     * Returns date of original release of the video.
     *
     * @return Date of original release of the video if available, null if not available.
     */
    public String getDateOriginalRelease() {
        return mDateOriginalRelease;
    }

    /**
     * Returns video production type of the video.
     *
     * @return Video production type of the video if available, null if not available.
     */
    public String getVideoProductionType() {
        return mVideoProductionType;
    }

    /**
     * Returns id of the video.
     *
     * @return Id of the video if available, null if not available.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns genres of the video.
     *
     * @return Genres of the video, empty if not available.
     */
    public List<Genres> getGenres() {
        // This is never null, because the constructor always creates a list, but it may be empty.
        // It is the instance's own mutable list, so a caller that modifies it changes this object.
        return mGenres;
    }

    /**
     * Returns external links of the video.
     *
     * @return External links of the video, empty if not available.
     */
    public List<ExternalLinks> getExternalLinks() {
        return mExternalLinks;
    }

    /**
     * Returns episode of the video in season.
     *
     * @return Episode of the video in season if available, null if not available.
     */
    public String getSeasonEpisode() {
        return mSeasonEpisode;
    }

    /**
     * Returns episode count in season that video is part of.
     *
     * @return Episode count in season if available, null if not available.
     */
    public String getSeasonEpisodeCount() {
        return mSeasonEpisodeCount;
    }

    /**
     * Returns season number of the video.
     *
     * @return Season number of the video if available, null if not available.
     */
    public String getSeasonNumber() {
        return mSeasonNumber;
    }

    /**
     * Returns season id of the video.
     *
     * @return Season id of the video if available, null if not available.
     */
    public String getSeasonId() {
        return mSeasonId;
    }

    /**
     * Returns series title of the video.
     *
     * @return Series title of the video if available, null if not available.
     */
    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    /**
     * Returns series id of the video.
     *
     * @return Series id of the video if available, null if not available.
     */
    public String getSeriesId() {
        return mSeriesId;
    }

    /**
     * The Builder is reusable. Each build() takes a snapshot of the current values, and clear()
     * resets everything for the next item. Setters may be called in any order before build().
     */
    static class Builder extends MetaFrontInfoBuilder {

        private String mTitle;
        private String mImageAttribution;
        private String mDateOriginalRelease;
        private String mVideoProductionType;
        private String mId;
        private String mSeasonEpisode;
        private String mSeasonEpisodeCount;
        private String mSeasonNumber;
        private String mSeasonId;
        private String mSeriesTitle;
        private String mSeriesId;

        /**
         * These lists start non-null and are only ever emptied, never reassigned. The
         * constructor's list copies depend on them never being null.
         */
        private List<Genres> mGenres = new ArrayList<>();
        private List<ExternalLinks> mExternalLinks = new ArrayList<>();

        public void setTitle(final String title) {
            mTitle = title;
        }

        @Override
        public void setThumbnailImageUrl(final String thumbnailImageUrl) {
            mThumbnailImageUrl = thumbnailImageUrl;
        }

        @Override
        public void setSmallImageUrl(final String smallImageUrl) {
            mSmallImageUrl = smallImageUrl;
        }

        @Override
        public void setMediumImageUrl(final String mediumImageUrl) {
            mMediumImageUrl = mediumImageUrl;
        }

        @Override
        public void setLargeImageUrl(final String largeImageUrl) {
            mLargeImageUrl = largeImageUrl;
        }

        @Override
        public void setXlargeImageUrl(final String xlargeImageUrl) {
            mXlargeImageUrl = xlargeImageUrl;
        }

        public void setImageAttribution(final String imageAttribution) {
            mImageAttribution = imageAttribution;
        }

        public void setDateOriginalRelease(final String dateOriginalRelease) {
            mDateOriginalRelease = dateOriginalRelease;
        }

        public void setVideoProductionType(final String videoProductionType) {
            mVideoProductionType = videoProductionType;
        }

        public void setId(final String id) {
            mId = id;
        }

        /**
         * Each call appends one entry. Duplicates are kept and insertion order is preserved. A
         * null part is stored as given.
         */
        public void addGenres(
                final String genre, final String genreMeta, final String genreMicro) {
            mGenres.add(new Genres(genre, genreMeta, genreMicro));
        }

        public void addExternalLinks(
                final String source, final String type, final String value) {
            mExternalLinks.add(new ExternalLinks(source, type, value));
        }

        /**
         * This does not reset the Builder. Values carry over into the next build() unless clear()
         * is called.
         */
        public MetaFrontVideoContributorDetailWorksInfo build() {
            return new MetaFrontVideoContributorDetailWorksInfo(this);
        }

        public void setSeasonEpisode(final String seasonEpisode) {
            mSeasonEpisode = seasonEpisode;
        }

        public void setSeasonEpisodeCount(final String seasonEpisodeCount) {
            mSeasonEpisodeCount = seasonEpisodeCount;
        }

        public void setSeasonNumber(final String seasonNumber) {
            mSeasonNumber = seasonNumber;
        }

        public void setSeasonId(final String seasonId) {
            mSeasonId = seasonId;
        }

        public void setSeriesTitle(final String seriesTitle) {
            mSeriesTitle = seriesTitle;
        }

        public void setSeriesId(final String seriesId) {
            mSeriesId = seriesId;
        }

        /**
         * It is safe to clear the lists in place because built instances hold their own copies.
         * super.clear() runs first so the base builder's state is reset as well.
         */
        @Override
        public void clear() {
            super.clear();
            mTitle = null;
            mThumbnailImageUrl = null;
            mSmallImageUrl = null;
            mMediumImageUrl = null;
            mLargeImageUrl = null;
            mXlargeImageUrl = null;
            mImageAttribution = null;
            mDateOriginalRelease = null;
            mVideoProductionType = null;
            mId = null;
            mGenres.clear();
            mExternalLinks.clear();
            mSeasonEpisode = null;
            mSeasonEpisodeCount = null;
            mSeasonNumber = null;
            mSeasonId = null;
            mSeriesTitle = null;
            mSeriesId = null;
        }
    }

    /**
     * Model class used for grouping multiple genres
     * of an individual video contributor detail works response
     */
    public static class Genres {
        /**
         * The fields are public and final and may be null. The getters return the same values as
         * the fields.
         */
        public final String mGenre;
        public final String mGenreMeta;
        public final String mGenreMicro;

        public Genres(
                final String genre, final String genreMeta, final String genreMicro) {
            super();
            mGenre = genre;
            mGenreMeta = genreMeta;
            mGenreMicro = genreMicro;
        }

        public String getGenre() {
            return mGenre;
        }

        public String getGenreMeta() {
            return mGenreMeta;
        }

        public String getGenreMicro() {
            return mGenreMicro;
        }

    }

    /**
     * Model class used for grouping multiple external links
     * of an individual video contributor detail works response
     */
    public static class ExternalLinks {
        public final String mSource;
        public final String mType;
        public final String mValue;

        public ExternalLinks(
                final String source,
                final String type, final String value) {
            super();
            mSource = source;
            mType = type;
            mValue = value;
        }

        public String getSource() {
            return mSource;
        }

        public String getType() {
            return mType;
        }

        public String getValue() {
            return mValue;
        }
    }

}
