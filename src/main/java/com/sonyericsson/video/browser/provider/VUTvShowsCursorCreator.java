/*
 * Builds an in-memory cursor with one row per TV series, or per series and season, from Video
 * Unlimited video metadata. createCursor queries videos that have a series, copies each row into
 * VUTvSeriesInfo objects and closes the source cursor. filterSeries then groups the items by
 * series name plus season order, keeping the lowest-numbered episode as each group's
 * representative and counting the members. The groups are sorted by series name, then season
 * order, and written into a MatrixCursor with TV_SERIES_PROJECTION, whose column names match those
 * VUTvShowsCursor reads. A null query result makes createCursor return null.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Pair;

import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to create a cursor to satisfy Video Unlimited provider request for TV series.
 */
public class VUTvShowsCursorCreator {
    /**
     * Columns requested from the metadata provider; the builder values are read from this row
     * through VUMetadataCursorUtils.
     */
    private static final String[] TV_ALL_PROJECTION = {
        "_id",
        "title",
        "_data",
        "display_thumbnail",
        "tv_series",
        "tv_season",
        "tv_season_order",
        "tv_episode_number",
        "local_video_id",
    };

    /**
     * Output columns. "thumbnail" and "num_of_contents" have no source column of that name and are
     * filled from the VUTvSeriesInfo objects in createTvSeriesCursor.
     */
    private static final String[] TV_SERIES_PROJECTION = {
        "_id",
        "title",
        "_data",
        "thumbnail",
        "tv_series",
        "tv_season",
        "tv_season_order",
        "tv_episode_number",
        "num_of_contents",
    };

    /**
     * Drops videos without a series at query level; filterSeries also skips items whose series
     * name is empty.
     */
    private static final String SELECTION = "tv_series IS NOT NULL";

    static Cursor createCursor(BrowserProvider provider) {
        Cursor cursor = null;
        if (provider == null) {
            throw new IllegalArgumentException("BrowserProvider not allowed to be null.");
        }
        Context context = provider.getContext();
        // Query metadata for TV series.
        Cursor tvSeriesCursor = context.getContentResolver().query(VUMediaStore.Video.CONTENT_URI,
                TV_ALL_PROJECTION, SELECTION, null, null);

        if (tvSeriesCursor != null) {
            List<VUTvSeriesInfo> tvAllData;
            // The whole result is copied into the list before the finally block closes the source
            // cursor, so the cursor is released even if reading throws.
            try {
                // Create list from the cursor.
                tvAllData = createContentValues(tvSeriesCursor);
            } finally {
                tvSeriesCursor.close();
            }
            // Filter the list and create the series cursor.
            List<VUTvSeriesInfo> tvSeriesData = filterSeries(tvAllData);
            cursor = createTvSeriesCursor(tvSeriesData, TV_SERIES_PROJECTION);
        }
        return cursor;
    }

    private static List<VUTvSeriesInfo> createContentValues(Cursor cursor) {
        List<VUTvSeriesInfo> dataList = new ArrayList<VUTvSeriesInfo>();
        // An empty cursor fails moveToFirst and yields an empty list. Otherwise the loop reads
        // count rows, advancing once per pass.
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    VUTvSeriesInfo.Builder builder = new VUTvSeriesInfo.Builder(
                            VUMetadataCursorUtils.TvSeries.getTitle(cursor),
                            VUMetadataCursorUtils.TvSeries.getTvEpisodeNumber(cursor));
                    builder.setData(VUMetadataCursorUtils.getLocalContentUri(cursor));
                    builder.setThumbUri(VUMetadataCursorUtils.getDisplayThumbUri(cursor));
                    builder.setSeriesName(VUMetadataCursorUtils.TvSeries.getTvSeriesName(cursor));
                    builder.setSeasonName(VUMetadataCursorUtils.TvSeries.getTvSeasonName(cursor));
                    builder.setSeasonOrder(VUMetadataCursorUtils.TvSeries.getTvSeasonOrder(cursor));
                    dataList.add(builder.build());
                    cursor.moveToNext();
                }
            }
        }
        return dataList;
    }

    private static List<VUTvSeriesInfo> filterSeries(
            List<VUTvSeriesInfo> target) {
        // Maps each group key to its representative item and its member count.
        Map<String, Pair<VUTvSeriesInfo, Integer>> retmap =
                new HashMap<String, Pair<VUTvSeriesInfo, Integer>>();

        for (VUTvSeriesInfo data : target) {
            if (data != null && !TextUtils.isEmpty(data.getSeriesName())) {
                addToMap(retmap, data);
            }
        }
        List<VUTvSeriesInfo> ret = new ArrayList<VUTvSeriesInfo>();
        // HashMap iteration order is arbitrary, so the sort below is what gives the output a
        // stable order.
        for (Pair<VUTvSeriesInfo, Integer> entry: retmap.values()) {
            ret.add(buildSeriesMetadata(entry.first, (long) entry.second));
        }
        Collections.sort(ret, new Comparator<VUTvSeriesInfo>() {
            @Override
            public int compare(VUTvSeriesInfo lhs, VUTvSeriesInfo rhs) {
                int ret = 0;
                // A null item or an empty left-hand name compares as equal. Otherwise the series
                // name decides, then season order. For example, ("A", 2) against ("A", 1) gives 1,
                // so season 1 comes first.
                if (lhs != null && rhs != null) {
                    String lhsSeriesName = lhs.getSeriesName();
                    if (!TextUtils.isEmpty(lhsSeriesName)) {
                        ret = lhsSeriesName.compareTo(rhs.getSeriesName());
                        if (ret == 0) {
                            long lhsSeasonOrder = lhs.getSeasonOrder();
                            long rhsSeasonOrder = rhs.getSeasonOrder();
                            if (lhsSeasonOrder > rhsSeasonOrder) {
                                ret = 1;
                            } else if (lhsSeasonOrder == rhsSeasonOrder) {
                                ret = 0;
                            } else {
                                ret = -1;
                            }
                        }
                    }
                }
                return ret;
            }
        });
        return ret;
    }

    private static void addToMap(Map<String, Pair<VUTvSeriesInfo, Integer>> map,
            VUTvSeriesInfo data) {
        String seriesAndSeason = getMapKey(data);
        Pair<VUTvSeriesInfo, Integer> registered = map.get(seriesAndSeason);
        // The first item seen for a key starts its group with a count of 1.
        if (registered == null) {
            map.put(seriesAndSeason, Pair.create(data, Integer.valueOf(1)));
        } else {
            int count = registered.second + 1;
            // The representative is replaced only by a strictly lower episode number, so on a tie
            // the earlier item stays. For example, episodes 3, 1, 2 give representative 1 with
            // count 3.
            if (registered.first.getEpisodeNumber() > data.getEpisodeNumber()) {
                map.put(seriesAndSeason, Pair.create(data, count));
            } else {
                map.put(seriesAndSeason, Pair.create(registered.first, count));
            }
        }
    }

    /**
     * Copies every field of the representative and adds the group's member count as numOfContents.
     */
    private static VUTvSeriesInfo buildSeriesMetadata(VUTvSeriesInfo data, long numOfContents) {
        VUTvSeriesInfo.Builder builder = new VUTvSeriesInfo.Builder(
                data.getTitle(), data.getEpisodeNumber());
        builder.setThumbUri(data.getThumbUri());
        builder.setData(data.getData());
        builder.setSeriesName(data.getSeriesName());
        builder.setSeasonName(data.getSeasonName());
        builder.setSeasonOrder(data.getSeasonOrder());
        builder.setNumOfContents(numOfContents);
        return builder.build();
    }

    private static Cursor createTvSeriesCursor(
            List<VUTvSeriesInfo> series, String[] projection) {
        // Row ids are positions 0 to n-1 in sorted order, not the source video ids.
        int id = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (VUTvSeriesInfo data: series) {
            Object[] columnValues = new Object[projection.length];
            // Values are filled by column name, so the projection order can change freely. A name
            // not matched below leaves its value null.
            for (int i = 0; i < projection.length; i++) {
                String name = projection[i];
                if ("_id".equals(name)) {
                    columnValues[i] = id++;
                } else if ("title".equals(name)) {
                    columnValues[i] = data.getTitle();
                } else if ("thumbnail".equals(name)) {
                    columnValues[i] = data.getThumbUri();
                } else if ("_data".equals(name)) {
                    columnValues[i] = data.getData();
                } else if ("tv_series".equals(name)) {
                    columnValues[i] = data.getSeriesName();
                } else if ("tv_season".equals(name)) {
                    columnValues[i] = data.getSeasonName();
                } else if ("tv_season_order".equals(name)) {
                    columnValues[i] = data.getSeasonOrder();
                } else if ("tv_episode_number".equals(name)) {
                    columnValues[i] = data.getEpisodeNumber();
                } else if ("num_of_contents".equals(name)) {
                    columnValues[i] = data.getNumOfContents();
                }
            }
            cursor.addRow(columnValues);
        }
        return cursor;
    }

    private static String getMapKey(VUTvSeriesInfo data) {
        // For example, series "Show" with season order 2 gives the key "Show, 2". A season order
        // of 0 or less gives just "Show", so all of that series' season-less episodes fall into
        // one group.
        return (data.getSeasonOrder() > 0) ? data.getSeriesName() + ", " + data.getSeasonOrder()
                : data.getSeriesName();
    }
}
