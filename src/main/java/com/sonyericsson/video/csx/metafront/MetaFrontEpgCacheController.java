/*
 * Serves EPG program queries for one channel from a local SQLite cache and asks the MetaFront
 * client for data only when the requested window is not already cached. queryPrograms reads the
 * single cache_range row through getCachedRange. When the window falls outside that row, fillCache
 * widens the request to 12-hour-aligned blocks, skips the part already cached and fetches the
 * rest. writeCacheToDB then, in one transaction, prunes program and category rows outside the new
 * window or of other channels, inserts the fetched rows and overwrites cache_range. A query for a
 * channel other than the recorded one reads as an empty range and triggers a fetch.
 */
package com.sonyericsson.video.csx.metafront;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Controller class for Epg data cache.
 */
/* package */class MetaFrontEpgCacheController {

    /**
     * Primary key of the cache_range row; writes here always use this id with CONFLICT_REPLACE, so
     * the row is overwritten rather than added.
     */
    private static final int CACHEINFO_UNIQUE_ID = 1;

    private static final String CACHEINFO_WHERE = "_id=" + CACHEINFO_UNIQUE_ID;

    /**
     * Read in getCachedRange; start_time and duration give the cached window in milliseconds, and
     * channel_ids names the channel it belongs to.
     */
    private static final String[] CACHEINFO_COLUMNS = {
        "channel_ids",
        "start_time",
        "duration"
    };

    /** Once cache update/delete, use this value as cache unit time. */
    private static final long CACHE_UNIT = 1000 * 60 * 60 * 12L;

    /** Maximum duration allowed for a single query. */
    private static final long MAX_QUERY_DURATION = 1000 * 60 * 60 * 12L;

    private final MetaFrontCacheDBHelper mDatabaseHelper;

    private final MetaFrontClient mMetaFrontClient;

    /**
     * Removes rows that end before the new window start, rows that start at or after the point
     * where the fetch begins, and every row of any other channel.
     * start_time and duration are both stored in milliseconds, so their sum is the program end.
     */
    private static final String WHERE_DELETE_PROGRAM =
            "start_time+duration<? OR start_time>=? OR channel_id!=?";

    /**
     * Same pruning rule as for programs, so category rows are kept to the same window and channel
     * as program rows.
     */
    private static final String WHERE_DELETE_CATEGORY =
            "start_time+duration<? OR start_time>=? OR channel_id!=?";

    /**
     * Appended to every query with args (window end, window start); it keeps rows that start at or
     * before the window end and whose start_time+duration reaches the window start. Example: for
     * window 1000..2000 it keeps a row at 500 lasting 600 and one at 1500 lasting 1000, but drops
     * one at 500 lasting 400.
     */
    private static final String ADDITIONAL_SELECTION = "(start_time<=?) AND (duration>= ? - start_time)";

    /**
     * Constructor.
     *
     * @param context Context
     */
    MetaFrontEpgCacheController(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("null context is not allowed!");
        }

        mDatabaseHelper = new MetaFrontCacheDBHelper(context);
        mMetaFrontClient = new MetaFrontClient(context);
    }

    /**
     * Query program from cache of metafront.
     * If the requested range is not cached yet, fetch it and write it to the db first.
     *
     * @param projection projection
     * @param selection selection
     * @param selectionArgs selection args
     * @param sortOrder sort order
     * @param channelId channel ID
     * @param startTime start time
     * @param duration duration
     * @param signal CancellationSignal
     * @return Cursor for query
     */
    Cursor queryPrograms(String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            String channelId,
            long startTime,
            long duration,
            CancellationSignal signal) {

        // Requests up to 12 hours pass; such a window spans at most two 12-hour prefetch blocks,
        // since its end stays below the aligned start plus 24 hours.
        if (MAX_QUERY_DURATION < duration) {
            throw new IllegalArgumentException("duration is too long, must be in 12hours");
        }

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        // No row, or a row for another channel, gives Range(0,0), which includes no window with a
        // positive end, so a fetch follows.
        Range currentCached = getCachedRange(db, channelId);
        if (!currentCached.isIncluded(startTime, duration)) {
            // fillCache only logs when the fetch fails, so the query below still runs against
            // whatever rows are present.
            fillCache(channelId, startTime, duration, currentCached);
        }

        String querySelection;
        if (TextUtils.isEmpty(selection)) {
            querySelection = ADDITIONAL_SELECTION;
        } else {
            // The caller's selection is wrapped in parentheses so an OR inside it cannot bypass
            // the added time filter.
            querySelection = "(" + selection + ") AND (" + ADDITIONAL_SELECTION + ")";
        }

        // The window args go after the caller's args because ADDITIONAL_SELECTION is appended
        // last; end comes before start to match its two placeholders.
        String[] querySelectionArgs;
        if (null == selectionArgs) {
            querySelectionArgs = new String[2];
            querySelectionArgs[0] = Long.toString(startTime + duration);
            querySelectionArgs[1] = Long.toString(startTime);
        } else {
            querySelectionArgs = new String[selectionArgs.length + 2];
            System.arraycopy(selectionArgs, 0, querySelectionArgs, 0, selectionArgs.length);
            querySelectionArgs[selectionArgs.length] = Long.toString(startTime + duration);
            querySelectionArgs[selectionArgs.length + 1] = Long.toString(startTime);
        }

        // Apart from the caller's selection, rows are narrowed only by time; writeCacheToDB is
        // what keeps the table to one channel.
        Cursor cursor = db.query(false, "program", projection,
                querySelection, querySelectionArgs, null, null, sortOrder, null, signal);

        return cursor;
    }

    /**
     * Computes the aligned prefetch window, trims its front by the part already cached and asks
     * the client for the rest; on success the full aligned window, not the trimmed part, is
     * recorded as cached.
     */
    private void fillCache(String channelId,
            long startTime,
            long duration,
            Range currentCached) {

        // Read EPG in unit of time.
        Range rangeToBeFilled = calculatePrefetchRange(startTime, duration);
        long epgGetStart = rangeToBeFilled.mStart;
        long epgGetDuration = rangeToBeFilled.mDuration;
        // If the aligned start falls in the cached window (end excluded), fetching begins at the
        // cached end and the duration shrinks by the skipped span. Example: cached 0 lasting
        // 43,200,000 and prefetch 0 lasting 86,400,000 give a fetch from 43,200,000 lasting
        // 43,200,000.
        if (epgGetStart >= currentCached.mStart && epgGetStart < currentCached.mStart + currentCached.mDuration) {
            long newEpgGetStart = currentCached.mStart + currentCached.mDuration;
            epgGetDuration -= newEpgGetStart - epgGetStart;
            epgGetStart = newEpgGetStart;
        }

        // The start is sent as UTC timestamp text with Locale.US digits, and the duration in whole
        // seconds (milliseconds divided by 1000, truncated).
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<MetaFrontEpgInfo> list = mMetaFrontClient.getEpgInfo(channelId,
                dateFormat.format(new Date(epgGetStart)), Long.toString(epgGetDuration / 1000));

        // A null list means nothing is written and cache_range keeps its old window, so the next
        // query tries the fetch again.
        if (null == list) {
            Logger.w("Failed to get EPG info, maybe error happened");
        } else {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            writeCacheToDB(db, channelId, list, rangeToBeFilled);
        }
    }

    /**
     * The stored window counts only when channel_ids matches channelId under TextUtils.equals,
     * where two nulls also match.
     */
    private Range getCachedRange(SQLiteDatabase db, String channelId) {
        Range ret = null;

        Cursor cursor = null;
        try {
            cursor = db.query("cache_range", CACHEINFO_COLUMNS,
                    CACHEINFO_WHERE, null, null, null, null);

            if ((null != cursor) && cursor.moveToNext()) {
                String cachedChannelIds = cursor.getString(cursor
                        .getColumnIndex("channel_ids"));
                long start = CursorHelper.getLong(cursor, "start_time", 0L);
                long duration = CursorHelper.getLong(cursor, "duration", 0L);

                if (TextUtils.equals(channelId, cachedChannelIds)) {
                    ret = new Range(start, duration);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            if (null != cursor) {
                cursor.close();
            }
        }

        if (null == ret) {
            ret = new Range(0, 0);
        }

        return ret;
    }

    /**
     * Builds every row before opening the transaction, then prunes, inserts and records the window
     * inside it, so a throw before setTransactionSuccessful rolls all of it back.
     */
    private void writeCacheToDB(SQLiteDatabase db,
            String channelId,
            List<MetaFrontEpgInfo> records,
            Range range) {
        List<ContentValues> tmpProgramList = new ArrayList<ContentValues>();
        List<ContentValues> tmpCategoryList = new ArrayList<ContentValues>();
        if (null != records) {
            for (MetaFrontEpgInfo record : records) {
                tmpProgramList.add(convEpgInfoToContentValues(record));
                // Each category becomes its own row carrying the program's id, start and duration,
                // with the requested channelId rather than the record's channel.
                for (MetaFrontCategoryInfo category : record.getCategories()) {
                    tmpCategoryList.add(convCategoryInfoToValues(category, channelId, record
                            .getProgramId(), MetaFrontTimeConverter.parse(record.getStartTime()),
                            record.getDuration()));
                }
            }
        }

        ContentValues cacheInfoValue = createCacheInfoValues(channelId,
                range.mStart,
                range.mDuration);

        // The fetch begins at the cached end when the window start lies in the cached window,
        // otherwise at the window start.
        Range cached = getCachedRange(db, channelId);
        // The window start must lie in the cached window with its end included; when the start
        // equals the cached end, both branches give the same value.
        long fetchStart = cached.isIncluded(range.mStart, 0)
                ? cached.mStart + cached.mDuration : range.mStart;

        // Kept rows are those of this channel that end at or after the window start and start
        // before fetchStart. Example: window start 43,200,000 and fetchStart 86,400,000 keep a row
        // at 40,000,000 lasting 5,000,000 but drop one at 90,000,000.
        db.beginTransaction();
        try {
            // Remove data out of cache range includes old/new channel data.
            String[] removeArgs = {
                    Long.toString(range.mStart), Long.toString(fetchStart), channelId
            };
            // Both tables use the same args: window start, fetch start, then channel id.
            db.delete("program", WHERE_DELETE_PROGRAM, removeArgs);
            db.delete("category", WHERE_DELETE_CATEGORY, removeArgs);

            for (ContentValues v : tmpProgramList) {
                db.insert("program", null, v);
            }
            for (ContentValues v : tmpCategoryList) {
                db.insert("category", null, v);
            }
            // It always replace
            db.insertWithOnConflict("cache_range", null, cacheInfoValue,
                    SQLiteDatabase.CONFLICT_REPLACE);

            // Without this mark, endTransaction rolls back every delete and insert above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Duration is multiplied by 1000 to match the millisecond start_time, so start_time+duration
     * gives the end that the delete and query filters use.
     */
    private ContentValues convEpgInfoToContentValues(MetaFrontEpgInfo record) {
        ContentValues values = new ContentValues();
        values.put("channel_id", record.getChannelId());
        values.put("program_id", record.getProgramId());
        values.put("title", record.getTitle());
        values.put("title_language", record.getTitleLanguage());
        values.put("subtitle", record.getSubtitle());
        values.put("short_synopsis", record.getShortSynopsis());
        values.put("long_synopsis", record.getLongSynopsis());
        values.put("start_time", MetaFrontTimeConverter.parse(record.getStartTime()));
        values.put("duration", record.getDuration() * 1000L);
        values.put("small_image_url", record.getSmallImageUrl());
        values.put("medium_image_url", record.getMediumImageUrl());
        values.put("large_image_url", record.getLargeImageUrl());
        // add category ids
        StringBuilder ids = new StringBuilder();
        // Ids are joined with commas in list order, e.g. ids 3 and 7 give "3,7"; a program with no
        // categories gets an empty string.
        for (MetaFrontCategoryInfo category : record.getCategories()) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(category.getCategoryId());
        }
        values.put("category_ids", ids.toString());

        return values;
    }

    private ContentValues convCategoryInfoToValues(MetaFrontCategoryInfo info,
            String channelId,
            String programId,
            long startTime,
            long duration) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("program_id", programId);
        values.put("start_time", startTime);
        // duration is a long parameter here, so the product is computed in long arithmetic.
        values.put("duration", duration * 1000);

        values.put("category_id", info.getCategoryId());
        values.put("category_name", info.getCategoryName());
        values.put("sub_category_id", info.getSubCategoryId());
        values.put("sub_category_name", info.getSubCategoryName());

        return values;
    }

    /**
     * Keyed by the fixed id so the CONFLICT_REPLACE insert overwrites the previous window.
     */
    private ContentValues createCacheInfoValues(String channelId, long startTime, long duration) {
        ContentValues value = new ContentValues();
        value.put("_id", CACHEINFO_UNIQUE_ID);
        value.put("channel_ids", channelId);
        value.put("start_time", startTime);
        value.put("duration", duration);

        return value;
    }

    /**
     * Rounds the start down to a multiple of 12 hours since the epoch (00:00 or 12:00 UTC) and
     * adds whole units until the request end is covered. Example: start 50,000,000 and duration
     * 40,000,000 give start 43,200,000; one unit ends at 86,400,000, short of 90,000,000, so the
     * result lasts 86,400,000.
     */
    private Range calculatePrefetchRange(long requestStart, long requestDuration) {
        // Align the start to the cache unit and extend until the request end is covered.
        long cacheStart = CACHE_UNIT * (requestStart / CACHE_UNIT);
        long cacheDuration = CACHE_UNIT;
        // An end that lands exactly on a unit boundary counts as covered, because the test is
        // strict less-than.
        while (cacheStart + cacheDuration < requestStart + requestDuration) {
            cacheDuration += CACHE_UNIT;
        }
        return new Range(cacheStart, cacheDuration);
    }

    /** Because of pre-fetch, support request window check method. */
    private static class Range {
        /**
         * Window start and length in milliseconds; getCachedRange uses start 0 with length 0 when
         * no window applies.
         */
        private final long mStart;
        private final long mDuration;

        private Range(long start, long duration) {
            mStart = start;
            mDuration = duration;
        }

        /**
         * True when [start, start+duration] lies inside [mStart, mStart+mDuration] with both ends
         * included; e.g. Range(100, 50) includes (120, 30) but not (120, 31).
         */
        private boolean isIncluded(long start, long duration) {
            return !(mStart > start || mStart + mDuration < start + duration);
        }
    }
}
