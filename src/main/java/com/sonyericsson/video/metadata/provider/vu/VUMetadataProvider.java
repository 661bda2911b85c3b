package com.sonyericsson.video.metadata.provider.vu;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Parcel;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.provider.FolderPosterPaths;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;

/**
 * Class responsible for managing local VU videos db operations.
 */
public class VUMetadataProvider extends ContentProvider {

    /**
     * Match codes returned by sUriMatcher; each CRUD method switches on them.
     */
    private static final int MATCH_VIDEO = 1;

    private static final int MATCH_VIDEO_ID = 2;

    private static final int MATCH_FOLDER = 3;

    /**
     * Mime type for images (thumbnails).
     */
    public static final String MIMETYPE_IMAGE = "image/jpeg";

    /**
     * The database name.
     */
    private static final String DATABASE_FILENAME = null; // null creates database in memory.

    /**
     * The database version.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Created in onCreate; every operation reads or writes through this helper.
     */
    private SQLiteOpenHelper mDatabase;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(VUMediaStore.AUTHORITY, VUMediaStore.Video.TABLE_NAME + "/"
                + VUMediaStore.Video.MATCH_ALL, MATCH_VIDEO);
        sUriMatcher.addURI(VUMediaStore.AUTHORITY, VUMediaStore.Video.TABLE_NAME + "/"
                + VUMediaStore.Video.MATCH_ALL + "/*", MATCH_VIDEO_ID);
        sUriMatcher.addURI(VUMediaStore.AUTHORITY, VUMediaStore.Video.TABLE_NAME + "/"
                + VUMediaStore.Video.MATCH_FOLDER, MATCH_FOLDER);
    }

    /** The default folder values. */
    private static final String[] VIDEO_DB_FOLDERS_PROJECTION = new String[] {
        "_id",
        "title",
        "data",
        "num_of_contents"
    };

    @Override
    public boolean onCreate() {
        mDatabase = new VUSQLiteOpenHelper(getContext().getApplicationContext(), DATABASE_FILENAME,
                DATABASE_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Delegates with a null cancellation signal so both overloads share one matching path.
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {

        int direction = sUriMatcher.match(uri);

        SQLiteDatabase db = mDatabase.getReadableDatabase();
        Cursor cursor = null;

        Uri notificationUri = uri;

        switch (direction) {
            case MATCH_VIDEO:
                cursor = db.query(false, VUMediaStore.Video.TABLE_NAME, projection, selection,
                        selectionArgs, null, null, sortOrder, null, cancellationSignal);
                break;

            case MATCH_VIDEO_ID:
                // The last path segment is bound as the class id. The caller's selection and
                // selectionArgs are ignored for this URI.
                String classId = uri.getLastPathSegment();
                cursor = db.query(false, VUMediaStore.Video.TABLE_NAME, projection, "class_id"
                        + "=?", new String[] {classId}, null, null, sortOrder, null,
                        cancellationSignal);
                break;

            case MATCH_FOLDER:
                cursor = makeFolderCursor(getContext(), db, projection, cancellationSignal);
                // The folder row is derived from video rows, so it listens on CONTENT_URI, where
                // inserts, updates and deletes on the collection URI notify.
                notificationUri = VUMediaStore.Video.CONTENT_URI;
                break;

            default: // Unknown URI, not supported.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Any getType call on this provider throws instead of returning a MIME type.
        throw new UnsupportedOperationException("getType not supported!");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null or empty values are rejected before URI matching, for every URI.
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("No values to insert.");
        }

        int direction = sUriMatcher.match(uri);
        Uri insertedRow = null;

        switch (direction) {
            case MATCH_VIDEO:
                insertedRow = insertVideo(uri, values);
                // database update took place, need to notify all clients.
                if (insertedRow != null) {
                    ContentResolver rs = getContext().getContentResolver();
                    rs.notifyChange(insertedRow, null);
                    rs.notifyChange(uri, null);
                }
                break;

            // Only the collection URI accepts inserts; id and folder URIs throw.
            default: // Unknown URI, not supported.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return insertedRow;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] selectionArgs) {
        ContentResolver rs = getContext().getContentResolver();
        int direction = sUriMatcher.match(uri);
        int itemsDeleted = 0;

        switch (direction) {
            case MATCH_VIDEO:
                if (whereClause == null) {
                    // A where clause of "1" deletes every row and still returns the count, whereas
                    // a null clause would report 0.
                    itemsDeleted = deleteVideo("1", null);
                } else {
                    itemsDeleted = deleteVideo(whereClause, selectionArgs);
                }

                if (itemsDeleted > 0) {
                    rs.notifyChange(uri, null);
                }

                break;

            case MATCH_VIDEO_ID:
                String classId = uri.getLastPathSegment();
                itemsDeleted = deleteVideo("class_id" + "=?",
                        new String[] {classId});

                // Deleting by id notifies both the collection and the id URI, so list and detail
                // observers refresh.
                if (itemsDeleted > 0) {
                    rs.notifyChange(VUMediaStore.Video.CONTENT_URI, null);
                    rs.notifyChange(uri, null);
                }

                break;

            // The folder URI is read-only; delete and update on it throw.
            default: // Unknown URI, not supported.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return itemsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] selectionArgs) {
        ContentResolver rs = getContext().getContentResolver();
        int direction = sUriMatcher.match(uri);
        int result = 0;

        switch (direction) {
            case MATCH_VIDEO:
                // A null where clause here updates every row in the table.
                result = updateVideo(values, whereClause, selectionArgs);

                if (result > 0) {
                    rs.notifyChange(uri, null);
                }

                break;

            case MATCH_VIDEO_ID:
                String classId = uri.getLastPathSegment();
                result = updateVideo(values, "class_id" + "=?",
                        new String[] {classId});

                if (result > 0) {
                    rs.notifyChange(VUMediaStore.Video.CONTENT_URI, null);
                    rs.notifyChange(uri, null);
                }

                break;

            default: // Unknown URI, not supported.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return result;
    }

    /**
     * Inserts video data to the DB.
     *
     * @param uri The target uri.
     * @param values New data.
     *
     * @return The uri to the updated entry or null.
     */
    private Uri insertVideo(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        Uri returnUri = null;

        // The returned Uri is built from class_id, not the row id, so it resolves through
        // MATCH_VIDEO_ID. For example, class_id "abc" gives .../video/all/abc.
        try {
            db.beginTransaction();
            long result = db.insertOrThrow(VUMediaStore.Video.TABLE_NAME, null, values);
            // Covers a -1 return, so every failure reaches the rollback path.
            if (result < 0) {
                throw new SQLException("Insert Failed.");
            }

            String classId = values.getAsString("class_id");
            returnUri = Uri.withAppendedPath(uri, classId);
            // Marked successful only after the Uri is built. Any earlier exception leaves it
            // unmarked, so endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(e.toString());
            returnUri = null;
        } catch (Exception e) {
            Logger.e(e.toString());
            returnUri = null;
        } finally {
            db.endTransaction();
        }

        return returnUri;
    }

    /**
     * Deletes data from video database.
     * @param whereClause ClassId selection.
     * @param selectionArgs ClassId arguments.
     * @return the number of rows affected
     */
    private int deleteVideo(String whereClause, String[] selectionArgs) {
        int itemsDeleted = 0;
        SQLiteDatabase db = mDatabase.getWritableDatabase();

        try {
            db.beginTransaction();
            itemsDeleted = db.delete(VUMediaStore.Video.TABLE_NAME, whereClause, selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(e.toString());
            // A failed delete reports 0, so delete() sends no notification.
            itemsDeleted = 0;
        } catch (Exception e) {
            Logger.e(e.toString());
            itemsDeleted = 0;
        } finally {
            db.endTransaction();
        }

        return itemsDeleted;
    }

    /**
     * Updates data from video database.
     * @param values The variables to update
     * @param whereClause ClassId selection.
     * @param selectionArgs ClassId arguments.
     * @return the number of rows affected
     */
    private int updateVideo(ContentValues values, String whereClause, String[] selectionArgs) {
        int itemsUpdated = 0;

        // Empty values return 0 without opening the database. Values must not be null, since
        // size() is called on them.
        if (values.size() == 0) {
            return itemsUpdated;
        }

        SQLiteDatabase db = mDatabase.getWritableDatabase();

        try {
            db.beginTransaction();
            itemsUpdated = db.update(VUMediaStore.Video.TABLE_NAME, values, whereClause,
                    selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(e.toString());
            itemsUpdated = 0;
        } catch (Exception e) {
            Logger.e(e.toString());
            itemsUpdated = 0;
        } finally {
            db.endTransaction();
        }

        return itemsUpdated;
    }

    /**
     * Creates folder cursor.
     *
     * @param context applications context.
     * @param projection The columns that will be returned
     * @param cancellationSignal signal to cancel the query.
     * @return folder data.
     */
    private Cursor makeFolderCursor(Context context, SQLiteDatabase db, String[] projection,
            CancellationSignal cancellationSignal) {

        String[] newProjection = projection;
        // A null projection falls back to the four default folder columns, which exclude
        // poster_paths.
        if (newProjection == null) {
            newProjection = VIDEO_DB_FOLDERS_PROJECTION;
        }

        MatrixCursor retCursor = new MatrixCursor(newProjection);
        // Builds a single folder with id 0, titled with the service name. The null selection
        // covers every video row.
        Object[] values = makeFolderCursorRow(context, db, newProjection, 0,
                VUBrandInformationAccessor.getServiceName(context, true), null,
                cancellationSignal);

        // An empty table yields a cursor that has columns but no rows.
        if (values != null) {
            retCursor.addRow(values);
        }
        return retCursor;
    }

    /**
     * Create array representing folder data.
     *
     * @param projection The columns that will be returned
     * @param id ID of the folder.
     * @param folderTitle Folder name.
     * @param selection selection of the videos in the folder.
     * @param cancellationSignal signal to cancel the query.
     * @return data values.
     */
    private Object[] makeFolderCursorRow(Context context, SQLiteDatabase db,
            String[] projection, int id, String folderTitle, String selection,
            CancellationSignal cancellationSignal) {

        Cursor cur = null;
        int count = 0;
        FolderPosterPaths paths = null;

        try {
            // Only the columns needed for counting and posters are read. Sorting by localized
            // title makes the posters the first four titles in that order.
            cur = db.query(false, VUMediaStore.Video.TABLE_NAME, new String[] {
                "_id",
                "_data",
                VUMediaStore.Video.Columns.DISPLAY_THUMBNAIL,
                VUMediaStore.Video.Columns.LOCAL_VIDEO_ID
            }, selection, null, null, null, VUMediaStore.Video.SORT_LOCALIZED, null,
                    cancellationSignal);

            if (cur != null) {
                // The count and poster paths are taken while the cursor is open, because it is
                // closed in the finally block.
                count = cur.getCount();
                paths = addPosterPath(cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        if (count <= 0) {
            // empty folder, no rows to add.
            return null;
        }

        return makeFolderValues(projection, id, folderTitle, count, paths);
    }

    /**
     * Adds data to cursor and return array representing it.
     *
     * @param projection The names of columns.
     * @param id Unique id of the row.
     * @param folderTitle The name of the folder
     * @param num_of_contents Number of contents.
     * @param paths List of poster paths.
     * @return Array representing a row in folders table.
     */
    private Object[] makeFolderValues(String[] projection, int id, String folderTitle,
            int num_of_contents, FolderPosterPaths paths) {

        // adding thumbnails and folder data to values.
        Object[] values = new Object[projection.length];

        // Unknown column names get null rather than throwing, so any projection is accepted.
        for (int i = 0, nitem = projection.length; i < nitem; i++) {
            String column = projection[i];

            if ("_id".equals(column)) {
                values[i] = Integer.valueOf(id);
            } else if ("title".equals(column)) {
                values[i] = folderTitle;
            } else if ("data".equals(column)) {
                // return a uri with the parameter appended in the last
                // segment.
                values[i] = Uri.withAppendedPath(VUMediaStore.Video.FOLDER_URI,
                        Integer.toString(id));
            } else if ("num_of_contents".equals(column)) {
                values[i] = Integer.valueOf(num_of_contents);
            } else if ("poster_paths".equals(column)) {
                if (paths == null) {
                    values[i] = null;
                } else {
                    Parcel p = Parcel.obtain();
                    paths.writeToParcel(p, 0);
                    values[i] = p.marshall();
                    // marshall() has already copied the bytes into the array, so the Parcel can be
                    // recycled.
                    p.recycle();
                }
            } else {
                values[i] = null;
            }
        }

        return values;
    }

    /**
     * Gets thumbnail paths from the cursor.
     *
     * @param cur Video db Cursor.
     * @return List of thumbnails paths.
     */
    private FolderPosterPaths addPosterPath(Cursor cur) {
        FolderPosterPaths paths = null;
        // An empty cursor returns null paths rather than an empty list.
        if (cur.moveToFirst()) {
            paths = new FolderPosterPaths();
            // totally 4 items to show as poster.
            for (int i = 0; i < 4; i++) {
                String data;
                String mimeType;

                // if there is a local video equivalent, show that.
                if (cur.getInt(cur.getColumnIndex(VUMediaStore.Video.Columns.LOCAL_VIDEO_ID)) > -1) {
                    data = cur.getString(cur.getColumnIndex("_data"));
                    mimeType = "video/vnd.sony.mnv";
                } else {
                    data = cur.getString(cur.getColumnIndex(
                            VUMediaStore.Video.Columns.DISPLAY_THUMBNAIL));
                    mimeType = MIMETYPE_IMAGE;
                }

                paths.addPosterPath(data, mimeType);

                // abort if there is no more contents in DB.
                if (!cur.moveToNext()) {
                    break;
                }
            }
        }

        return paths;
    }

}
