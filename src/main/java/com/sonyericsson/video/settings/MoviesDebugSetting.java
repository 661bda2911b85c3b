package com.sonyericsson.video.settings;

import android.content.Context;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Debug settings.
 *
 */
public class MoviesDebugSetting {

    public static final String DEFAULT_FEED_API_ENV = "api";

    public static final String DEFAULT_NP_ENV = "e1-np";

    public static final String DEFAULT_COUNTRY = "";

    public static final boolean DEFAULT_IGNORE_GEOFILTER = true;

    public static final boolean DEFAULT_IS_GTM_DEV = false;

    /**
     * Quality alone defaults to null, and its setter, unlike the string setters, accepts null.
     */
    public static final String DEFAULT_MY_STREAM_VIDEO_QUALITY = null;

    private static final String DELIMITER = ",";

    private final String mFeedApiEnv;

    private final String mNpEnv;

    private final String mCountry;

    private final boolean mIgnoreGeoFilter;

    private final boolean mIsGTMDevContainer;

    private final Set<String> mGenreFilters;

    private final String mMyStreamVideoQuality;

    private MoviesDebugSetting(Builder builder) {
        mFeedApiEnv = builder.mFeedApiEnv;
        mNpEnv = builder.mNpEnv;
        mCountry = builder.mCountry;
        mIgnoreGeoFilter = builder.mIgnoreGeoFilter;
        mIsGTMDevContainer = builder.mIsGTMDevContainer;
        mGenreFilters = builder.mGenreFilters;
        mMyStreamVideoQuality = builder.mMyStreamVideoQuality;
    }

    /**
     * Returns environment name for feed api.
     *
     * @return feed api env name
     */
    public String getFeedApiEnv() {
        return mFeedApiEnv;
    }

    /**
     * Returns current NP environment name.
     *
     * @return NP environment name
     */
    public String getNpEnv() {
        return mNpEnv;
    }

    /**
     * Returns user's country name.
     *
     * @return user's country name
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * Returns genre filters.
     *
     * @return genre filters
     */
    public Set<String> getGenreFilters() {
        return mGenreFilters;
    }

    /**
     * Returns genre filters names.
     *
     * @param context the context
     * @return genre filters names
     */
    public String getGenreFilterNames(Context context) {
        // A null context or null resources are rejected rather than falling back to the no-filters
        // text.
        if (context == null || context.getResources() == null) {
            throw new IllegalArgumentException("param is not allowed to be null.");
        }
        // Returned when the set is empty or no id could be parsed.
        String ret = context.getResources().getString(R.string.debug_genre_filter_no_filters_txt);
        String[] names = context.getResources().getStringArray(R.array.debug_genre_filter_entries);

        StringBuilder builder = new StringBuilder();
        Iterator<String> it = mGenreFilters.iterator();
        while (it.hasNext()) {
            String idStr = it.next();

            // The separator goes before every entry but the first. For {"0","3"} this gives
            // names[0] + ", " + names[3], in HashSet iteration order.
            if (builder.length() > 0) {
                builder.append(DELIMITER).append(" ");
            }
            try {
                final int index = Integer.parseInt(idStr);
                builder.append(names[index]);
            } catch (NumberFormatException e) {
                // Logged only; no name is appended for this id.
                Logger.e("Failed to parse " + idStr + " to integer");
            }
        }
        if (builder.length() > 0) {
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Returns genre filter ids.
     *
     * @return genre filter ids
     */
    public String getGenreFilterIds() {
        // Null, not an empty string, when there are no filters. For {"2","5"} the result is "2,5",
        // in HashSet iteration order.
        String ret = null;

        StringBuilder builder = new StringBuilder();
        Iterator<String> it = mGenreFilters.iterator();
        while (it.hasNext()) {
            if (builder.length() > 0) {
                builder.append(DELIMITER);
            }
            builder.append(it.next());
        }

        if (builder.length() > 0) {
            ret = builder.toString();
        }

        return ret;
    }

    /**
     * Get the value of ignore GeoFilter.
     *
     * @return True when GeoFilter should be ignored.
     */
    public boolean getIgnoreGeoFilter() {
        return mIgnoreGeoFilter;
    }

    /**
     * Check whether using develop container or not.
     *
     * @return True when using develop container
     */
    public boolean isGTMDevContainer() {
        return mIsGTMDevContainer;
    }

    /**@returns the myStreamVideoQuality */
    public String getMyStreamVideoQuality() {
        return mMyStreamVideoQuality;
    }

    /**
     * Create {@link Builder} from instance.
     *
     * @return builder
     */
    public Builder buildUpon() {
        Builder ret = new Builder();
        ret.setFeedApiEnv(mFeedApiEnv);
        ret.setNpEnv(mNpEnv);
        ret.setCountry(mCountry);
        ret.setIgnoreGeoFilter(mIgnoreGeoFilter);
        ret.setIsGTMDevContainer(mIsGTMDevContainer);
        // setGenreFilters copies the set, so editing the returned builder never changes this
        // instance.
        ret.setGenreFilters(mGenreFilters);
        ret.setMyStreamVideoQuality(mMyStreamVideoQuality);
        return ret;
    }

    /**
     * Builder for {@link MoviesDebugSetting}.
     *
     */
    public static class Builder {

        private String mFeedApiEnv;

        private String mNpEnv;

        private String mCountry;

        private boolean mIgnoreGeoFilter;

        private boolean mIsGTMDevContainer;

        private Set<String> mGenreFilters;

        private String mMyStreamVideoQuality;

        /**
         * Create {@link Builder}.
         */
        public Builder() {
            mFeedApiEnv = DEFAULT_FEED_API_ENV;
            mNpEnv = DEFAULT_NP_ENV;
            mCountry = DEFAULT_COUNTRY;
            mIgnoreGeoFilter = DEFAULT_IGNORE_GEOFILTER;
            mIsGTMDevContainer = DEFAULT_IS_GTM_DEV;
            // Each builder starts with its own empty set.
            mGenreFilters = new HashSet<String>();
            mMyStreamVideoQuality = DEFAULT_MY_STREAM_VIDEO_QUALITY;
        }

        /**
         * Set the feed api environment name.
         *
         * @param feedApiEnv feed api environment name
         * @return this
         */
        public Builder setFeedApiEnv(String feedApiEnv) {
            // Environment and country never hold null; the same check guards setNpEnv and
            // setCountry.
            if (feedApiEnv == null) {
                throw new IllegalArgumentException("Args cannot be null!");
            }
            mFeedApiEnv = feedApiEnv;
            return this;
        }

        /**
         * Set the NP environment name.
         *
         * @param npEnv NP environment name
         * @return this
         */
        public Builder setNpEnv(String npEnv) {
            if (npEnv == null) {
                throw new IllegalArgumentException("Args cannot be null!");
            }
            mNpEnv = npEnv;
            return this;
        }

        /**
         * Set the user's country name.
         *
         * @param country user's country name
         * @return this
         */
        public Builder setCountry(String country) {
            if (country == null) {
                throw new IllegalArgumentException("Args cannot be null!");
            }
            mCountry = country;
            return this;
        }

        /**
         * Set whether do not use GeoFilter.
         *
         * @param isIgnoreGeoFilter whether do not use GeoFilter
         * @return this
         */
        public Builder setIgnoreGeoFilter(boolean isIgnoreGeoFilter) {
            mIgnoreGeoFilter = isIgnoreGeoFilter;
            return this;
        }

        /**
         * Set whether use develop container.
         *
         * @param isDev whether use develop container
         * @return this
         */
        public Builder setIsGTMDevContainer(boolean isDev) {
            mIsGTMDevContainer = isDev;
            return this;
        }

        /**
         * Set genre filters.
         *
         * @param genreFilters genre filters
         * @return this
         */
        public Builder setGenreFilters(Set<String> genreFilters) {
            // Null keeps the current set. Otherwise the set is copied, so later changes by the
            // caller do not reach the builder.
            if (genreFilters != null) {
                mGenreFilters = new HashSet<String>(genreFilters);
            }
            return this;
        }

        /**
         * Set My Stream Video quality
         *
         * @param quality
         * @return this
         */
        public Builder setMyStreamVideoQuality(String quality) {
            mMyStreamVideoQuality = quality;
            return this;
        }

        /**
         * Create {@link MoviesDebugSetting}.
         *
         * @return movies debug setting
         */
        public MoviesDebugSetting build() {
            return new MoviesDebugSetting(this);
        }
    }
}
