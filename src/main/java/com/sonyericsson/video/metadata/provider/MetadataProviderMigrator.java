/*
 * Brings rows of the video metadata provider up to date after a database version change, in up to
 * four steps that migrate picks from the old and new version numbers. Each step queries
 * Video.CONTENT_URI, derives new column values for each row, several of them by finding the same
 * video in MediaStore's external video table, and writes them back with an update addressed by the
 * row's _id appended to the provider URI. The steps run in a fixed order: content URI, then
 * parent, then width and height, then date added and expiry. Each step catches and logs
 * SQLException, so such a failure in one step does not stop the later ones.
 */
package com.sonyericsson.video.metadata.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.metadata.download.FilenameParser;
import com.sonyericsson.video.metadata.vu.ExpireLicenseInfo;
import com.sonyericsson.video.metadata.vu.VUMetaDataExtractor;

import java.util.ArrayList;

/**
 * MetadataProviderMigrator
 */
public class MetadataProviderMigrator {

    /**
     * -1 is the position before the first row, so the next moveToNext lands on row 0;
     * getNewUriString uses it to rewind the shared MediaStore cursor for every metadata row.
     */
    private static final int INITIAL_CURSOR_POS = -1;

    /**
     * Databases older than this version are not migrated at all; migrate does nothing for them
     * even when newVersion is larger.
     */
    @SuppressWarnings("javadoc")
    private static final int NO_UPDATE_VERSION = 5;
    /**
     * A step runs only when the upgrade crosses its version: oldVersion below it and newVersion at
     * or above it. Example: old 9 to new 13 crosses 10, 12 and 13, so all steps run; old 11 to new
     * 13 skips migrateParentId.
     */
    @SuppressWarnings("javadoc")
    private static final int UPDATE_PARENT_ID_VERSION = 10;
    @SuppressWarnings("javadoc")
    private static final int UPDATE_WIDTH_HEIGHT_VERSION = 12;
    @SuppressWarnings("javadoc")
    private static final int UPDATE_DATE_ADDED_AND_EXPIRE_DATE_LONG_VERSION = 13;


    /*
     * The projection for migration from MediaStore.
     */
    private static final String[] MIGRATION_MEDIASTORE_PROJECTION = {
            BaseColumns._ID, MediaColumns.DATA, MediaColumns.SIZE
    };

    /**
     * The projection for migration metadata database.
     */
    private static final String[] MIGRATION_METADATA_PROJECTION = {
        "_id", "uri", "file_size"
    };

    /**
     * Used by updateLocalWidthAndHeight: DATA is matched against the metadata row's absolute URI,
     * and HEIGHT and WIDTH are copied into that row.
     */
    @SuppressWarnings("javadoc")
    private static final String[] MIGRATION_METADATA_WIDTH_HEIGHT_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.WIDTH
    };

    /**
     * Used by getDateAdded, which filters on DATA and reads DATE_ADDED from the first match.
     */
    @SuppressWarnings("javadoc")
    private static final String[] MIGRATION_METADATA_DATE_ADDED_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED
    };

    /**
     * MetadataProviderMigrator Constructor.
     */
    private MetadataProviderMigrator() {
    }

    /**
     * Migrate from old version of meta database to new one.
     * @param context {@link Context}.
     * @param oldVersion The old version of database.
     * @param newVersion The new version of database.
     */
    public static void migrate(Context context, int oldVersion, int newVersion) {
        if (context == null) {
            throw new IllegalArgumentException("context shouldn't be null.");
        }
        if (oldVersion >= NO_UPDATE_VERSION) {
            if (oldVersion < newVersion) {
                // Runs on any upgrade at all, unlike the later steps, which need the upgrade to
                // cross their own version threshold.
                migrateContentUri(context);
            }
            if (oldVersion < UPDATE_PARENT_ID_VERSION && newVersion >= UPDATE_PARENT_ID_VERSION) {
                migrateParentId(context);
            }
            if (oldVersion < UPDATE_WIDTH_HEIGHT_VERSION
                    && newVersion >= UPDATE_WIDTH_HEIGHT_VERSION) {
                migrateWidthAndHeight(context);
            }
            if (oldVersion < UPDATE_DATE_ADDED_AND_EXPIRE_DATE_LONG_VERSION
                    && newVersion >= UPDATE_DATE_ADDED_AND_EXPIRE_DATE_LONG_VERSION) {
                migrateDateAddedAndExpireDateLong(context);
            }
        }

    }

    /**
     * Migrate from old content Uri to new one.
     * @param context {@link Context}.
     */
    private static void migrateContentUri(Context context) {
        Cursor mediastoreCursor = null;
        Cursor localCursor = null;
        // Paths already given to a metadata row in this run; getNewUriString skips them, so two
        // rows never receive the same MediaStore path.
        ArrayList<String> uriList = new ArrayList<String>();
        ContentResolver resolver = context.getContentResolver();
        try {
            // The whole MediaStore video table is read once here and then rescanned for each
            // metadata row.
            mediastoreCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MIGRATION_MEDIASTORE_PROJECTION, null, null, null);
            localCursor = resolver.query(Video.CONTENT_URI, MIGRATION_METADATA_PROJECTION,
                    null, null, null);
            ContentValues update = new ContentValues();
            String newUriString;
            if (localCursor != null) {
                while (localCursor.moveToNext()) {
                    int columnIndexId = localCursor.getColumnIndex("_id");
                    int columnIndexFileSize = localCursor.getColumnIndex("file_size");
                    int columnIndexMediaUri = localCursor.getColumnIndex("uri");

                    int id = localCursor.getInt(columnIndexId);
                    long fileSize = localCursor.getLong(columnIndexFileSize);
                    String mediaUriString = localCursor.getString(columnIndexMediaUri);
                    String filename = null;
                    if (mediaUriString != null) {
                        // Only the file name part of the stored URI is kept, so the match against
                        // MediaStore is by name and size, not by directory.
                        filename = FilenameParser.getFilename(Uri.parse(mediaUriString));
                    }
                    // Null when nothing matches; the row then keeps its old uri.
                    newUriString = getNewUriString(mediastoreCursor, fileSize, filename, uriList);
                    if (newUriString != null) {
                        // Recorded before the update, so later rows with the same name and size
                        // pick the next matching MediaStore file.
                        uriList.add(newUriString);
                        update.put("uri", newUriString);

                        // Update meta data database table for new content uri string.
                        resolver.update(Uri.withAppendedPath(
                                Video.CONTENT_URI, "/" + id), update, null, null);
                        // Cleared so that this row's value is not carried into the next row's
                        // update.
                        update.clear();
                    }
                }
            }

        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
        } finally {
            if (mediastoreCursor != null) {
                mediastoreCursor.close();
            }
            if (localCursor != null) {
                localCursor.close();
            }
            uriList.clear();
        }
    }

    /**
     * Returns the DATA path of the first MediaStore row whose file name equals fileName and whose
     * SIZE equals fileSize, skipping paths in uriList; returns null if the cursor or fileName is
     * null or if nothing matches. Example: fileName a.mp4, fileSize 100, MediaStore rows /x/a.mp4
     * (100) and /y/a.mp4 (100), with uriList holding /x/a.mp4, gives /y/a.mp4.
     */
    private static String getNewUriString(Cursor mediastoreCursor, long fileSize, String fileName,
            ArrayList<String> uriList) {
        String uri = null;
        if (mediastoreCursor != null && fileName != null) {
            int colId = -1;
            int colData = -1;
            long size = 0L;
            String path = null;
            // Rewinds so that each call scans from the first row, because the cursor is shared
            // across calls and was left at the last match or past the end.
            mediastoreCursor.moveToPosition(INITIAL_CURSOR_POS);
            while (mediastoreCursor.moveToNext()) {
                // The SIZE column index is held in colId and the DATA index in colData.
                colId = mediastoreCursor.getColumnIndex(MediaColumns.SIZE);
                colData = mediastoreCursor.getColumnIndex(MediaColumns.DATA);
                size = mediastoreCursor.getLong(colId);
                path = mediastoreCursor.getString(colData);
                if (!uriList.contains(path)) {
                    String name = null;
                    if (path != null) {
                        name = FilenameParser.getFilename(Uri.parse(path));
                    }
                    // Both the name and the byte size must match; a file with the same name but a
                    // different size is not taken.
                    if (fileName.equals(name) && size == fileSize) {
                        uri = path;
                        break;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Migrate from old parent id column to new one.
     * @param context {@link Context}.
     */
    private static void migrateParentId(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        String cachePath;
        VideoUriConverter converter = new VideoUriConverter(context);
        try {
            cursor = resolver.query(Video.CONTENT_URI, new String[] {
                    "_id", "uri"
            }, null, null, null);
            ContentValues update = new ContentValues();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int columnIndexId = cursor.getColumnIndex("_id");
                    int columnIndexMediaUri = cursor.getColumnIndex("uri");

                    int id = cursor.getInt(columnIndexId);
                    String mediaUriString = cursor.getString(columnIndexMediaUri);
                    // When getParentPath returns null, this row is not updated and keeps its old
                    // parent.
                    cachePath = PathUtils.getParentPath(mediaUriString);
                    if (cachePath != null) {
                        // Migrate cache path to relative uri.
                        update.put("parent", converter.getRelativeUri(cachePath));
                        // The converted relative form replaces parent for this row only, addressed
                        // by its _id.
                        resolver.update(Uri.withAppendedPath(Video.CONTENT_URI,
                                Integer.toString(id)), update, null, null);
                    }
                    update.clear();
                }
            }

        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Migrate from old width and height column value to new one.
     * @param context {@link Context}.
     */
    private static void migrateWidthAndHeight(Context context) {
        // For each metadata row, converts its stored uri to absolute form and passes it to
        // updateLocalWidthAndHeight, which looks the video up in MediaStore.
        VideoUriConverter converter = new VideoUriConverter(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Video.CONTENT_URI,
                    MIGRATION_METADATA_PROJECTION, null, null, null);
            // Each metadata row triggers a full MediaStore query in updateLocalWidthAndHeight, so
            // the cost grows with the number of rows times the number of MediaStore videos.
            while (cursor != null && cursor.moveToNext()) {
                // Update height and width.
                int id = CursorHelper.getInt(cursor, BaseColumns._ID, -1);
                String uri = CursorHelper.getString(cursor, "uri");
                String absoluteUri = converter.getAbsoluteUri(uri);
                // The id is the row's _id, read with -1 as the default.
                updateLocalWidthAndHeight(context, absoluteUri, id);
            }
        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
        } catch (Exception e) {
            // Unlike the content URI and parent steps, this step also catches any other exception,
            // so a failure on one row ends this step but not migrate.
            Logger.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Scans every MediaStore video and, for each one whose DATA as a Uri string equals uri, writes
     * uri, width and height into metadata row id; missing width or height values are read with the
     * default 0.
     */
    private static void updateLocalWidthAndHeight(Context context, String uri, int id) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MIGRATION_METADATA_WIDTH_HEIGHT_PROJECTION,
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Uri mediaUri = CursorHelper.getUri(cursor, MediaStore.Video.Media.DATA);
                int width = CursorHelper.getInt(cursor, MediaStore.Video.Media.WIDTH, 0);
                int height = CursorHelper.getInt(cursor, MediaStore.Video.Media.HEIGHT, 0);
                // This is an exact string match on the absolute path; if several MediaStore rows
                // match, each writes in turn and the last one wins.
                if (mediaUri != null && mediaUri.toString().equals(uri)) {
                    contentValues.put("uri", uri);
                    contentValues.put("width", width);
                    contentValues.put("height", height);
                    context.getContentResolver().update(
                            Uri.withAppendedPath(Video.CONTENT_URI,
                                    Integer.toString(id)), contentValues, null, null);
                    contentValues.clear();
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

    /**
     * Migrate from date_added and expire_date_long column value to new one.
     * @param context {@link Context}.
     */
    private static void migrateDateAddedAndExpireDateLong(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        VideoUriConverter converter = new VideoUriConverter(context);
        try {
            cursor = resolver.query(Video.CONTENT_URI, new String[] {
                "_id", "uri", "mime_type"
            }, null, null, null);
            ContentValues update = new ContentValues();
            String uri;

            if (cursor != null) {
                // Read once before the loop; when it is off, no expire_date_long is written for
                // any row.
                final boolean isEnableVuFunctionality = Config.isEnableVuFunctionality();
                while (cursor.moveToNext()) {
                    int columnIndexId = cursor.getColumnIndex("_id");
                    int columnIndexMediaUri = cursor.getColumnIndex("uri");
                    int columnIndexMime = cursor.getColumnIndex("mime_type");
                    int id = cursor.getInt(columnIndexId);
                    String mediaUriString = cursor.getString(columnIndexMediaUri);
                    // getDateAdded compares against MediaStore's DATA, so the absolute form is
                    // used for both lookups.
                    uri = converter.getAbsoluteUri(mediaUriString);
                    String mimeType = cursor.getString(columnIndexMime);

                    // Migrate data added to new column
                    long dateAdded = getDateAdded(resolver, uri);
                    // -1 means no MediaStore match; date_added is then left as it is.
                    if (dateAdded != -1) {
                        update.put("date_added", dateAdded);
                    }

                    // Migrate expiry time longer to new one.
                    if (isEnableVuFunctionality && "video/vnd.sony.mnv".equals(mimeType)) {
                        update.put("expire_date_long", getExpiryTime(context, uri));
                    }

                    // Skips the update when neither value was found, for example when there is no
                    // MediaStore match and the MIME type differs.
                    if (update.size() > 0) {
                        resolver.update(Uri.withAppendedPath(Video.CONTENT_URI,
                                Integer.toString(id)), update, null, null);
                    }
                    update.clear();
                }
            }

        } catch (SQLException sqle) {
            Logger.e(sqle.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get date_added from MediaStore.
     *
     * @param resolver {@link ContentResolver}.
     * @param uri String uri to get date_added
     * @return date added time, or -1 if not found
     */
    private static long getDateAdded(ContentResolver resolver, String uri) {
        // Stays -1 when the query returns null or no rows.
        long ret = -1;
        // sqlEscapeString wraps uri in quotes and doubles any quote inside it, so a path
        // containing an apostrophe still forms one string literal in the selection.
        Cursor c = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MIGRATION_METADATA_DATE_ADDED_PROJECTION,
                MediaStore.Video.Media.DATA + "=" + DatabaseUtils.sqlEscapeString(uri),
                null,
                null);
        if (c != null) {
            try {
                // When several rows match, only the first row's DATE_ADDED is used.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    ret = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

     /**
     * Get expiryTime to uri
     *
     * @param context {@link Context}.
     * @param uri String uri to get expiryTime
     * @return {@link long} expiry time
     */
    private static long getExpiryTime(Context context, String uri) {
        // A new extractor is built on each call, that is, once for every row that gets an expiry.
        final VUMetaDataExtractor extr = new VUMetaDataExtractor(context);
        final ExpireLicenseInfo expirInfo = extr.getExpireDrm(uri);
        return expirInfo.getExpiryTime();
    }
}
