/*
 * Keeps a local VU media store table in step with two other sources: the main video database and
 * the VU store plugin provider. updateMetadata handles one downloaded video. It finds media-store
 * rows by the file id taken from the video's path, updates or inserts a row, and copies bookmark,
 * played timestamp and date added from the video database. It then resolves a product id and
 * spreads it, TV series info and thumbnails to both stores. syncDatabase and syncDatabaseAvailable
 * reconcile whole tables: rows with local_video_id -1 stand for plugin "available" entries and
 * rows with a larger id stand for downloaded videos. Database errors are mostly logged rather than
 * thrown.
 */
package com.sonyericsson.video.metadata.provider.vu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.contentplugin.PluginProvider;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.sonyericsson.video.vu.VUUtils;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles metadata details for VU media store.
 */
public final class VUMediaStoreSync {

    /**
     * Projection for the plugin collection query in syncDatabaseAvailable;
     * createNetworkContentIndexList reads its columns by name, so any column it reads must stay in
     * this list.
     */
    private static final String[] DEFAULT_PROJECTION_COLLECTION = new String[] {
        "_id",
        "_data",
        "class",
        "class_id",
        "title",
        "thumbnail",
        "size",
        "duration",
        "mime_type",
        "date_expiration",
        "tv_series",
        "tv_season",
        "tv_season_order",
        "tv_episode_number",
        "tv_network",
        "first_play_expiration",
        "num_of_dl_items",
        "abs_id",
        "first_playing",
        "product_id",
        "file_id"};

    /**
     * Used by updateExtensionProductId to fetch only the stored product id of one video database
     * row before deciding whether to overwrite it.
     */
    private static final String[] SMALL_PROJECTION_TO_CHECK_PRODUCTID = new String[] {
            "_id",
            "product_id"
    };

    /**
     * Projection for the plugin detail query in getTvSeriesCursor; createTvContentValues reads the
     * five TV columns listed here.
     */
    private static final String[] PROJECTION_FOR_TV_INFO = new String[] {
            "_id",
            "tv_series",
            "tv_season",
            "tv_season_order",
            "tv_episode_number",
            "tv_network",
    };

    /**
     * Updates the VU media store with the metadata of a VU video.
     * @param context Android context.
     * @param vumetadata VU video metadata.
     */
    public static void updateMetadata(final Context context, final VideoMetadata vumetadata) {
        // The path is the only input to the file id lookup; this line runs before the try block,
        // so any exception it raises reaches the caller instead of being logged.
        String path = vumetadata.getUri().getPath();

        ContentResolver cr = context.getContentResolver();
        Cursor localVUMediaCursor = null;

        try {
            // The file id ties this video to its media store rows and to the plugin's product id
            // lookup.
            String fileId = VUUtils.getFileIdFromFilePath(path);
            // toSqlString quotes the id and doubles embedded quotes, so the literal can be placed
            // directly in the where clause.
            String queryString = "file_id=" + toSqlString(fileId);
            // A null projection returns every column; updateVUMediaStore needs local_video_id,
            // title, date_expiration, bookmark, played_timestamp, duration and size from this
            // cursor.
            localVUMediaCursor = cr.query(
                    VUMediaStore.Video.CONTENT_URI, null, queryString, null, null);

            final boolean isInsertDb;
            final String productId;
            // Rows already exist for this file id, so they are updated or a row for this local
            // video is added; updateVUMediaStore leaves the cursor on its first row, so product_id
            // is read from that row.
            if (localVUMediaCursor != null && localVUMediaCursor.moveToFirst()) {
                isInsertDb = updateVUMediaStore(cr, vumetadata, fileId, localVUMediaCursor);
                productId = CursorHelper.getString(localVUMediaCursor,
                        "product_id");
            } else {
                // No row for this file id yet: a new row is always inserted, and the product id
                // has to come from the plugin because the new row has none.
                isInsertDb = updateVUMediaStore(cr, vumetadata, fileId, null);
                // retrieve product_id from the VU store provider
                productId = retrieveProductIdByFileId(context, context.getContentResolver(), fileId);
            }

            // Writes the product id into the video database row; it does nothing when the database
            // id is 0 or below or the product id is empty.
            updateExtensionProductId(context, productId, vumetadata.getDatabaseId());

            // A freshly inserted row carries no product id or TV info, so both are filled in here
            // for every row with this file id and then for every row with this product id.
            if (isInsertDb && !TextUtils.isEmpty(productId)) {
                updateVUProductId(cr, fileId, productId);
                updateTvSeriesInfo(context, cr, productId, VUMediaStore.Video.CONTENT_URI,
                        "product_id=" + toSqlString(productId), null);
            }

            // Thumbnails are refreshed on every call that has a product id, whether or not a row
            // was inserted.
            if (!TextUtils.isEmpty(productId)) {
                updateThumbnail(context, fileId, productId, vumetadata.getDatabaseId());
            }
        } catch (SQLException sqle) {
            Logger.e("SQLException happened!", sqle);
        } catch (Exception e) {
            Logger.e("Exception happened!", e);
        } finally {
            // The cursor is closed in every case, including after an exception.
            if (localVUMediaCursor != null) {
                localVUMediaCursor.close();
            }
        }
    }

    /**
     * Null-safe equality: two nulls are equal, null and non-null are unequal. For example ("a",
     * null) gives false and (null, null) gives true.
     */
    private final static boolean equalsString(final String string1, final String string2) {
        return null == string1 ? null == string2 : string1.equals(string2);
    }

    /**
     * Quotes a value as an SQL string literal; null becomes 'null'.
     */
    private static String toSqlString(String value) {
        // String.valueOf turns null into the text "null", so sqlEscapeString always gets a string;
        // for example O'Hara becomes 'O''Hara'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns whether VideoDB metadata needs to be updated.
     *
     * @param context Android context.
     * @param currentMetadata Metadata to compare with the VideoDB entry.
     * @return true unless the VideoDB entry matches the metadata.
     */
    public static boolean needToUpdateVideoDB(final Context context,
            final VideoMetadata currentMetadata) {
        // Starts as true so that a negative id, a missing row or a failed query all ask for an
        // update; only a full match below sets it to false.
        boolean updateVideoDB = true;
        int localVideoId = currentMetadata.getDatabaseId();
        // An id of -1 or lower means the video has no database row to compare, so the query is
        // skipped and true is returned.
        if (localVideoId > -1) {
            Cursor videoDBCursor = null;
            Uri videoDBUri = Uri.withAppendedPath(Video.CONTENT_URI, String.valueOf(
                    localVideoId));
            try {
                videoDBCursor = context.getContentResolver().query(
                        videoDBUri,
                        new String[] {
                                "_id",
                                "has_metadata",
                                "expire_date",
                                "expire_date_long",
                                "duration",
                                "file_size",
                                "title"
                        }, null, null, null);
                // Checks run in order: has_metadata, expire date text and long, then duration,
                // file size and title; the first mismatch stops the comparison and leaves the
                // result true.
                if (videoDBCursor != null && videoDBCursor.getCount() > 0
                        && videoDBCursor.moveToFirst()) {
                    int videoDBHasMetadata = videoDBCursor.getInt(videoDBCursor
                            .getColumnIndex("has_metadata"));
                    if (currentMetadata.getHasMetadata() == videoDBHasMetadata) {
                        if (equalsString(currentMetadata.getExpireDate(), videoDBCursor
                                .getString(videoDBCursor
                                        .getColumnIndex("expire_date"))) &&
                                currentMetadata.getExpireDateLong() == videoDBCursor
                                        .getLong(videoDBCursor
                                                .getColumnIndex("expire_date_long"))) {
                            if (currentMetadata.getDuration() == videoDBCursor
                                    .getInt(videoDBCursor
                                            .getColumnIndex("duration"))
                                    && currentMetadata.getFileSize() == videoDBCursor
                                            .getLong(videoDBCursor
                                                    .getColumnIndex("file_size"))
                                    &&
                                    equalsString(currentMetadata.getTitle(), videoDBCursor
                                            .getString(videoDBCursor
                                                    .getColumnIndex("title")))) {
                                updateVideoDB = false;
                            }
                        }
                    }
                }
            } catch (SQLException sqle) {
                // Query errors are logged only; the result then stays true and the caller updates
                // anyway.
                Logger.e(sqle.toString());
            } catch (Exception e) {
                Logger.e(e.toString());
            } finally {
                if (videoDBCursor != null) {
                    videoDBCursor.close();
                }
            }
        }
        return updateVideoDB;
    }

    /**
     * Copies bookmark, played_timestamp and date_added from the video database row into
     * valuesToPut so the media store row carries them; when the row is missing or the query fails,
     * valuesToPut is left untouched.
     */
    private static void putBookmarkPlayedTimestampDateAdded(
            final ContentResolver cr,
            final int localVideoId,
            final ContentValues valuesToPut) {
        Cursor videoDBCursor = null;
        try {
            // The id is appended as given; a negative id produces a URI that matches no row, so no
            // values are added.
            Uri videoDBUri = ContentUris.withAppendedId(Video.CONTENT_URI, localVideoId);
            videoDBCursor = cr
                    .query(videoDBUri,
                            new String[] {
                                    "_id",
                                    "bookmark",
                                    "played_timestamp",
                                    "date_added"
                            },
                            null,
                            null,
                            null);
            // Only the first row is read; the id URI addresses a single video.
            if (videoDBCursor != null && videoDBCursor.moveToFirst()) {
                valuesToPut.put("bookmark", videoDBCursor
                        .getInt(videoDBCursor.getColumnIndex("bookmark")));
                // played_timestamp is read with getInt and put as an Integer, which is also how
                // checkValuesChange reads it back.
                valuesToPut.put("played_timestamp", videoDBCursor
                        .getInt(videoDBCursor.getColumnIndex("played_timestamp")));
                // date_added is read as a long, unlike the two int columns above.
                valuesToPut.put("date_added", videoDBCursor
                        .getLong(videoDBCursor.getColumnIndex("date_added")));
            }
        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (videoDBCursor != null) {
                videoDBCursor.close();
            }
        }
    }

    /**
     * Update or Insert VU meta data to VU media store.
     * @return true if a new row was inserted.
     */
    private static boolean updateVUMediaStore(ContentResolver cr, VideoMetadata vumetadata,
            String fileId, Cursor localVUMediaCursor) {

        // Stays false on the update path; only the two insert branches set it.
        boolean isInsert = false;
        int vuMediaStorePosition;
        // One set of values serves both the update and the insert, so the insert branches add
        // file_id just before inserting.
        ContentValues values = new ContentValues();
        values.put("title", vumetadata.getTitle());
        values.put("duration", vumetadata.getDuration());
        values.put("size", vumetadata.getFileSize());
        values.put("date_expiration", vumetadata.getExpireDateLong());

        // _data is only put when a URI exists, so an update without one leaves the stored path
        // unchanged.
        Uri uri = vumetadata.getUri();
        if (uri != null) {
            String data = uri.getPath();
            values.put("_data", data);
        }

        // local_video_id marks the row as downloaded and is the key
        // getVUMediaStorePositionByVideoId matches on.
        values.put("local_video_id", vumetadata.getDatabaseId());
        // Must run before checkValuesChange, which compares the bookmark and played_timestamp
        // taken from the video database.
        putBookmarkPlayedTimestampDateAdded(cr, vumetadata.getDatabaseId(), values);

        // The cursor is non-null only when updateMetadata found rows for this file id.
        if (localVUMediaCursor != null) {
            // Removes the "available" rows (local_video_id -1) for this file id, since a
            // downloaded row now exists; the cursor was read before this delete and may still list
            // those rows.
            deleteVUMediaStoreAvailable(
                    cr, new ArrayList<String>(Arrays.asList(new String[] { fileId })));
            // Looks for the row that already belongs to this local video among the rows sharing
            // the file id.
            vuMediaStorePosition = getVUMediaStorePositionByVideoId(
                    localVUMediaCursor, vumetadata.getDatabaseId());
            if (vuMediaStorePosition != -1) {
                localVUMediaCursor.moveToPosition(vuMediaStorePosition);
                // Writes only when a compared value differs, which avoids a provider update when
                // nothing changed.
                if (checkValuesChange(localVUMediaCursor, values)) {
                    String whereClause = "file_id=" + toSqlString(fileId);
                    // The where clause uses file_id, so every row with this file id gets these
                    // values, not just the matched one.
                    cr.update(VUMediaStore.Video.CONTENT_URI, values, whereClause, null);
                }
            } else {
                // insert video meta data
                values.put("file_id", fileId);
                // Adds a row for a local video that shares the file id with existing rows but has
                // none of its own.
                cr.insert(VUMediaStore.Video.CONTENT_URI, values);
                isInsert = true;
            }
            // Puts the cursor back on its first row because updateMetadata reads product_id from
            // it after this returns.
            localVUMediaCursor.moveToFirst();
        } else {
            // insert video meta data
            values.put("file_id", fileId);
            // No cursor means no rows existed, so the row is inserted directly.
            cr.insert(VUMediaStore.Video.CONTENT_URI, values);
            isInsert = true;
        }
        return isInsert;
    }

    /**
     * Linear scan from the first row, returning the position of the first row whose local_video_id
     * equals videoId, or -1. For example, rows with local_video_id [-1, 12] and videoId 12 give 1.
     * The cursor is left on the match or past the last row.
     */
    private static int getVUMediaStorePositionByVideoId(Cursor localVUMediaCursor,
            int videoId) {
        int position = -1;
        if (localVUMediaCursor.moveToFirst()) {
            do {
                int localVideoId = localVUMediaCursor.getInt(localVUMediaCursor
                        .getColumnIndex("local_video_id"));
                if (localVideoId == videoId) {
                    position = localVUMediaCursor.getPosition();
                    break;
                }
            } while (localVUMediaCursor.moveToNext());
        }
        return position;
    }

    /**
     * Check values change.
     *
     * @return true if any of the compared values differs from the cursor row.
     */
    private static boolean checkValuesChange(Cursor localVUMediaCursor, ContentValues values) {
        String newVideoVuMediaStoreTitle = values
                .getAsString("title");
        String oldVideoVuMediaStoreTitle = localVUMediaCursor.getString(localVUMediaCursor
                .getColumnIndex("title"));
        boolean isChange = !newVideoVuMediaStoreTitle.equals(oldVideoVuMediaStoreTitle);
        if (!isChange) {
            long newVideoVuExpireLong = values
                    .getAsLong("date_expiration");
            long oldVideoVuExpireLong = localVUMediaCursor.getLong(localVUMediaCursor
                    .getColumnIndex("date_expiration"));
            isChange = newVideoVuExpireLong != oldVideoVuExpireLong;
        }
        if (!isChange) {
            Integer newBookmark = values
                    .getAsInteger("bookmark");
            int oldBookmark = localVUMediaCursor.getInt(localVUMediaCursor
                    .getColumnIndex("bookmark"));
            // A null bookmark means the video database row was not found; that case counts as
            // unchanged rather than as a difference.
            isChange = newBookmark != null && newBookmark.intValue() != oldBookmark;
        }
        if (!isChange) {
            Integer newPlayedTimestamp = values
                    .getAsInteger("played_timestamp");
            int oldPlayedTimestamp = localVUMediaCursor.getInt(localVUMediaCursor
                    .getColumnIndex("played_timestamp"));
            // Same rule as for the bookmark: no played_timestamp from the video database counts as
            // no change.
            isChange = newPlayedTimestamp != null
                    && newPlayedTimestamp.intValue() != oldPlayedTimestamp;
        }
        if (!isChange) {
            // duration and size are always put by updateVUMediaStore, so unboxing them here has a
            // value to work with.
            int newDuration = values
                    .getAsInteger("duration");
            int oldDuration = localVUMediaCursor.getInt(localVUMediaCursor
                    .getColumnIndex("duration"));
            isChange = newDuration != oldDuration;
        }
        if (!isChange) {
            long newFileSize = values
                    .getAsLong("size");
            long oldFileSize = localVUMediaCursor.getLong(localVUMediaCursor
                    .getColumnIndex("size"));
            isChange = newFileSize != oldFileSize;
        }
        return isChange;
    }

    /**
     * Updates product id of Android VU contents if they are registered
     * on main database.
     * @param context Android context.
     * @param productId Product id value.
     * @param databaseid Id of the video in the main database.
     */
    private static void updateExtensionProductId(final Context context, String productId,
            int databaseid) {
        // Runs only for a database id above 0 and a non-empty product id.
        if (databaseid > 0 && !TextUtils.isEmpty(productId)) {
            ContentResolver provider = context.getContentResolver();
            Cursor pCursor = null;
            Uri collectionUri = Uri.withAppendedPath(Video.CONTENT_URI,
                    Integer.toString(databaseid));
            try {
                boolean needUpdate = true;
                pCursor = provider.query(collectionUri, SMALL_PROJECTION_TO_CHECK_PRODUCTID,
                        null, null, null);
                // On a fresh cursor moveToNext moves to the first row; with no row, needUpdate
                // stays true and the update below matches nothing.
                if (pCursor != null && pCursor.moveToNext()) {
                    // Skips the write when the stored product id already equals the new one.
                    needUpdate = !productId.equals(MetadataCursorUtils.getProductId(pCursor));
                }

                if (needUpdate) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("product_id", productId);
                    // A null where clause is enough because the URI already addresses one row by
                    // id.
                    provider.update(collectionUri, newValues, null, null);

                    // TV series info is copied to the same video row only when the product id was
                    // just written.
                    updateTvSeriesInfo(context, provider, productId, collectionUri, null, null);
                }
            } catch (SQLiteException e) {
                Logger.e("SQLiteException while updating productId!", e);
            } finally {
                if (pCursor != null) {
                    pCursor.close();
                }
            }
        }
    }

    /**
     * Removes VU videos that are unavailable in the video database from the VU media store.
     *
     * @param context Context
     */
    public static void syncDatabase(Context context) {
        // Removes media store rows whose video database entry has an unavailable timestamp set.
        Cursor deletedCursor = null;
        ContentResolver cr = context.getContentResolver();

        List<String> vuDeletedList = new ArrayList<String>();
        try {
            // Selects rows of the MIME type named in the query that are marked unavailable,
            // reading only their uri values.
            deletedCursor = cr.query(
                    Video.CONTENT_URI,
                    new String[] {
                        "uri",
                    },
                    "mime_type = 'video/vnd.sony.mnv' AND unavailable_timestamp>0",
                    null,
                    null);
            if (deletedCursor != null) {
                while (deletedCursor.moveToNext()) {
                    vuDeletedList.add(deletedCursor.getString(deletedCursor
                            .getColumnIndex("uri")));
                }
            }
            // deleteFromVUMediaStore turns the list into an IN list, so it is only called with at
            // least one entry.
            if (vuDeletedList.size() > 0) {
                deleteFromVUMediaStore(cr, vuDeletedList);
            }
        } catch (SQLException e) {
            // Failures are logged and the method returns normally.
            Logger.e(e.toString());
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (deletedCursor != null) {
                deletedCursor.close();
            }
        }
    }

    /**
     * Delete deleted myvideo data from MediaStore VU table.
     *
     * @param cr The ContentResolver to use
     * @param vuDeletedList VUfile list which is deleted from video db.
     */
    private static void deleteFromVUMediaStore(ContentResolver cr, List<String> vuDeletedList) {
        // Builds an IN list of escaped values; ["/a", "/b"] gives _data IN('/a', '/b'). Rows match
        // only when _data equals the video database uri text exactly.
        StringBuffer buf = new StringBuffer("_data IN(");
        for (int i = 0; i < vuDeletedList.size(); i++) {
            buf.append(toSqlString(vuDeletedList.get(i)));
            if (i < vuDeletedList.size() - 1) {
                buf.append(", ");
            }
        }
        // The separator is added only between entries, so no trailing comma needs removing, unlike
        // deleteVUMediaStoreAvailable.
        buf.append(")");
        cr.delete(VUMediaStore.Video.CONTENT_URI, buf.toString(), null);
    }

    /**
     * Sync VU Available date with VU Plugin when update title.
     *
     * @param context context.
     * @param cr The ContentResolver to use.
     */
    public static void syncDatabaseAvailable(Context context, ContentResolver cr) {
        // Reconciles "available" rows in the local media store with the plugin's collection,
        // keeping downloaded rows.
        Cursor localCursor = null;
        Cursor networkCursor = null;
        try {
            // All local rows with all columns, both downloaded and available ones.
            localCursor = cr.query(VUMediaStore.Video.CONTENT_URI, null, null, null, null);
            networkCursor = cr.query(PluginProvider.getCollectionUri(
                    VUStoreProviderHelper.getProviderAuthority(context)),
                    DEFAULT_PROJECTION_COLLECTION,
                    null, null, null);

            // Both cursors are copied into index lists, so the merge below works on snapshots
            // taken before any writes.
            List<LocalContentIndex> localContentIndexList = new ArrayList<LocalContentIndex>();
            createLocalContentIndexList(localCursor, localContentIndexList);
            List<NetworkContentIndex> networkContentIndexList = new
                    ArrayList<NetworkContentIndex>();
            createNetworkContentIndexList(networkCursor, networkContentIndexList);

            // With plugin entries, a merge is done; with none, every available row (local_video_id
            // -1) is deleted and downloaded rows stay.
            if (networkContentIndexList.size() > 0) {
                mergeVUMediaStore(context, cr, networkContentIndexList,
                        getVUMediaStoreDownloaded(localContentIndexList),
                        getVUMediaStoreAvailable(localContentIndexList));
            } else if (networkContentIndexList.size() == 0) {
                deleteVUMediaStoreAvailable(cr,
                        getVUMediaStoreAvailableFileId(localContentIndexList));
            }
        } catch (SQLException e) {
            Logger.e(e.toString());
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            // Each cursor is closed separately, so a failure on one query still closes the other.
            if (localCursor != null) {
                localCursor.close();
            }
            if (networkCursor != null) {
                networkCursor.close();
            }
        }
    }

    /**
     * Reads TV series fields from the plugin detail for productId and writes them to the given URI
     * and where clause; nothing is written when the plugin has no row or every field is empty.
     * Errors are logged only.
     */
    private static void updateTvSeriesInfo(final Context context, final ContentResolver provider,
            String productId, Uri uri, String where, String[] args) {
        Cursor pCursor = null;
        try {
            pCursor = getTvSeriesCursor(context, provider, productId);
            if (pCursor != null && pCursor.moveToFirst()) {
                ContentValues values = createTvContentValues(pCursor);
                // Skips an update that would have no columns to set.
                if (values.size() != 0) {
                    provider.update(uri, values, where, args);
                }
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (pCursor != null) {
                pCursor.close();
            }
        }
    }

    /**
     * Refreshes the plugin thumbnail URI in the media store and the downloaded poster path in both
     * stores for one video; it needs a database id of 0 or more and non-empty file and product
     * ids.
     */
    private static void updateThumbnail(final Context context, String fileId,
            String productId, int databaseId) {
        if (databaseId >= 0
                && !TextUtils.isEmpty(fileId)
                && !TextUtils.isEmpty(productId)) {
            Uri uri = Uri.withAppendedPath(Video.CONTENT_URI, Integer.toString(databaseId));
            // The poster path currently stored in the video database row.
            String prevPoster = queryStringFrom(context, uri, new String[] {
                "_id", "poster"
            }, null, "poster");

            String where = "file_id=" + toSqlString(fileId);
            // The thumbnail URI currently stored in the media store rows for this file id.
            String prevThumbnail = queryStringFrom(context, VUMediaStore.Video.CONTENT_URI,
                    new String[] { "_id",
                                   "thumbnail" },
                    where, "thumbnail");
            String thumbnailUri = VUDetailThumbnailDownloader.queryThumbnailUri(context, productId);

            String download;
            // An existing poster file is reused, so no download happens; a missing or absent file
            // triggers a download from the plugin thumbnail URI.
            if (!TextUtils.isEmpty(prevPoster) && new File(prevPoster).exists()) {
                download = prevPoster;
            } else {
                download = VUDetailThumbnailDownloader.download(context, thumbnailUri, productId);
            }

            // The thumbnail column follows the plugin URI whenever it differs, null included, for
            // every row with this file id.
            if (!equalsString(prevThumbnail, thumbnailUri)) {
                updateThumbnailToDB(context, VUMediaStore.Video.CONTENT_URI, where,
                        "thumbnail", thumbnailUri);
            }

            // Poster and display thumbnail are only updated when a local path is available, so a
            // failed download leaves the old values.
            if (!TextUtils.isEmpty(download)) {
                // The poster path is written to the video database row only if it changed.
                if (!equalsString(prevPoster, download)) {
                    updateThumbnailToDB(context, uri, null, "poster", download);
                }
                String prevDisplayThumbnail = queryStringFrom(context,
                        VUMediaStore.Video.CONTENT_URI, new String[] {
                                "_id",
                                "display_thumbnail"
                        }, where, "display_thumbnail");
                // display_thumbnail is compared separately because it may differ from the poster
                // stored in the video database.
                if (!equalsString(prevDisplayThumbnail, download)) {
                    updateThumbnailToDB(context, VUMediaStore.Video.CONTENT_URI, where,
                            "display_thumbnail", download);
                }
            }
        }
    }

    /**
     * Returns targetColumn from the first matching row, or null when there is no row or the query
     * fails.
     */
    private static String queryStringFrom(Context context, Uri uri, String[] projection,
            String where, String targetColumn) {
        String targetStr = null;
        Cursor thumbnailCur = null;
        try {
            ContentResolver cr = context.getContentResolver();
            thumbnailCur = cr.query(uri, projection, where, null, null);
            if (thumbnailCur != null && thumbnailCur.moveToFirst()) {
                targetStr = CursorHelper.getString(thumbnailCur, targetColumn);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (thumbnailCur != null) {
                thumbnailCur.close();
            }
        }
        return targetStr;
    }

    /**
     * Returns the number of rows updated, or 0 when the update throws.
     */
    private static int updateThumbnailToDB(Context context, Uri uri, String where,
            String thumbnailColumn, String thumbnail) {
        ContentValues values = new ContentValues();
        values.put(thumbnailColumn, thumbnail);
        int result = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            result = cr.update(uri, values, where, null);
        } catch (Exception e) {
            Logger.e(e.toString());
        }

        return result;
    }

    /**
     * Builds the plugin detail URI for productId from the plugin provider authority; the caller
     * closes the returned cursor.
     */
    private static Cursor getTvSeriesCursor(final Context context,
            final ContentResolver provider, final String productId) {

        String authority = VUStoreProviderHelper.getProviderAuthority(context);
        Uri contentUri = VideoContentPlugin.Items.Detail.getUri(authority, productId);
        return provider.query(contentUri, PROJECTION_FOR_TV_INFO, null, null, null);
    }

    /**
     * Only non-empty strings and numbers other than -1 are put, so missing TV fields do not
     * overwrite values already stored; -1 is the default passed to CursorHelper.getLong and is
     * treated as absent.
     */
    private static ContentValues createTvContentValues(final Cursor pCursor) {
        ContentValues values = new ContentValues();
        String tvSeries = CursorHelper.getString(pCursor, "tv_series");
        if (!TextUtils.isEmpty(tvSeries)) {
            values.put("tv_series", tvSeries);
        }
        String tvSeason = CursorHelper
                .getString(pCursor, "tv_season");
        if (!TextUtils.isEmpty(tvSeason)) {
            values.put("tv_season", tvSeason);
        }
        long tvSeasonOrder = CursorHelper.getLong(pCursor,
                "tv_season_order", -1L);
        if (tvSeasonOrder != -1L) {
            values.put("tv_season_order", tvSeasonOrder);
        }
        long tvEpisodeNumber = CursorHelper.getLong(pCursor,
                "tv_episode_number", -1L);
        if (tvEpisodeNumber != -1L) {
            values.put("tv_episode_number", tvEpisodeNumber);
        }
        String tvNetwork = CursorHelper.getString(pCursor, "tv_network");
        if (!TextUtils.isEmpty(tvNetwork)) {
            values.put("tv_network", tvNetwork);
        }

        return values;
    }

    /**
     * Uses a selection argument for the file id and sets product_id on every row with that file
     * id.
     */
    private static void updateVUProductId(ContentResolver cr, String fileId, String productId) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        cr.update(VUMediaStore.Video.CONTENT_URI, values,
                "file_id=?",
                new String[] { fileId });
    }

    /**
     * Retrieves product_id by fileId, only for VU content
     * @param context Android context.
     * @param cr The ContentResolver to use.
     * @param fileId File id of the content.
     * @return product_id, null if not found.
     */
    private static String retrieveProductIdByFileId(Context context, ContentResolver cr,
            String fileId) {
        // Asks the plugin for the product id of fileId; null is returned when the plugin has no
        // row.
        String productId = null;
        Uri uri = VideoContentPlugin.Items.ProductId.getUri(
                VUStoreProviderHelper.getProviderAuthority(context), fileId);

        Cursor cursor = null;
        try {
            // No catch here, so query errors reach updateMetadata's handlers; the finally block
            // still closes the cursor.
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                productId = cursor.getString(cursor.getColumnIndex("product_id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return productId;
    }

    /**
     * Inserts one media store row for each plugin entry, copying its fields; no local_video_id is
     * put.
     */
    private static void insertVUMediaStoreAvailable(ContentResolver cr,
            List<NetworkContentIndex> networkContentIndexes) {
        for (NetworkContentIndex content : networkContentIndexes) {
            ContentValues values = new ContentValues();
            values.put("class_id", content.mId);
            values.put("title", content.mTitle);
            values.put("duration", content.mDuration);
            values.put("size", content.mSize);
            values.put("thumbnail", content.mThumbnail);

            // The network thumbnail is also used as the display thumbnail.
            values.put("display_thumbnail", content.mThumbnail);
            values.put("date_expiration", content.mVuExpiration);
            values.put("first_play_expiration", content.mVuFirstPlayExpiration);
            values.put("abs_id", content.mStreamContentID);
            values.put("_data", content.mStreamUrlData);
            values.put("first_playing", content.mStreamFirstPlaying);
            values.put("num_of_dl_items", content.mNumOfDLs);

            values.put("tv_series", content.mTvSeries);
            values.put("tv_season", content.mTvSeason);
            values.put("tv_season_order", content.mTvSeasonOrder);
            values.put("tv_episode_number", content.mTvEpisodeNumber);
            values.put("tv_network", content.mTvNetwork);

            values.put("product_id", content.mProductId);

            values.put("file_id", content.mFileId);
            cr.insert(VUMediaStore.Video.CONTENT_URI, values);
        }
    }

    /**
     * Updates one local row from a plugin entry and returns the number of rows changed, 0 when
     * nothing differs.
     */
    private static int updateVUMediaStoreAvailable(ContentResolver cr, String fileId,
            LocalContentIndex localContent, NetworkContentIndex networkContent) {
        int updateSize = 0;

        // local db values
        int localId = localContent.mLocalDbId;
        long oldDuration = localContent.mDuration;
        long oldVuExpiration = localContent.mVuDateExpiration;
        long oldVuFirstPlayExpiration = localContent.mVuFirstPlayExpiration;
        int oldStreamFirstPlaying = localContent.mStreamFirstPlaying;
        String oldStreamContentID = localContent.mStreamContentId;
        String oldTvSeries = localContent.mTvSeries;
        String oldTvSeason = localContent.mTvSeason;
        long oldSeasonOrder = localContent.mTvSeasonOrder;
        long oldTvEpisodeNumber = localContent.mTvEpisodeNumber;
        String oldTvNetwork = localContent.mTvNetwork;
        String oldProductId = localContent.mProductId;
        String oldThumbnail = localContent.mThumbnail;

        // plugin values
        String newID = networkContent.mId;
        long newDuration = networkContent.mDuration;
        long newVuExpiration = networkContent.mVuExpiration;
        long newVuFirstPlayExpiration = networkContent.mVuFirstPlayExpiration;
        int newStreamFirstPlaying = networkContent.mStreamFirstPlaying;
        String newStreamContentID = networkContent.mStreamContentID;

        // the merged values
        String newThumbnail = networkContent.mThumbnail;
        String newTvSeries = networkContent.mTvSeries;
        String newTvSeason = networkContent.mTvSeason;
        long newSeasonOrder = networkContent.mTvSeasonOrder;
        long newTvEpisodeNumber = networkContent.mTvEpisodeNumber;
        String newTvNetwork = networkContent.mTvNetwork;
        String newProductId = networkContent.mProductId;

        // if it is downloaded, keep the local values.
        if (localId > -1) {
            newDuration = oldDuration;
            newVuExpiration = oldVuExpiration;
            newVuFirstPlayExpiration = oldVuFirstPlayExpiration;
            newThumbnail = oldThumbnail;
        }

        // Null-safe comparisons, so a value that appears or disappears on either side counts as a
        // change.
        boolean streamChanged = !equalsString(oldStreamContentID, newStreamContentID);
        boolean thumbnailChanged = !equalsString(oldThumbnail, newThumbnail);

        boolean tvChanged = !(equalsString(oldTvSeries, newTvSeries)
                && equalsString(oldTvSeason, newTvSeason)
                && oldSeasonOrder == newSeasonOrder
                && oldTvEpisodeNumber == newTvEpisodeNumber
                && equalsString(oldTvNetwork, newTvNetwork));
        boolean productIdChanged = !equalsString(oldProductId, newProductId);

        // Any single difference rewrites every field. For example, only tv_episode_number changing
        // from 3 to 4 still writes all columns below.
        if (oldDuration != newDuration
                || oldVuExpiration != newVuExpiration
                || oldVuFirstPlayExpiration != newVuFirstPlayExpiration
                || oldStreamFirstPlaying != newStreamFirstPlaying
                || streamChanged
                || thumbnailChanged
                || tvChanged
                || productIdChanged) {

            // if update anything, update all of them
            ContentValues values = new ContentValues();
            values.put("class_id", newID);
            values.put("duration", newDuration);
            values.put("date_expiration", newVuExpiration);
            values.put("first_play_expiration", newVuFirstPlayExpiration);
            values.put("first_playing", newStreamFirstPlaying);
            values.put("abs_id", newStreamContentID);

            values.put("tv_series", newTvSeries);
            values.put("tv_season", newTvSeason);
            values.put("tv_season_order", newSeasonOrder);
            values.put("tv_episode_number", newTvEpisodeNumber);
            values.put("tv_network", newTvNetwork);

            values.put("product_id", newProductId);
            values.put("thumbnail", newThumbnail);
            values.put("display_thumbnail", newThumbnail);

            values.put("file_id", fileId);
            String where = "file_id=" + toSqlString(fileId);
            // When the local row has a class id the update targets that class id; otherwise it
            // targets every row with the file id.
            if (localContent.mClassId != null) {
                where = "class_id=" + toSqlString(localContent.mClassId);
            }
            updateSize = cr.update(VUMediaStore.Video.CONTENT_URI, values, where, null);
        }
        return updateSize;
    }

    /**
     * Deletes only available rows (local_video_id -1) whose file id is in the list; downloaded
     * rows stay. A null or empty list deletes nothing.
     */
    private static void deleteVUMediaStoreAvailable(ContentResolver cr, List<String> fileId) {
        if (fileId != null && fileId.size() > 0) {
            StringBuffer buf = new StringBuffer();
            buf.append("local_video_id == -1");
            buf.append(" AND ");
            buf.append("file_id IN(");
            for (String id : fileId) {
                buf.append(toSqlString(id));
                buf.append(", ");
            }
            // Removes the trailing separator; ["A", "B"] gives local_video_id == -1 AND file_id
            // IN('A', 'B').
            buf.delete(buf.lastIndexOf(", "), buf.length());
            buf.append(")");
            cr.delete(VUMediaStore.Video.CONTENT_URI, buf.toString(), null);
        }
    }

    /**
     * Walks the plugin entries once per distinct file id. It updates downloaded rows, then
     * updates, replaces or deletes available rows. It then deletes available rows whose file id
     * the plugin dropped and inserts the new entries. networkContentIndexList is changed in place:
     * handled entries become null.
     */
    private static void mergeVUMediaStore(Context context, ContentResolver cr,
            List<NetworkContentIndex> networkContentIndexList,
            List<LocalContentIndex> localDownloadedContentIndexList,
            List<LocalContentIndex> localAvailableContentIndexList) {
        List<NetworkContentIndex> networkAvailableList;
        List<LocalContentIndex> localContentAvailableList;
        List<NetworkContentIndex> newNetworkContentIndexes = new ArrayList<NetworkContentIndex>();
        List<String> networkFileIds = new ArrayList<String>();
        // Entries nulled by clearListByFileId are skipped, so each file id is handled by its first
        // entry only.
        for (int i = 0; i < networkContentIndexList.size(); i++) {
            NetworkContentIndex target = networkContentIndexList.get(i);
            if (target != null) {
                // Records every file id the plugin still lists, used below to find vanished ones.
                networkFileIds.add(target.mFileId);
                // Collected before clearing, because clearListByFileId nulls the very entries this
                // gathers.
                networkAvailableList = getSameFileIdAvailableContent(networkContentIndexList,
                        target.mFileId);
                // clear all
                clearListByFileId(networkContentIndexList, target.mFileId);
                if (networkAvailableList.size() > 0) {
                    LocalContentIndex localContentIndex = getDownloadedContentByFileId(
                            localDownloadedContentIndexList, target.mFileId);
                    // A downloaded row exists: its available rows are dropped and the downloaded
                    // row is updated from the first plugin entry for this file id.
                    if (localContentIndex != null) {

                        // if the current file id content has been downloaded , that
                        // means need delete the backed 'available' records.
                        deleteVUMediaStoreAvailable(
                                cr,
                                new ArrayList<String>(Arrays.asList(new String[] { target.mFileId })));

                        updateVUMediaStoreAvailable(cr, target.mFileId, localContentIndex, target);
                        // Copies the plugin product id to the downloaded video's database row.
                        updateExtensionProductId(context, target.mProductId,
                                localContentIndex.mLocalDbId);
                    } else {
                        localContentAvailableList = getLocalAvailableContentByFileId(
                                localAvailableContentIndexList,
                                target.mFileId);
                        // Counts differ, so rows cannot be paired: all available rows for this
                        // file id are deleted and every plugin entry is queued for insert. For
                        // example, 1 local row and 2 plugin entries give 1 delete and 2 inserts.
                        if (localContentAvailableList.size() != networkAvailableList.size()) {
                            // the two backed records size not equal, so clears all the
                            // backed, and insert the network one's.
                            deleteVUMediaStoreAvailable(
                                    cr,
                                    new ArrayList<String>(Arrays.asList(new String[] { target.mFileId })));
                            newNetworkContentIndexes.addAll(networkAvailableList);
                        } else if (localContentAvailableList.size() > 0) {
                            // both exist, need to compare.
                            for (LocalContentIndex localContentIndex1 : localContentAvailableList) {
                                for (NetworkContentIndex networkContentIndex : networkAvailableList) {
                                    if (networkContentIndex.mId != null
                                            && networkContentIndex.mId.equals(localContentIndex1.mClassId)) {
                                        updateVUMediaStoreAvailable(cr, target.mFileId,
                                                localContentIndex1, networkContentIndex);
                                        // For available rows local_video_id is -1, so this call
                                        // returns without writing, as updateExtensionProductId
                                        // needs an id above 0.
                                        updateExtensionProductId(context, target.mProductId,
                                                localContentIndex1.mLocalDbId);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // no network content with this file id.
                    deleteVUMediaStoreAvailable(
                            cr, new ArrayList<String>(Arrays.asList(new String[] { target.mFileId })));
                }
            }
        }

        // remove available rows whose file id the plugin no longer lists.
        List<String> vanishedFileIds = new ArrayList<String>();
        // Available local rows whose file id was not seen in the plugin list are collected for
        // deletion.
        for (LocalContentIndex localAvailable : localAvailableContentIndexList) {
            if (!networkFileIds.contains(localAvailable.mFileId)) {
                vanishedFileIds.add(localAvailable.mFileId);
            }
        }
        // An empty list is ignored by deleteVUMediaStoreAvailable.
        deleteVUMediaStoreAvailable(cr, vanishedFileIds);

        // insert the new items.
        if (newNetworkContentIndexes.size() > 0) {
            insertVUMediaStoreAvailable(cr, newNetworkContentIndexes);
        }
    }

    /**
     * Returns the non-null entries with the given file id, in list order.
     */
    private static List<NetworkContentIndex> getSameFileIdAvailableContent(
            List<NetworkContentIndex> indexList, String fileId) {
        List<NetworkContentIndex> availableList = new ArrayList<NetworkContentIndex>();
        for (int i = 0; i < indexList.size(); i++) {
            if (indexList.get(i) != null && fileId.equals(indexList.get(i).mFileId)) {
                availableList.add(indexList.get(i));
            }
        }
        return availableList;
    }

    /**
     * Sets matches to null instead of removing them, so indexes in mergeVUMediaStore's outer loop
     * stay valid.
     */
    private static void clearListByFileId(List<NetworkContentIndex> indexList, String fileId) {
        for (int i = 0; i < indexList.size(); i++) {
            if (indexList.get(i) != null && fileId.equals(indexList.get(i).mFileId)) {
                indexList.set(i, null);
            }
        }
    }

    /**
     * Returns every local available row with the given file id; fileId must not be null.
     */
    private static List<LocalContentIndex> getLocalAvailableContentByFileId(
            List<LocalContentIndex> indexList, String fileId) {
        List<LocalContentIndex> availableList = new ArrayList<LocalContentIndex>();
        for (LocalContentIndex index : indexList) {
            if (fileId.equals(index.mFileId)) {
                availableList.add(index);
            }
        }
        return availableList;
    }

    /**
     * Returns only the first downloaded row with the file id, or null.
     */
    private static LocalContentIndex getDownloadedContentByFileId(
            List<LocalContentIndex> indexList, String fileId) {
        LocalContentIndex localContentIndex = null;
        for (LocalContentIndex index : indexList) {
            if (fileId.equals(index.mFileId)) {
                localContentIndex = index;
                break;
            }
        }
        return localContentIndex;
    }

    /**
     * Same filter as getVUMediaStoreAvailable, but returns only the file ids for the delete query.
     */
    private static List<String> getVUMediaStoreAvailableFileId(List<LocalContentIndex> indexList) {
        List<String> availableFileIds = new ArrayList<String>();
        for (LocalContentIndex index : indexList) {
            if (index.mLocalDbId == -1) {
                availableFileIds.add(index.mFileId);
            }
        }
        return availableFileIds;
    }

    /**
     * A local_video_id above -1 marks a downloaded row.
     */
    private static List<LocalContentIndex> getVUMediaStoreDownloaded(
            List<LocalContentIndex> indexList) {
        List<LocalContentIndex> downloadedList = new ArrayList<LocalContentIndex>();
        for (LocalContentIndex index : indexList) {
            if (index.mLocalDbId > -1) {
                downloadedList.add(index);
            }
        }
        return downloadedList;
    }

    private static List<LocalContentIndex> getVUMediaStoreAvailable(
            List<LocalContentIndex> indexList) {
        List<LocalContentIndex> availableList = new ArrayList<LocalContentIndex>();
        for (LocalContentIndex index : indexList) {
            // A local_video_id of exactly -1 marks an available row.
            if (index.mLocalDbId == -1) {
                availableList.add(index);
            }
        }
        return availableList;
    }

    /**
     * Copies every row of the local cursor into the snapshot list; each column read here must be
     * present, which the null projection in syncDatabaseAvailable provides.
     */
    private static void createLocalContentIndexList(Cursor localCursor,
            List<LocalContentIndex> target) {
        if (localCursor != null) {
            while (localCursor.moveToNext()) {
                target.add(new LocalContentIndex(
                        localCursor.getInt(localCursor
                                .getColumnIndex("local_video_id")),
                        localCursor.getLong(localCursor
                                .getColumnIndex("duration")),
                        localCursor.getLong(localCursor
                                .getColumnIndex("date_expiration")),
                        localCursor.getLong(localCursor
                                .getColumnIndex("first_play_expiration")),
                        localCursor.getInt(localCursor
                                .getColumnIndex("first_playing")),
                        localCursor.getString(localCursor
                                .getColumnIndex("abs_id")),
                        localCursor.getString(localCursor
                                .getColumnIndex("tv_series")),
                        localCursor.getString(localCursor
                                .getColumnIndex("tv_season")),
                        localCursor.getLong(localCursor
                                .getColumnIndex("tv_season_order")),
                        localCursor.getLong(localCursor
                                .getColumnIndex("tv_episode_number")),
                        localCursor.getString(localCursor
                                .getColumnIndex("tv_network")),
                        localCursor.getString(localCursor
                                .getColumnIndex("product_id")),
                        localCursor.getString(localCursor
                                .getColumnIndex("thumbnail")),
                        localCursor.getString(localCursor
                                .getColumnIndex("title")),
                        localCursor.getString(localCursor
                                .getColumnIndex("class_id")),
                        localCursor.getString(localCursor
                                .getColumnIndex("file_id")),
                        localCursor.getString(localCursor
                                .getColumnIndex("_data"))));
            }
        }
    }

    /**
     * Copies every plugin row into the snapshot list; the thumbnail column is read twice, once for
     * thumbnail and once for display thumbnail.
     */
    private static void createNetworkContentIndexList(Cursor networkCursor,
            List<NetworkContentIndex> target) {
        if (networkCursor != null) {
            while (networkCursor.moveToNext()) {
                target.add(new NetworkContentIndex(
                        networkCursor.getString(networkCursor.getColumnIndex("class_id")),
                        networkCursor.getString(networkCursor.getColumnIndex("title")),
                        networkCursor.getLong(networkCursor.getColumnIndex("duration")),
                        networkCursor.getLong(networkCursor.getColumnIndex("size")),
                        networkCursor.getString(networkCursor.getColumnIndex("thumbnail")),
                        networkCursor.getString(networkCursor.getColumnIndex("thumbnail")),
                        networkCursor.getLong(networkCursor
                                .getColumnIndex("date_expiration")),
                        networkCursor.getLong(networkCursor
                                .getColumnIndex("first_play_expiration")),
                        networkCursor.getString(networkCursor
                                .getColumnIndex("abs_id")),
                        networkCursor.getString(networkCursor.getColumnIndex("_data")),
                        networkCursor.getInt(networkCursor
                                .getColumnIndex("first_playing")),
                        networkCursor.getInt(networkCursor.getColumnIndex("num_of_dl_items")),
                        networkCursor.getString(networkCursor
                                .getColumnIndex("tv_series")),
                        networkCursor.getString(networkCursor
                                .getColumnIndex("tv_season")),
                        networkCursor.getLong(networkCursor
                                .getColumnIndex("tv_season_order")),
                        networkCursor.getLong(networkCursor
                                .getColumnIndex("tv_episode_number")),
                        networkCursor.getString(networkCursor
                                .getColumnIndex("tv_network")),
                        networkCursor.getString(networkCursor
                                .getColumnIndex("product_id")),
                        networkCursor.getString(networkCursor.getColumnIndex("file_id"))
                ));
            }
        }
    }

    /**
     * Index of a content item from the VU store provider.
     */
    private static class NetworkContentIndex {
        /**
         * Holds the plugin class_id, matched against LocalContentIndex.mClassId when pairing rows.
         */
        private final String mId;
        private final String mTitle;
        private final long mDuration;
        private final long mSize;
        private final String mThumbnail;
        /**
         * Filled from the same thumbnail column as mThumbnail; inserts write mThumbnail into
         * display_thumbnail.
         */
        private final String mDisplayThumbnail;
        private final long mVuExpiration;
        private final long mVuFirstPlayExpiration;
        /**
         * Holds abs_id; a change here is one of the triggers for rewriting a local row.
         */
        private final String mStreamContentID;
        /**
         * Holds the plugin _data value, written to the _data column on insert.
         */
        private final String mStreamUrlData;
        private final int mStreamFirstPlaying;
        /**
         * Holds num_of_dl_items, which is written only on insert.
         */
        private final int mNumOfDLs;
        private final String mTvSeries;
        private final String mTvSeason;
        private final long mTvSeasonOrder;
        private final long mTvEpisodeNumber;
        private final String mTvNetwork;
        /**
         * Copied to product_id on insert and update, and to the video database for downloaded
         * rows.
         */
        private final String mProductId;
        /**
         * Groups entries in mergeVUMediaStore; entries sharing it are handled together.
         */
        private final String mFileId;

        private NetworkContentIndex(
                String id,
                String title,
                long duration,
                long size,
                String thumbnail,
                String displayThumbnail,
                long vuExpiration,
                long vuFirstPlayExpiration,
                String streamContentID,
                String streamUrlData,
                int streamFirstPlaying,
                int numOfDLs,
                String tvSeries,
                String tvSeason,
                long tvSeasonOrder,
                long tvEpisodeNumber,
                String tvNetwork,
                String productId,
                String fileId) {
            mId = id;
            mTitle = title;
            mDuration = duration;
            mSize = size;
            mThumbnail = thumbnail;
            mDisplayThumbnail = displayThumbnail;
            mVuExpiration = vuExpiration;
            mVuFirstPlayExpiration = vuFirstPlayExpiration;
            mStreamContentID = streamContentID;
            mStreamUrlData = streamUrlData;
            mStreamFirstPlaying = streamFirstPlaying;
            mNumOfDLs = numOfDLs;
            mTvSeries = tvSeries;
            mTvSeason = tvSeason;
            mTvSeasonOrder = tvSeasonOrder;
            mTvEpisodeNumber = tvEpisodeNumber;
            mTvNetwork = tvNetwork;
            mProductId = productId;
            mFileId = fileId;
        }
    }

    /**
     * Snapshot of one local media store row used by the merge; it keeps only the values compared
     * or used to pick rows.
     */
    private static class LocalContentIndex {
        /**
         * Holds local_video_id: -1 for an available row, larger for a downloaded one.
         */
        private final int mLocalDbId;
        private final long mDuration;
        /**
         * Holds date_expiration, compared with the plugin expiration and kept as it is for
         * downloaded rows.
         */
        private final long mVuDateExpiration;
        private final long mVuFirstPlayExpiration;
        private final int mStreamFirstPlaying;
        private final String mStreamContentId;
        private final String mTvSeries;
        private final String mTvSeason;
        private final long mTvSeasonOrder;
        private final long mTvEpisodeNumber;
        private final String mTvNetwork;
        /**
         * Compared with the plugin product id; a difference triggers a full rewrite of the row.
         */
        private final String mProductId;
        /**
         * Kept for downloaded rows, replaced by the plugin thumbnail for available rows.
         */
        private final String mThumbnail;
        private final String mTitle;
        /**
         * When not null, it selects the class_id where clause in updateVUMediaStoreAvailable.
         */
        private final String mClassId;
        /**
         * Used to find a row's group by file id and to detect file ids the plugin no longer lists.
         */
        private final String mFileId;
        private final String mData;

        private LocalContentIndex(
                int localDbId,
                long duration,
                long vuDateExpiration,
                long vuFirstPlayExpiration,
                int streamFirstPlaying,
                String streamContentId,
                String tvSeries,
                String tvSeason,
                long tvSeasonOrder,
                long tvEpisodeNumber,
                String tvNetwork,
                String productId,
                String thumbnail,
                String title,
                String classId,
                String fileId,
                String data) {
            mLocalDbId = localDbId;
            mDuration = duration;
            mVuDateExpiration = vuDateExpiration;
            mVuFirstPlayExpiration = vuFirstPlayExpiration;
            mStreamFirstPlaying = streamFirstPlaying;
            mStreamContentId = streamContentId;
            mTvSeries = tvSeries;
            mTvSeason = tvSeason;
            mTvSeasonOrder = tvSeasonOrder;
            mTvEpisodeNumber = tvEpisodeNumber;
            mTvNetwork = tvNetwork;
            mProductId = productId;
            mThumbnail = thumbnail;
            mTitle = title;
            mClassId = classId;
            mFileId = fileId;
            mData = data;
        }
    }

    /**
     * Updater abstraction for the VU meta data.
     */
    public interface IVUMetadataUpdater {
        /**
         * Update the metadata. Normally to the database.
         *
         * @param metadata Metadata to update.
         */
        void update(Metadata metadata);
    }

    /**
     * Passes the metadata of downloaded VU videos to the updater.
     *
     * @param cr The ContentResolver to use.
     * @param updater Updater receiving each video's metadata.
     */
    public static void updateDatabaseDownloaded(ContentResolver cr, IVUMetadataUpdater updater) {
        // Feeds each present downloaded video from the video database to the updater, one at a
        // time while the cursor is open.
        Cursor cursor = null;
        try {
            // Selects rows of the MIME type named in the query with unavailable_timestamp 0, that
            // is, videos still present.
            cursor = cr
                    .query(Video.CONTENT_URI,
                            new String[] {
                                    "_id",
                                    "title",
                                    "uri",
                            },
                            "mime_type = 'video/vnd.sony.mnv' AND unavailable_timestamp=0",
                            null, null);
            // A null cursor ends the method; the finally block then has nothing to close.
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String uriStr = cursor.getString(cursor.getColumnIndex("uri"));
                // Rows without a uri or title are skipped, since VideoMetadata is built from both.
                if (uriStr != null) {
                    // The uri column is treated as a file path and turned into a file URI.
                    Uri uri = Uri.fromFile(new File(uriStr));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    if (title != null) {
                        VideoMetadata videoMetadata = new VideoMetadata(uri, title);
                        // The database id lets the updater link the metadata back to this video
                        // row.
                        videoMetadata.setDatabaseId(cursor.getInt(cursor
                                .getColumnIndex("_id")));
                        // Called synchronously for each row; an exception from the updater stops
                        // the loop and is logged below.
                        updater.update(videoMetadata);
                    }
                }
            }
        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
