/*
 * Holds the content URI and column names of the VU TV series table served through the browser
 * provider; the class itself cannot be instantiated.
 */
package com.sonyericsson.video.browser.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database table for the VU series information.
 *
 */
final class VUTvSeriesStore {

    static final String PATH_VU_TV_SERIES = "vu_tv_series";

    static Uri getUri() {
        // Built from a fixed provider authority plus the same segment as PATH_VU_TV_SERIES, so
        // changing one means changing the other.
        return Uri.parse("content://com.sonyericsson.video.browser.provider.BrowserProvider/vu_tv_series");
    }

    private VUTvSeriesStore() {
    }

    /**
     * Column names of the TV series table.
     */
    static final class TvSeries implements BaseColumns {

        /**
         * TvSeries also inherits _ID and _COUNT from BaseColumns alongside these names.
         */
        static final String TITLE = "title";

        static final String TV_SEASON_ORDER = "tv_season_order";

        static final String NUM_OF_CONTENTS = "num_of_contents";
        static final String TV_SERIES = "tv_series";
        static final String TV_EPISODE_NUMBER = "tv_episode_number";
        static final String TV_SEASON = "tv_season";
        static final String THUMBNAIL = "thumbnail";
    }
}
