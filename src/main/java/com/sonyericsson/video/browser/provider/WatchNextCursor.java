package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges several types of cursor.
 */
final class WatchNextCursor extends MergeCursor {
    /**
     * Max number of query result.
     */
    private static final int MAX_ITEM_NUM = 40;

    /**
     * Creates a new Watch Next results cursor and register all the sub-cursors.
     * Constructor is hide. You must call create method.
     *
     * @param cursors The cursors to merge.
     */
    private WatchNextCursor(Cursor[] cursors) {
        super(cursors);
    }

    /**
     * Creates the cursor.
     *
     * @param context Context.
     * @param cancellationSignal Cancellation signal.
     * @param isNetworkAccessible The network accessibility.
     * @return The cursor of watch next, {@code null} if fail to query.
     */
    static Cursor create(Context context, CancellationSignal cancellationSignal, boolean isNetworkAccessible) {
        ContentResolver cr = context.getContentResolver();
        List<Cursor> cursors = new ArrayList<Cursor>();
        int numOfTotal = 0;

        // The first sub-cursor holds at most one row: the most recently played local video that is
        // still available. Its id is kept so the later local queries do not list it a second time.
        Cursor cursor = query(cr,
                        Video.CONTENT_URI,
                        LocalQueryCondition.PROJECTION,
                        LocalQueryCondition.RECENTLY_PLAYED_SELECTION,
                        null,
                        LocalQueryCondition.RECENTLY_PLAYED_SORT_ORDER + " LIMIT 1",
                        cancellationSignal);
        // Any failed query makes create return null. No sub-cursor exists yet at this point, so
        // there is nothing to close.
        if (cursor == null) {
            return null;
        }
        int recentlyPlayedItemId = -1;
        // recentlyPlayedItemId stays -1 when nothing has been played, and queryLocalContents then
        // adds no exclusion.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            recentlyPlayedItemId = cursor.getInt(cursor.getColumnIndex("_id"));
            numOfTotal += cursor.getCount();
        }
        // This cursor is added even when it is empty. The list order is the row order of the
        // merged result: recently played, then VU, then not played, then played.
        cursors.add(new LocalWithVUContentCursor(context, cursor));

        // All sub-queries share a budget of MAX_ITEM_NUM rows. For example, one recently played
        // row leaves 39 for the VU query.
        int numOfRemaining = MAX_ITEM_NUM - numOfTotal;
        // VU content is skipped entirely when the network is not accessible.
        if (numOfRemaining > 0 && isNetworkAccessible) {
            cursor = query(cr,
                            VUMediaStore.Video.CONTENT_URI,
                            VUAvailableQueryCondition.PROJECTION,
                            VUAvailableQueryCondition.SELECTION,
                            null,
                            "title COLLATE LOCALIZED ASC"
                                    + " LIMIT " + numOfRemaining,
                            cancellationSignal);
            // Sub-cursors that are already open are closed before returning null, so they are not
            // left open.
            if (cursor == null) {
                closeCursors(cursors);
                return null;
            }
            numOfTotal += cursor.getCount();
            cursors.add(new VUContentCursor(context, cursor, null));
        }

        // The returned value is the number of rows this query added, or -1 on failure. It is not a
        // remaining count.
        numOfRemaining = queryLocalContents(context,
                        cr,
                        LocalQueryCondition.NOT_PLAYED_SELECTION,
                        recentlyPlayedItemId,
                        LocalQueryCondition.RECENTLY_ADDED_SORT_ORDER,
                        numOfTotal,
                        cancellationSignal,
                        cursors);
        if (numOfRemaining < 0) {
            closeCursors(cursors);
            return null;
        }
        // Example: 1 recently played row, 10 VU rows and 25 not-played rows make 36, which leaves
        // 4 rows for the played query.
        numOfTotal += numOfRemaining;

        numOfRemaining = queryLocalContents(context,
                        cr,
                        LocalQueryCondition.PLAYED_SELECTION,
                        recentlyPlayedItemId,
                        LocalQueryCondition.PLAYED_SORT_ORDER,
                        numOfTotal,
                        cancellationSignal,
                        cursors);
        if (numOfRemaining < 0) {
            closeCursors(cursors);
            return null;
        }

        // The array keeps the list order, and MergeCursor returns rows in that order.
        Cursor[] array = new Cursor[cursors.size()];
        return new WatchNextCursor(cursors.toArray(array));
    }

    /**
     * Mediaprovider query at MAX_ITEM_NUM and set it to the list.
     * @param context The context.
     * @param cr The content resolver.
     * @param condition SQL WHERE clause.
     * @param excluded Item _ID to exclude
     * @param order SQL ORDER BY clause
     * @param numOfAlreadyAdded Number of already retrieved entries.
     * @param cancellationSignal Cancellation signal.
     * @param list Cursor list
     * @return The number of retrieved entires, -1 if fail to query.
     */
    private static int queryLocalContents(Context context, ContentResolver cr, String condition, int excluded,
                    String order, int numOfAlreadyAdded, CancellationSignal cancellationSignal, List<Cursor> list) {
        // When the budget is used up, this returns 0 without querying and without adding a cursor.
        int numOfRemaining = MAX_ITEM_NUM - numOfAlreadyAdded;
        if (numOfRemaining <= 0) {
            return 0;
        }

        String selection = condition;
        // The exclusion is added only when a recently played id was found.
        if (excluded >= 0) {
            selection += " AND _id<>" + excluded;
        }

        // ContentResolver.query has no limit argument, so the LIMIT is appended to the sort order
        // string.
        Cursor cursor = query(cr,
                        Video.CONTENT_URI,
                        LocalQueryCondition.PROJECTION,
                        selection,
                        null,
                        order + " LIMIT " + numOfRemaining,
                        cancellationSignal);
        // A failed query adds nothing to the list. The caller closes the cursors already in it.
        if (cursor == null) {
            return -1;
        }
        list.add(new LocalWithVUContentCursor(context, cursor));
        // The count is at most numOfRemaining, so numOfAlreadyAdded plus this value never exceeds
        // MAX_ITEM_NUM.
        return cursor.getCount();
    }

    /**
     * Query without Exception.
     *
     * @param cr The ContentResolver.
     * @param uri The URI of the table to modify.
     * @param projection A list of which columns to return.
     * @param selection A SQL WHERE clause to filter cursor when running the query.
     * @param selectionArgs The arguments of selection.
     * @param sortOrder Cursor sort order of this query.
     * @param cancellationSignal Cancellation signal.
     * @return The retrieved Cursor object, {@code null} if fail to query.
     */
    private static Cursor query(ContentResolver cr, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // Returns null both on cancellation, which is silent, and on any other exception, which is
        // logged. Callers treat null as failure.
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (OperationCanceledException e) {
            // Do not have to handle.
        } catch (Exception e) {
            Logger.e("Loading error " + e.getMessage());
        }
        return cursor;
    }

    /**
     * Close cursors.
     * @param list Closing cursor list.
     */
    private static void closeCursors(List<Cursor> list) {
        // Every cursor in the list is closed, but the list itself is not cleared.
        for (Cursor cursor : list) {
            cursor.close();
        }
    }

    /**
     * Query conditions of content in local storage.
     */
    private static class LocalQueryCondition {
        /**
         * Projection of the columns.
         */
        private static final String[] PROJECTION = new String[] {
            "_id",
            "title",
            "poster",
            "duration",
            "bookmark",
            "played_timestamp",
            "file_size",
            "uri",
            "mime_type",
            "width",
            "height",
            "has_metadata",
            "expire_date_long",
            "product_id",
            "tv_network",
            "tv_series",
            "tv_season",
            "tv_season_order",
            "tv_episode_number"
        };

        /**
         * Query condition to retrieve recently played content in local storage.
         */
        private static final String RECENTLY_PLAYED_SELECTION =
                "played_timestamp<>0 AND unavailable_timestamp=0";

        /**
         * Sort order to retrieve recently played content in local storage.
         */
        private static final String RECENTLY_PLAYED_SORT_ORDER =
                "played_timestamp DESC";

        /**
         * Query condition to retrieve not played content in local storage.
         */
        private static final String NOT_PLAYED_SELECTION =
                "unavailable_timestamp=0 AND played_timestamp=0";

        /**
         * Sort order to retrieve recently added content in local storage.
         */
        private static final String RECENTLY_ADDED_SORT_ORDER =
                "date_added DESC";

        /**
         * Query condition to retrieve played content in local storage.
         */
        private static final String PLAYED_SELECTION =
                "unavailable_timestamp=0 AND played_timestamp<>0";

        /**
         * Sort order to retrieve played content in local storage.
         */
        private static final String PLAYED_SORT_ORDER =
                "played_timestamp";
    }

    /**
     * Query condition of available content in VU.
     */
    private static class VUAvailableQueryCondition {
        /**
         * Projection of the columns.
         */
        private static final String[] PROJECTION =  new String[] {
                "_id",
                "class_id",
                "title",
                "display_thumbnail",
                "duration",
                "bookmark",
                "date_expiration",
                "played_timestamp",
                "local_video_id",
                "_data",
                "first_play_expiration",
                "abs_id",
                "first_playing",
                "num_of_dl_items",
                "size",
                "product_id",
                "tv_season_order",
                "tv_series",
                "tv_episode_number",
                "title"
        };

        /**
         * Query condition to retrieve the VU contents that have no local video.
         */
        private static final String SELECTION =
                "local_video_id=-1";
    }

}
