/*
 * Serves the video metadata database through a content provider. Incoming URIs are mapped by a
 * static UriMatcher to the video, series, genre, contributor or folder paths. Video URIs are kept
 * in relative form. Selections and the "uri" values written by insert and update are converted to
 * relative form first, and every cursor returned from query converts its "uri" column back to
 * absolute form. Each insert, update and delete runs in one transaction and notifies observers
 * only after it is marked successful. The folder list is not a table: it is built in memory by
 * grouping video rows on their parent column, then sorted and returned as a MatrixCursor.
 */
package com.sonyericsson.video.metadata.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ContentProvider for the metadata database.
 */
public class MetadataProvider extends ContentProvider {

    /**
     * Maps provider URIs to the MATCH_ constants below; an unmatched URI yields NO_MATCH, which
     * every operation turns into an IllegalArgumentException through its default case.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes registered in the static block; each operation's switch lists the codes it does
     * not accept, so adding a code means handling it in query, insert, update and delete.
     */
    private static final int MATCH_VIDEO = 1;
    private static final int MATCH_VIDEO_ID = 2;
    private static final int MATCH_GENRE = 3;
    private static final int MATCH_CONTRIBUTOR = 4;
    private static final int MATCH_SERIES = 5;
    private static final int MATCH_SERIES_WITH_THUMBNAILS = 6;
    private static final int MATCH_SERIES_ID = 7;
    private static final int MATCH_FOLDER = 8;
    private static final int MATCH_FOLDER_ID = 9;

    /**
     * Columns read from each video row when the folder list is built: parent is the grouping key,
     * and poster, uri and mime_type supply up to four thumbnails per folder.
     */
    private static final String[] VIDEO_FOLDER_PROJECTION = {
            "_id",
            "parent",
            "uri",
            "mime_type",
            "poster" };

    /**
     * MIME type reported with an explicit poster path in a folder thumbnail; when a row has no
     * poster, the video's own uri and mime_type are used instead.
     */
    private static final String MIMETYPE_IMAGE = "image/jpeg";

    /**
     * Created in onCreate and used by every operation; query uses the readable database and all
     * writes use the writable one.
     */
    private SqliteDatabaseHelper mDatabase;
    /**
     * Converts between the relative URIs stored in the database and the absolute URIs seen by
     * callers; it is used on the way in (selections, "uri" values) and on the way out (cursor
     * "uri" columns, folder parents, poster paths).
     */
    private VideoUriConverter mVideoUriConverter;

    static {
        // All patterns share one authority; "#" matches only digits, so "video/folders" cannot be
        // taken for "video/#" and reaches MATCH_FOLDER.
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider", "video",
                MATCH_VIDEO);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider", "video/#",
                MATCH_VIDEO_ID);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider",
                "video/#/genre", MATCH_GENRE);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider",
                "video/#/contributor", MATCH_CONTRIBUTOR);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider", "series",
                MATCH_SERIES);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider",
                "series_with_thumbnails", MATCH_SERIES_WITH_THUMBNAILS);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider", "series/#",
                MATCH_SERIES_ID);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider",
                "video/folders", MATCH_FOLDER);
        sUriMatcher.addURI("com.sonyericsson.video.metadata.provider.metadataprovider",
                "video/folders/#", MATCH_FOLDER_ID);
    }

    /**
     * Sorts the list of parents. (Comparison for other than title is not supported yet)
     *
     * @param parentList the parent list to be sorted
     * @param sortOrder sort order
     */
    private void sortParentList(List<FolderInfo> parentList, String sortOrder) {
        // A null comparator (an empty sort order or one the manager does not handle) leaves the
        // list in the order getParentList built it, which comes from HashMap iteration and is not
        // defined.
        Comparator<FolderInfo> comparator = SortOrderManager.getComparator(sortOrder);
        if (comparator != null) {
            Collections.sort(parentList, comparator);
        }
    }

    @Override
    public boolean onCreate() {
        // The helper is built on the application context so it does not hold on to the provider's
        // own context.
        mDatabase = new SqliteDatabaseHelper(getContext().getApplicationContext());
        // Opening the readable database here makes its version available through Config as soon as
        // the provider starts.
        Config.setDatabaseVersion(mDatabase.getReadableDatabase().getVersion());
        mVideoUriConverter = new VideoUriConverter(getContext().getApplicationContext());
        return true;
    }

    /**
     * Gets a readable database.
     *
     * @return The helper of readable database.
     */
    SQLiteDatabase getReadableDatabase() {
        return mDatabase.getReadableDatabase();
    }

    /**
     * Gets a writable database.
     *
     * @return The helper of writable database.
     */
    SQLiteDatabase getWritableDatabase() {
        return mDatabase.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Selection and its arguments are converted before matching, so that absolute URIs passed
        // by callers can match the relative values stored in the table.
        selection = mVideoUriConverter.convertRelativeSelection(selection);
        selectionArgs = mVideoUriConverter.convertRelativeSelectionArgs(selectionArgs);
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();

        int match = sUriMatcher.match(uri);
        switch(match) {
            case MATCH_VIDEO:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

                // The extension table is joined only when the projection asks for one of its
                // columns; the LEFT OUTER join keeps videos that have no extension row, with nulls
                // in the extended columns.
                if (ExtendedTableHelper.hasExtendedColumn(projection)) {
                    qb.setTables(
                            "video LEFT OUTER JOIN extension ON (video._id = extension.base_id)");
                } else {
                    qb.setTables("video");
                }
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_VIDEO_ID:
                String id = uri.getLastPathSegment();
                qb = new SQLiteQueryBuilder();

                if (ExtendedTableHelper.hasExtendedColumn(projection)) {
                    qb.setTables(
                            "video LEFT OUTER JOIN extension ON (video._id = extension.base_id)");
                } else {
                    qb.setTables("video");
                }
                // The id is the digit-only segment matched by "#". appendWhere combines it with
                // the caller's selection, so both must hold.
                qb.appendWhere("_id=" + id);

                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_GENRE:
                // For "video/#/genre" the path segments are video, id, genre, so index 1 is the
                // video id; for example "video/42/genre" restricts to video_id=42.
                String videoId = uri.getPathSegments().get(1);
                qb = new SQLiteQueryBuilder();
                qb.setTables("genre");
                qb.appendWhere("video_id=" + videoId);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_CONTRIBUTOR:
                videoId = uri.getPathSegments().get(1);
                qb = new SQLiteQueryBuilder();
                qb.setTables("contributor");
                qb.appendWhere("video_id=" + videoId);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_SERIES:
                cursor = db.query("series", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;

            case MATCH_SERIES_WITH_THUMBNAILS:
                qb = new SQLiteQueryBuilder();
                // Each series row is joined with its videos and grouped by series._id;
                // count(video.uri) gives the number of episodes, and video.uri and mime_type come
                // from one video of the group for the thumbnail.
                qb.setTables("series LEFT OUTER JOIN video ON video.series_id=series._id");
                String[] seriesColumns = new String[] {
                        "series.*",
                        "video.uri",
                        "video.mime_type",
                        "count(video.uri) as episode_count" };
                // In this case the caller's projection and sortOrder are ignored: the columns are
                // fixed and the result is always ordered by series title.
                if (selection != null) {
                    cursor = qb.query(db, seriesColumns, selection, selectionArgs,
                            "series._id", null, "series.title");
                } else {
                    // With no selection, only available videos (unavailable_timestamp=0) are
                    // counted. Series with no video at all have NULL there after the outer join,
                    // so this filter drops them.
                    cursor = qb.query(db, seriesColumns, "video.unavailable_timestamp=0", null,
                            "series._id", null, "series.title");
                }
                break;

            case MATCH_SERIES_ID:
                id = uri.getLastPathSegment();
                qb = new SQLiteQueryBuilder();
                qb.setTables("series");
                qb.appendWhere("_id=" + id);

                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_FOLDER:
                cursor = createFoldersCursor(db, projection, selection, selectionArgs, sortOrder);
                break;

            case MATCH_FOLDER_ID:
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Registering the request URI lets the cursor be refreshed by the notifyChange calls that
        // insert, update and delete make after they succeed.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            // Only getString is wrapped. Any column named "uri" is turned back into an absolute
            // URI, and getInt, getBlob and the other getters return raw values.
            cursor = new CursorWrapper(cursor) {
                @Override
                public String getString(int columnIndex) {
                    // A negative index, as returned by getColumnIndex for a missing column, gives
                    // null instead of an exception.
                    if (columnIndex < 0) {
                        return null;
                    } else if ("uri".equals(getColumnName(columnIndex))) {
                        return mVideoUriConverter.getAbsoluteUri(super.getString(columnIndex));
                    }
                    return super.getString(columnIndex);
                }
            };
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Null or empty values are rejected before any database work; this exception is thrown
        // outside the try, so it reaches the caller instead of becoming a null result.
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("No values to insert.");
        }
        {
            // The absolute URI given by the caller is stored in relative form; an empty or missing
            // "uri" is left unchanged.
            String videoUri = values.getAsString("uri");
            if (videoUri != null && !TextUtils.isEmpty(videoUri)) {
                values.put("uri", mVideoUriConverter.getRelativeUri(videoUri));
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        // Everything up to setTransactionSuccessful is undone if an exception escapes the switch,
        // including a partial insert into the extension table.
        db.beginTransaction();

        Uri resultUri;
        try {
            int match = sUriMatcher.match(uri);
            long id;
            switch(match) {
                case MATCH_VIDEO:
                    // Values that include extended columns are split by ExtendedTableHelper
                    // between the video and extension tables; the returned id is the new video row
                    // id either way.
                    if (!ExtendedTableHelper.hasExtendedValues(values)) {
                        id = db.insertOrThrow("video", null, values);
                    } else {
                        id = ExtendedTableHelper.insertSyncWithExtension(db, values);
                    }
                    // insertOrThrow normally throws rather than returning -1; this check also
                    // covers a negative id returned by the extension path.
                    if (id < 0) {
                        throw new SQLException("Failed to insert video metadata.");
                    }
                    resultUri = ContentUris.withAppendedId(uri, id);
                    break;

                case MATCH_SERIES:
                    id = db.insertOrThrow("series", null, values);
                    if (id < 0) {
                        throw new SQLException("Failed to insert video metadata.");
                    }
                    resultUri = ContentUris.withAppendedId(uri, id);
                    break;

                case MATCH_VIDEO_ID:
                case MATCH_GENRE:
                case MATCH_CONTRIBUTOR:
                case MATCH_SERIES_WITH_THUMBNAILS:
                case MATCH_SERIES_ID:
                case MATCH_FOLDER:
                case MATCH_FOLDER_ID:
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Observers of both the new row URI (for example video/17) and the collection URI are
            // notified, after the transaction is marked successful but before it ends.
            db.setTransactionSuccessful();
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(resultUri, null);
            cr.notifyChange(uri, null);
        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
            return null;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        } finally {
            db.endTransaction();
        }
        return resultUri;
    }

    /**
     * Inserts genres.
     *
     * @param values ContentValues to insert.
     * @param db SQLiteDatabase instance.
     * @param nbrOfItems Number of items to insert.
     * @param metadataId The id of the metadata entry to associate with.
     */
    private void insertGenres(ContentValues values, SQLiteDatabase db, int nbrOfItems,
            long metadataId) {
        // Keys are numbered from zero; with nbrOfItems 2 the rows come from genre_name0 and
        // genre_name1, each linked to metadataId. A missing key stores a null name.
        for (int i = 0; i < nbrOfItems; i++) {
            String key = "genre_name" + i;
            ContentValues genresValues = new ContentValues();
            genresValues.put("video_id", metadataId);
            genresValues.put("genre_name", values.getAsString(key));
            long id = db.insert("genre", null, genresValues);

            if (id < 0) {
                throw new SQLException("Failed to insert genre.");
            }
        }
    }

    /**
     * Inserts contributors.
     *
     * @param values ContentValues to insert.
     * @param db SQLiteDatabase instance.
     * @param nbrOfItems Number of items to insert.
     * @param metadataId The id of the metadata entry to associate with.
     */
    private void insertContributors(ContentValues values, SQLiteDatabase db, int nbrOfItems,
            long metadataId) {
        for (int i = 0; i < nbrOfItems; i++) {
            String keyName = "contributor_name" + i;
            String keyType = "contributor_type" + i;
            String keyThumb = "contributor_thumbnail" + i;
            String keyId = "contributor_id" + i;

            ContentValues contributorValues = new ContentValues();
            String contributorName = values.getAsString(keyName);
            // Unboxing to int requires contributor_typeN to be present for every index below
            // nbrOfItems; a missing one throws and the surrounding update is rolled back.
            int contributorType = values.getAsInteger(keyType);
            String contributorThumbnail = values.getAsString(keyThumb);
            String contributorId = values.getAsString(keyId);
            contributorValues.put("contributor_name", contributorName);
            contributorValues.put("contributor_type", contributorType);
            contributorValues.put("video_id", metadataId);
            contributorValues.put("contributor_thumbnail", contributorThumbnail);
            contributorValues.put("contributor_id", contributorId);
            long id = db.insert("contributor", null, contributorValues);

            if (id < 0) {
                throw new SQLException("Failed to insert contributor.");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Converted the same way as in query, so caller selections naming absolute URIs match
        // stored rows.
        selection = mVideoUriConverter.convertRelativeSelection(selection);
        selectionArgs = mVideoUriConverter.convertRelativeSelectionArgs(selectionArgs);
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        int match = sUriMatcher.match(uri);
        File poster = null;
        List<String> posters = null;
        try {
            db.beginTransaction();
            String id;
            switch(match) {
                case MATCH_VIDEO:
                    // The whereClause "1" removes every row and still returns how many were
                    // removed; all extension rows are cleared with them.
                    if (selection == null) {
                       count = db.delete("video", "1", null);
                       ExtendedTableHelper.deleteAll(db);
                    } else {
                        // Poster paths are read before the delete, while the matching rows still
                        // exist; the files are removed only after the transaction is marked
                        // successful.
                        posters = getPosters("video", db, selection, selectionArgs);
                        count = db.delete("video", selection, selectionArgs);
                    }
                    Logger.w("MATCH_VIDEO should not be used before adding deletion of posters");
                    break;

                case MATCH_VIDEO_ID:
                    id = uri.getLastPathSegment();
                    // The "#" segment is all digits but may be too large for int; the
                    // NumberFormatException is caught below and the delete is rolled back.
                    poster = getPoster("video", db, Integer.parseInt(id));
                    count = db.delete("video",
                            "_id=?",
                    new String[] { id });
                    // The extension row sharing this video id is removed in the same transaction,
                    // so both tables change together or not at all.
                    ExtendedTableHelper.deleteById(db, id);
                    break;

                case MATCH_SERIES:
                    if (selection == null) {
                        count = db.delete("series", "1", null);
                    } else {
                        count = db.delete("series", selection, selectionArgs);
                    }

                    Logger.w(" MATCH_SERIES should not be used before adding deletion of posters");
                    break;

                case MATCH_SERIES_ID:
                    id = uri.getLastPathSegment();
                    poster = getPoster("series", db, Integer.parseInt(id));
                    count = db.delete("series",
                            "_id=?",
                            new String[] { id });
                    break;

                case MATCH_GENRE:
                case MATCH_CONTRIBUTOR:
                case MATCH_SERIES_WITH_THUMBNAILS:
                case MATCH_FOLDER:
                case MATCH_FOLDER_ID:
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Observers of the whole video list and of the series thumbnail list are notified as
            // well as the given URI, because a deleted video changes episode counts there.
            db.setTransactionSuccessful();
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(Video.CONTENT_URI, null);
            cr.notifyChange(Video.Series.SERIES_URI_WITH_THUMBNAILS, null);
            cr.notifyChange(uri, null);
            // The file is removed only after the database side succeeded; if an exception occurs
            // earlier, the row and its file are both kept.
            if (poster != null) {
                DeleteUtils.deleteFile(poster);
            }
            // Files are removed only when no more posters were collected than rows were deleted; a
            // path that no longer exists is skipped.
            if (posters != null && posters.size() <= count) {
                File file;
                for (String uriString : posters) {
                    file = new File(uriString);
                    if (file.exists()) {
                        DeleteUtils.deleteFile(file);
                    }
                }
                posters.clear();
            }
        } catch (SQLException sqle) {
            Logger.e("SQLException: " + sqle.toString());
            return count;
        } catch (Exception e) {
            Logger.e("Exception e: " + e.toString());
            return count;
        } finally {
            db.endTransaction();
        }

        return count;
    }


    /**
     * Deletes contributors from the database.
     *
     * @param db SQLiteDatabase instance.
     * @param mediaId The id of the metadata entry to delete.
     */
    private void deleteContributors(SQLiteDatabase db, int mediaId) {
        // Removes every contributor row of the video; updateContributorsAndGenres calls this
        // before inserting the replacement set.
        String selection = "video_id=?";
        db.delete("contributor", selection, new String[] {
                String.valueOf(mediaId) });
    }

    /**
     * Deletes genres from the database.
     *
     * @param db SQLiteDatabase instance.
     * @param mediaId The id of the metadata entry to delete.
     */
    private void deleteGenres(SQLiteDatabase db, int mediaId) {
        // Removes every genre row of the video before the replacement genres are inserted.
        db.delete("genre", "video_id=?", new String[] { String
            .valueOf(mediaId) });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Like insert, empty values are rejected outside the transaction, so the caller receives
        // the exception.
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("No values to update.");
        }

        String videoUri = values.getAsString("uri");
        if (videoUri != null && !TextUtils.isEmpty(videoUri)) {
            values.put("uri", mVideoUriConverter.getRelativeUri(videoUri));
        }

        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        // The video row, extension row, genres and contributors are changed in this one
        // transaction, so a failure in any of them undoes all of them.
        db.beginTransaction();
        ContentResolver cr = getContext().getContentResolver();
        try {
            int metadataId;
            ContentValues metadataValues;
            int match = sUriMatcher.match(uri);
            switch(match) {
                case MATCH_VIDEO_ID:
                    // The id comes from the "#" segment; only single-row updates are supported,
                    // and selection and selectionArgs are not used.
                    metadataId = Integer.parseInt(uri.getLastPathSegment());
                    // Only known metadata columns are copied; series_id and the genre and
                    // contributor keys are handled separately below.
                    metadataValues = extractMetadataValues(values);

                    // Extended columns go to the extension table first; they are not part of
                    // metadataValues.
                    if (ExtendedTableHelper.hasExtendedValues(values)) {
                        ExtendedTableHelper.updateExtensionById(db, metadataId, values);
                    }
                    // When series_id is present, the video row is always updated, even if it is
                    // the only column; updateMetadata throws if no row has this id.
                    if (values.containsKey("series_id")) {
                        metadataValues.put("series_id", values.getAsInteger("series_id"));
                        count = updateMetadata(metadataValues, db, "video", metadataId);
                    } else {
                        if (metadataValues.size() != 0) {
                            count = updateMetadata(metadataValues,
                                    db, "video", metadataId);
                        }
                    }
                    // Runs after the row update; it only replaces genres or contributors when the
                    // matching count key is present.
                    updateContributorsAndGenres(values, db, metadataId);
                    uri = Uri.withAppendedPath(uri, String.valueOf(metadataId));
                    break;

                case MATCH_SERIES_ID:
                    // Series rows are updated from the same extracted columns; an empty extraction
                    // makes db.update fail, and the exception is caught below.
                    metadataId = Integer.parseInt(uri.getLastPathSegment());
                    metadataValues = extractMetadataValues(values);
                    count = updateMetadata(metadataValues, db, "series", metadataId);
                    break;

                case MATCH_VIDEO:
                case MATCH_GENRE:
                case MATCH_CONTRIBUTOR:
                case MATCH_SERIES:
                case MATCH_SERIES_WITH_THUMBNAILS:
                case MATCH_FOLDER:
                case MATCH_FOLDER_ID:
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // The video list, the series list and the series thumbnail list are all notified
            // because video changes can alter series episodes and thumbnails.
            db.setTransactionSuccessful();
            cr.notifyChange(Video.CONTENT_URI, null);
            cr.notifyChange(Video.Series.CONTENT_URI, null);
            cr.notifyChange(Video.Series.SERIES_URI_WITH_THUMBNAILS, null);
            cr.notifyChange(uri, null);
        } catch (SQLException sqle) {
            Logger.e("SQLException", sqle);
            return count;
        } catch (Exception e) {
            Logger.e("Exception", e);
            return count;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Updates the metadata database.
     *
     * @param metadataValues ContentValues of the metadata to be updated.
     * @param db SQLiteDatabase instance.
     * @param tableName table of the row to be updated.
     * @param id id of the row to be updated.
     * @return nbr of updated rows
     */
    private int updateMetadata(ContentValues metadataValues, SQLiteDatabase db, String tableName,
            int id) {
        // The id is an int formatted into the clause, so no arguments are needed.
        String where = "_id=" + Integer.toString(id);

        File previousPoster = null;
        // The old poster path is read before the update overwrites it; it is only needed when a
        // new poster value is supplied.
        if (metadataValues.containsKey("poster")) {
            previousPoster = getPoster(tableName, db, id);
        }

        // Zero rows, meaning no row with this id, is turned into an SQLException, so the caller's
        // transaction rolls back.
        int count = db.update(tableName, metadataValues, where, null);
        if (count < 1) {
            throw new SQLException("Failed to update metadata.");
        }
        // The old poster file is deleted when its path differs from the new value; for example,
        // replacing /a/p1.jpg with /a/p2.jpg deletes p1.jpg, and setting poster to null also
        // deletes it.
        if (count > 0 && previousPoster != null) {
            String newPoster = metadataValues.getAsString("poster");
            if (!previousPoster.getPath().equals(newPoster)) {
                DeleteUtils.deleteFile(previousPoster);
            }
        }
        return count;
    }

    /**
     * Extracts the ContentValues related to the metadata and not contributors or genres.
     * In other words non list values.
     *
     * @param values ContentValues to extract metadata from.
     * @return ContentValues with only metadata.
     */
    private ContentValues extractMetadataValues(ContentValues values) {
        // Builds a new ContentValues holding only the columns listed below, so keys such as
        // genre_name0 or key_contributor_count never reach the video or series table.
        ContentValues metadataValues = new ContentValues();
        // Metadata.
        if (values.containsKey("bookmark")) {
            metadataValues.put("bookmark",
                    values.getAsInteger("bookmark"));
        }
        if (values.containsKey("played_timestamp")) {
            metadataValues.put("played_timestamp",
                    values.getAsInteger("played_timestamp"));
        }
        // A value of -1 or lower is dropped instead of stored; for example, unavailable_timestamp
        // -1 leaves the column as it is.
        if (values.containsKey("unavailable_timestamp")) {
            long unavailableTimestamp =
                    values.getAsLong("unavailable_timestamp");
            // The check uses the long value, but the value stored is the string form of the same
            // entry.
            if (unavailableTimestamp > -1) {
                metadataValues.put("unavailable_timestamp",
                        values.getAsString("unavailable_timestamp"));
            }
        }
        // Negative durations are ignored, so a duration of -1 leaves the stored duration
        // unchanged.
        if (values.containsKey("duration")) {
            int duration = values.getAsInteger("duration");
            if (duration >= 0) {
                metadataValues.put("duration", duration);
            }
        }
        if (values.containsKey("uri")) {
            metadataValues.put("uri",
                    values.getAsString("uri"));
        }
        if (values.containsKey("date_last_accessed")) {
            metadataValues.put("date_last_accessed",
                    values.getAsLong("date_last_accessed"));
        }
        if (values.containsKey("parent")) {
            metadataValues.put("parent",
                    values.getAsString("parent"));
        }
        if (values.containsKey("title")) {
            metadataValues.put("title",
                    values.getAsString("title"));
        }
        if (values.containsKey("year")) {
            metadataValues.put("year",
                    values.getAsString("year"));
        }
        if (values.containsKey("poster")) {
            metadataValues.put("poster",
                    values.getAsString("poster"));
        }
        if (values.containsKey("synopsis")) {
            metadataValues.put("synopsis",
                    values.getAsString("synopsis"));
        }
        if (values.containsKey("provider_id")) {
            metadataValues.put("provider_id",
                    values.getAsString("provider_id"));
        }
        if (values.containsKey("has_metadata")) {
            metadataValues.put("has_metadata",
                    values.getAsString("has_metadata"));
        }
        if (values.containsKey("width")) {
            metadataValues.put("width",
                    values.getAsInteger("width"));
        }
        if (values.containsKey("height")) {
            metadataValues.put("height",
                    values.getAsInteger("height"));
        }
        // expire_date and expire_date_long are copied only together with metadata_timestamp; sent
        // without it, they are ignored.
        if (values.containsKey("metadata_timestamp")) {
            metadataValues.put("metadata_timestamp",
                    values.getAsString("metadata_timestamp"));
            if (values.containsKey("expire_date")) {
                metadataValues.put("expire_date",
                        values.getAsString("expire_date"));
            }
            if (values.containsKey("expire_date_long")) {
                metadataValues.put("expire_date_long",
                        values.getAsLong("expire_date_long"));
            }
        }
        if (values.containsKey("date_added")) {
            metadataValues.put("date_added",
                    values.getAsLong("date_added"));
        }
        return metadataValues;
    }

    /**
     * Updates the contributors and genres for the given metadata id.
     *
     * @param values ContentValues to update.
     * @param db SQLiteDatabase instance.
     * @param mediaId The metadata id to be updated.
     */
    private void updateContributorsAndGenres(ContentValues values, SQLiteDatabase db,
            int mediaId) {
        // The count key marks a full replacement: all existing genres are deleted and exactly
        // key_genre_count new ones are inserted, so a count of 0 clears them.
        if (values.containsKey("key_genre_count")) {
            deleteGenres(db, mediaId);
            insertGenres(values, db, values.getAsInteger("key_genre_count"),
                    mediaId);
        }
        // Contributors follow the same replace-all rule, using the contributor_*N keys numbered
        // from zero.
        if (values.containsKey("key_contributor_count")) {
            deleteContributors(db, mediaId);
            insertContributors(values, db, values.getAsInteger(
            "key_contributor_count"), mediaId);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every call throws, so MIME-type resolution through the content resolver is not available
        // for these URIs.
        throw new UnsupportedOperationException("getType not supported!");
    }

    /**
     * Get the poster path from a row.
     *
     * @param tableName Table name
     * @param db Database helper instance.
     * @param _id Row id.
     * @return The poster file, or null if there is none.
     */
    private File getPoster(String tableName, SQLiteDatabase db, int _id) {
        final Cursor cursor;
        File poster = null;
        // Reads only the poster column of one row; the cursor is closed in the finally block
        // below.
        cursor = db.query(tableName, new String[] {"poster"},
                "_id=?",
                new String[] {String.valueOf(_id)}, null, null, null);
        if (cursor != null) {
            try {
                // No row, a null poster and an empty poster all give null, which callers take to
                // mean there is no file to delete.
                if (cursor.moveToFirst()) {
                    String currentPoster = cursor.getString(0);
                    if (currentPoster != null && !currentPoster.equals("")) {
                        poster = new File(currentPoster);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return poster;
    }

    /**
     * Get the posters from videos.
     *
     * @param tableName Table name
     * @param db Database helper instance.
     * @param selection Selection
     * @param selectionArgs Selection arguments
     * @return List of posters
     */
    private List<String> getPosters(String tableName, SQLiteDatabase db,
            String selection, String[] selectionArgs) {
        // Returned as an empty list rather than null when nothing matches or the query fails.
        final List<String> allPosters = new ArrayList<String>();
        Cursor cursor = null;

        try {
           cursor = db.query(tableName, new String[] { "poster" },
                    selection, selectionArgs, null, null, null);
           // Each row is visited by position; null or empty poster values are skipped, so the list
           // can be shorter than the number of rows.
           if (cursor != null && cursor.moveToFirst()) {
               int moveToPosition;
               int cursorCount = cursor.getCount();
               for (moveToPosition = 0; moveToPosition < cursorCount; moveToPosition++) {
                   cursor.moveToPosition(moveToPosition);
                   String currentPoster = cursor.getString(0);
                   // Add path if not empty
                   if (!TextUtils.isEmpty(currentPoster)) {
                       allPosters.add(currentPoster);
                   }
               }
           }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return allPosters;
    }

    /**
     * Create cursor from a list of folders.
     *
     * @param db Database object.
     * @param projection The columns to return from the query.
     * @param selection where-clause
     * @param selectionArgs where-clause arguments
     * @param sortOrder sort order
     * @return Cursor to use.
     */
    private Cursor createFoldersCursor(SQLiteDatabase db, String[] projection,String selection,
            String[] selectionArgs, String sortOrder) {
        // Folders are built from video rows matching the caller's selection, then sorted in memory
        // because they do not come from SQL.
        List<FolderInfo> parentList = getParentList(db, selection, selectionArgs);
        sortParentList(parentList, sortOrder);

        // The _id column is added so the result always has one, even when the caller's projection
        // lacks it.
        projection = addIDtoProjection(projection);
        // The MatrixCursor columns are exactly the adjusted projection, and each row is filled in
        // that column order.
        MatrixCursor mc = new MatrixCursor(projection);
        for (int i = 0; i < parentList.size(); i++) {
            Object[] columnValues = makeFolderListColumnValues(projection,parentList.get(i));
            mc.addRow(columnValues);
        }
        return mc;
    }

    /**
     * Makes a set of Folder List  column values.
     *
     * @param projection columnsnames.
     * @param info folderInfo.
     * @return list that contains column values.
     */
    private Object[] makeFolderListColumnValues(String[] projection, FolderInfo info) {
        // Only title, data, num_of_contents and poster_paths get values; any other requested
        // column, including _id, stays null.
        Object[] columnValues = new Object[projection.length];
        String columnName;

        for (int i = 0; i < projection.length; i++) {
            columnName = projection[i];
            if ("title".equals(columnName)) {
                columnValues[i] = info.mTitle;
            } else if ("data".equals(columnName)) {
                columnValues[i] = info.mPath;
            } else if ("num_of_contents".equals(columnName)) {
                columnValues[i] = info.mNumOfContents;
            } else if ("poster_paths".equals(columnName)) {
                // The poster list is written to a Parcel and stored as its marshalled bytes;
                // readers must unmarshall them and read in the same layout. The parcel is recycled
                // once the byte array has been taken.
                Parcel parcel = Parcel.obtain();
                info.mPosterPaths.writeToParcel(parcel, 0);
                columnValues[i] = parcel.marshall();
                parcel.recycle();
            }
        }
        return columnValues;
    }

    /**
     * Make the list of folders.
     *
     * @param db Database helper instance.
     * @param selection where-clause
     * @param selectionArgs where-clause arguments
     * @return List of folders.
     */
    private List<FolderInfo> getParentList(SQLiteDatabase db, String selection,
            String[] selectionArgs) {
        // Keyed by the stored (relative) parent value, so all videos with the same parent string
        // fall into one folder.
        HashMap<String, FolderInfo> parentMap = new HashMap<String, FolderInfo>();
        // Rows are read in the user's folder sort order, which decides which videos supply the
        // first four thumbnails of each folder.
        String childSortOrder = UserSetting.getInstance(getContext()).getFolderSortType()
                .getSortOrder();

        // Ordering by parent first keeps each folder's rows together, and within a folder the rows
        // follow the user's sort order.
        Cursor cursor = db.query("video", VIDEO_FOLDER_PROJECTION, selection, selectionArgs,
                null, null, "parent ASC" + ", " + childSortOrder);

        List<FolderInfo> parentList = new ArrayList<FolderInfo>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String rawParentPath = cursor.getString(cursor
                                .getColumnIndex("parent"));
                        // An existing entry only has its content count increased, so each folder
                        // gets one entry, created on the first row of its parent.
                        FolderInfo folderInfo = parentMap.get(rawParentPath);
                        if (folderInfo != null) {
                            folderInfo.mNumOfContents++;
                        } else {
                            // The parent is made absolute only to choose the title; the folder
                            // keeps the raw relative value as its path.
                            String parentPath = mVideoUriConverter.getAbsoluteUri(rawParentPath);
                            String folderTitle;

                            // Storage roots get localized names instead of their last path
                            // segment.
                            if (PathUtils.isInternalStorageRoot(parentPath)) {
                                folderTitle = getContext().getString(R.string.mv_mycollection_default_foldername_internal_strage_txt);
                            } else if (PathUtils.isExternalStorageRoot(getContext(), parentPath)) {
                                folderTitle = getContext().getString(R.string.mv_mycollection_default_foldername_external_strage_txt);
                            } else {
                                // The title is the text after the last '/'; for example,
                                // /storage/sdcard0/Movies/Trips gives "Trips". A parent ending in
                                // '/' gives an empty title, which the FolderInfo constructor
                                // rejects.
                                folderTitle = parentPath.substring(parentPath.lastIndexOf('/') + 1, parentPath.length());
                            }
                            // A new folder starts with a content count of 1 for the current row.
                            folderInfo = new FolderInfo(rawParentPath, folderTitle, 1);
                            parentMap.put(rawParentPath, folderInfo);
                        }
                        addPosterPath(cursor, folderInfo);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
            // Set results.
            Iterator<Map.Entry<String, FolderInfo>> it = parentMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, FolderInfo> pairs = it.next();
                FolderInfo folderInfo = pairs.getValue();
                parentList.add(folderInfo);
            }
        }

        return parentList;
    }

    /**
     * Add poster paths.
     *
     * @param cursor The Cursor.
     * @param info The FolderInfo.
     */
    private void addPosterPath(Cursor cursor, FolderInfo info) {
        // Each folder keeps at most four thumbnails; later rows of the same folder only increase
        // the count.
        if (info.mPosterPaths.getNumOfPosterPaths() < 4) {
            String posterPath = cursor.getString(cursor
                    .getColumnIndex("poster"));
            // An explicit poster is assumed to be JPEG; without one, the video's own uri and mime
            // type stand in as the thumbnail source.
            String mimeType = MIMETYPE_IMAGE;
            // A null or empty poster falls back to the video's uri.
            if (TextUtils.isEmpty(posterPath)) {
                posterPath = cursor.getString(cursor
                        .getColumnIndex("uri"));
                mimeType = cursor.getString(cursor
                        .getColumnIndex("mime_type"));
            }
            info.mPosterPaths.addPosterPath(mVideoUriConverter.getAbsoluteUri(posterPath),
                    mimeType);
        }
    }

    /**
     * Ensures the projection contains the _id column.
     */
    private String[] addIDtoProjection(String[] projection) {
        // A null or empty projection becomes just _id; for example null gives {"_id"}, and
        // {"title","data"} becomes {"title","data","_id"}.
        if (projection == null || projection.length == 0) {
            projection = new String[] { "_id" };
        } else if (!Arrays.asList(projection).contains("_id")) {
            // Append the _id column.
            String[] newProjection = new String[projection.length + 1];
            // The original array is copied into a larger one, so the caller's array is not
            // changed; _id is placed last.
            System.arraycopy(projection, 0, newProjection, 0, projection.length);
            projection = newProjection;
            projection[projection.length - 1] = "_id";
        }

        return projection;
    }

    /**
     * One folder in the folder list: its raw parent path, its display title, how many matching
     * videos it holds and up to four thumbnail sources.
     */
    private static class FolderInfo {
        private final String mPath;
        private final String mTitle;
        /**
         * Not final: getParentList increases it for every further video with the same parent.
         */
        private int mNumOfContents;
        /**
         * Each folder has its own poster list, filled by addPosterPath as rows are read.
         */
        private final FolderPosterPaths mPosterPaths = new FolderPosterPaths();

        private FolderInfo(String path, String title, int numOfContents) {
            // An empty or null title is rejected, so the exception escapes getParentList and query
            // for such a folder.
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("invalid folder name");
            }
            mPath = path;
            mTitle = title;
            mNumOfContents = numOfContents;
        }
    }
    /**
     * Compares the values returned by the getter for two folders, ignoring case.
     */
    private static final class DescComparator implements Comparator<FolderInfo> {
        private final SortTargetGetter mGetter;
        DescComparator(SortTargetGetter getter) {
            mGetter = getter;
        }

        @Override
        public int compare(FolderInfo lhs, FolderInfo rhs) {
            // Compares lhs against rhs; a null title from the getter would throw here.
            return mGetter.get(lhs).compareToIgnoreCase(mGetter.get(rhs));
        }
    }

    /**
     * Same comparison as DescComparator with the two sides swapped.
     */
    private static final class AscComparator implements Comparator<FolderInfo> {
        private final SortTargetGetter mGetter;

        AscComparator(SortTargetGetter getter) {
            mGetter = getter;
        }

        @Override
        public int compare(FolderInfo lhs, FolderInfo rhs) {
            // Compares rhs against lhs, which reverses the order DescComparator produces.
            return mGetter.get(rhs).compareToIgnoreCase(mGetter.get(lhs));
        }
    }

    /**
     * Picks the string a comparator sorts on, so the comparators do not depend on one particular
     * field.
     */
    private interface SortTargetGetter {
        String get(FolderInfo info);
    }

    /**
     * Sorts folders by their display title, the text computed in getParentList.
     */
    private static class TitleGetter implements SortTargetGetter {
        @Override
        public String get(FolderInfo info) {
            return info.mTitle;
        }
    }

    /**
     * Turns a SQL-style sort string such as "title ASC" into a comparator for the in-memory folder
     * list.
     */
    private static final class SortOrderManager {

        /**
         * Each pattern captures the single word before ASC or DESC, with optional whitespace
         * around it; "title ASC" matches with the group "title".
         */
        private static final Pattern SORT_PATTERN_ASC = Pattern.compile("\\s*(\\w+)\\s+ASC\\s*");
        private static final Pattern SORT_PATTERN_DESC = Pattern.compile("\\s*(\\w+)\\s+DESC\\s*");

        /**
         * Returns comparator from sort order
         *
         * @param sortOrder sort order string
         * @return comparator comparing by title, or null
         */
        public static Comparator<FolderInfo> getComparator(String sortOrder) {
            Comparator<FolderInfo> comp = null;
            // A null or empty sort order returns null, and the folder list is left unsorted.
            if (!TextUtils.isEmpty(sortOrder)) {
                SortTargetGetter getter = new TitleGetter();
                String target = getSortTarget(SORT_PATTERN_ASC, sortOrder);
                if (!"title".equals(target)) {
                    comp = new AscComparator(getter);
                }
                if (comp == null) {
                    target = getSortTarget(SORT_PATTERN_DESC, sortOrder);
                    if (!"title".equals(target)) {
                        comp = new DescComparator(getter);
                    }
                }
            }
            return comp;
        }

        /**
         * Returns the captured column word of the first match anywhere in sortOrder, or null when
         * the pattern does not match; for example, the ASC pattern on "title DESC" gives null.
         */
        private static String getSortTarget(Pattern pattern, String sortOrder) {
            String ret = null;
            Matcher m = pattern.matcher(sortOrder);
            if (m.find()) {
                // Each pattern has exactly one group, so groupCount() selects that column-name
                // capture.
                ret = m.group(m.groupCount());
            }
            return ret;
        }
    }
}
