/*
 * Maps fixed preset ids to drawable resource ids and back, so a history record can store a small
 * stable number instead of a resource id. One static table, filled once when the class loads,
 * serves both lookups. getResourceId reads the table by key and getPresetId searches it by value.
 * Both return -1 when nothing matches.
 */
package com.sonyericsson.video.history.provider.json;

import android.util.SparseIntArray;

import com.sonyericsson.video.R;

/**
 * Map from preset id to resource id of History.
 */
class HistoryResourceIdMap {

    /**
     * Genre thumbnail presets use 0 to 8 and content-type icon presets start at 10000, so the two
     * groups never collide as keys.
     */
    private static final int THUMBNAIL_ID_GENRE_DEFAULT = 0;
    private static final int THUMBNAIL_ID_GENRE_NEWS = 1;
    private static final int THUMBNAIL_ID_GENRE_SPORTS = 2;
    private static final int THUMBNAIL_ID_GENRE_TV_SERIES = 3;
    private static final int THUMBNAIL_ID_GENRE_MUSIC = 4;
    private static final int THUMBNAIL_ID_GENRE_ENTERTAINMENT = 5;
    private static final int THUMBNAIL_ID_GENRE_MOVIE = 6;
    private static final int THUMBNAIL_ID_GENRE_ANIMATION = 7;
    private static final int THUMBNAIL_ID_GENRE_DOCUMENTARY = 8;
    private static final int ICON_ID_CONTENT_TYPE_120FPS = 10000;
    private static final int ICON_ID_CONTENT_TYPE_TIME_SHIFT = 10001;
    private static final int ICON_ID_CONTENT_TYPE_4K = 10002;

    /**
     * Every value put into this table is a different drawable, so the reverse lookup in
     * getPresetId can match at most one entry.
     */
    private static final SparseIntArray mPresetMap = new SparseIntArray();

    static {
        mPresetMap.put(THUMBNAIL_ID_GENRE_DEFAULT, R.drawable.mv_grid_genre_default_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_NEWS, R.drawable.mv_grid_genre_news_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_SPORTS, R.drawable.mv_grid_genre_sports_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_TV_SERIES, R.drawable.mv_grid_genre_tv_series_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_MUSIC, R.drawable.mv_grid_genre_music_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_ENTERTAINMENT,
                R.drawable.mv_grid_genre_entertainment_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_MOVIE, R.drawable.mv_grid_genre_movie_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_ANIMATION, R.drawable.mv_grid_genre_animation_image_icn);
        mPresetMap.put(THUMBNAIL_ID_GENRE_DOCUMENTARY,
                R.drawable.mv_grid_genre_documentary_image_icn);
        mPresetMap.put(ICON_ID_CONTENT_TYPE_120FPS, R.drawable.mv_mycollection_120f_icn);
        mPresetMap.put(ICON_ID_CONTENT_TYPE_TIME_SHIFT, R.drawable.mv_mycollection_slow_motion_icn);
        mPresetMap.put(ICON_ID_CONTENT_TYPE_4K, R.drawable.mv_mycollection_4k_icn);
    }

    private HistoryResourceIdMap() {
    }

    /**
     * Returns preset id.
     *
     * @param resId Resource id.
     * @return Preset id.
     */
    static int getPresetId(int resId) {
        int ret = -1;
        if (resId != -1) {
            // indexOfValue scans the values linearly. For example, the 4K icon drawable gives the
            // index that holds key 10002. An unknown resource gives a negative index, and ret
            // stays -1.
            int index = mPresetMap.indexOfValue(resId);
            if (0 <= index) {
                ret = mPresetMap.keyAt(index);
            }
        }
        return ret;
    }

    /**
     * Returns resource id.
     *
     * @param presetId Preset id.
     * @return Resource id.
     */
    static int getResourceId(int presetId) {
        // An unknown preset id falls back to -1, the same not-found value that getPresetId
        // returns.
        return mPresetMap.get(presetId, -1);
    }
}
