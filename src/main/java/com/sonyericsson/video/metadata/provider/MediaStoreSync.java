package com.sonyericsson.video.metadata.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.metadata.download.FilenameParser;
import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A synchronizer between the media store and the metadata database.
 */
public final class MediaStoreSync {

    /**
     * Used as a millisecond offset from System.currentTimeMillis() in markItemsAsDirty to decide
     * which missing items to delete.
     */
    private static final int ONE_WEEK = 7 * 24 * 60 * 60 * 1000;

    /**
     * The column order must match the COLUMN_* indices below. HEIGHT and WIDTH have no index
     * constant and are read by name in setVideoMetadata.
     */
    private static final String[] MEDIA_STORE_PROJECTION = new String[] {
            Media._ID,
            Media.DATA,
            Media.DURATION,
            Media.SIZE,
            Media.MIME_TYPE,
            Media.TITLE,
            Media.DATE_ADDED,
            Media.HEIGHT,
            Media.WIDTH
    };

    /**
     * The order must match the COLUMN_LOCAL_* indices. "_id" sits at index 0, so COLUMN_ID also
     * reads it from this cursor.
     */
    private static final String[] METADATA_URI_PROJECTION = new String[] {
            "_id",
            "uri",
            "unavailable_timestamp",
            "date_last_accessed",
            "width",
            "height"
    };

    /**
     * Rows whose uri equals the empty string are never loaded, so they are never matched, marked
     * or purged by the sync.
     */
    private static final String METADATA_SELECTION = "uri <> \"\"";

    /**
     * Appended to the selection so that, once the selection is enclosed in parentheses, the query
     * ends in GROUP BY (_data). This gives one MediaStore row per file path.
     */
    private static final String GROUP_BY = ") GROUP BY (" + Media.DATA;

    /** An index of the column id */
    private static final int COLUMN_ID = 0;
    /** An index of the column data */
    private static final int COLUMN_DATA = 1;
    /** An index of the column duration */
    private static final int COLUMN_DURATION = 2;
    /** An index of the column file size */
    private static final int COLUMN_FILE_SIZE = 3;
    /** An index of the column mime type */
    private static final int COLUMN_MIME_TYPE = 4;
    /** An index of the column title */
    private static final int COLUMN_TITLE = 5;
    /** An index of the column date added */
    private static final int COLUMN_DATE_ADDED = 6;

    /** An index of the column local uri */
    private static final int COLUMN_LOCAL_URI = 1;
    /** An index of the column local unavailable timestamp */
    private static final int COLUMN_LOCAL_UNAVAILABLE_TIMESTAMP = 2;
    /** An index of the column local date last accessed */
    private static final int COLUMN_LOCAL_DATE_LAST_ACCESSED = 3;
    /** An index of the column local width */
    private static final int COLUMN_LOCAL_WIDTH = 4;
    /** An index of the column local height */
    private static final int COLUMN_LOCAL_HEIGHT = 5;

    /**
     * Each entry adds one "NOT LIKE '%.ext'" clause in getMediaStoreSelection.
     */
    private static final String[] IGNORE_EXTENSIONS = { "ismv", "ISMV" };

    // Prevent instantiation
    private MediaStoreSync() {
    };

    /**
     * Synchronizes the MediaStore database to the Metadata database. New media
     * will be inserted and VU metadata queued for download. Media that has gone
     * missing from MediaStore is marked with the time of loss, and items that
     * were marked longer than {@link #ONE_WEEK} ago are removed.
     *
     * @param context The application context
     * @param downloadQueue The download queue to use when adding metadata to
     *            the download queue table
     * @param onDeletedListener the OnDeletedListener called when marking
     *            metadata as deleted
     */
    public static void syncDatabase(Context context, IMetadataDownloadQueue downloadQueue,
            DeleteUtils.OnDeletedListener onDeletedListener) {
        if (context == null || downloadQueue == null) {
            throw new IllegalArgumentException("Arguments must not be null.");
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor mediaStoreCursor = null;
        Cursor metadataCursor = null;

        try {
            metadataCursor = context.getContentResolver().query(Video.CONTENT_URI,
                    METADATA_URI_PROJECTION, METADATA_SELECTION, null, null);

            mediaStoreCursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                    MEDIA_STORE_PROJECTION, getMediaStoreSelection(context), null, null);

            // We may be called when there is no storage present and all video
            // items are missing...
            if (mediaStoreCursor != null) {
                List<Metadata> referenceMetadata = new ArrayList<Metadata>();
                // Keyed by the stored uri path. Found entries are removed during the MediaStore
                // pass, so whatever is left afterwards had no matching MediaStore row. If two rows
                // share a path, only the last one read is kept.
                HashMap<String, Holder> assetNames = new HashMap<String, Holder>();

                if (metadataCursor != null) {
                    while (metadataCursor.moveToNext()) {
                        final Holder holder = new Holder(metadataCursor.getInt(COLUMN_ID),
                                metadataCursor.getString(COLUMN_LOCAL_URI),
                                metadataCursor.getLong(COLUMN_LOCAL_UNAVAILABLE_TIMESTAMP),
                                metadataCursor.getLong(COLUMN_LOCAL_DATE_LAST_ACCESSED),
                                metadataCursor.getInt(COLUMN_LOCAL_WIDTH),
                                metadataCursor.getInt(COLUMN_LOCAL_HEIGHT));
                        assetNames.put(metadataCursor.getString(COLUMN_LOCAL_URI), holder);
                    }
                }

                final VideoUriConverter converter = new VideoUriConverter(context);

                while (mediaStoreCursor.moveToNext()) {
                    final String name = mediaStoreCursor.getString(COLUMN_DATA);

                    // A skipped file stays in assetNames, so an existing row for it is marked
                    // missing below just like a vanished file.
                    if (isSkip(context, name, mediaStoreCursor)) {
                        continue;
                    }

                    Metadata current = FilenameParser.createMetadata(Uri.fromFile(new File(name)),
                            mediaStoreCursor.getString(COLUMN_TITLE));
                    // remove rather than get, so that the map holds only unmatched rows when the
                    // loop ends.
                    Holder former = assetNames.remove(name);

                    // Only new items are filled from MediaStore and inserted. Known items just get
                    // their id and stored size copied into the in-memory object, and their row is
                    // not rewritten here.
                    if (former == null) {
                        // Assumes FilenameParser.createMetadata returns a VideoMetadata; any other
                        // type throws here and ends the sync through the catch below.
                        setVideoMetadata(mediaStoreCursor, (VideoMetadata)current);
                        setParentPath(converter, (VideoMetadata)current);
                        MetadataUtils.insertMetadata(context.getContentResolver(), current);
                    } else {
                        current.setDatabaseId(former.id);
                        current.setWidth(former.width);
                        current.setHeight(former.height);
                    }

                    // This only resets the in-memory object's timestamp. That matters when the
                    // object is queued for VU download below.
                    if (former != null && former.unavailableTimestamp > 0) {
                        // Item was missing but is now up again. Clear time at
                        // which it went missing.
                        MetadataUtils.updateAvailableTimestamp(
                                context.getContentResolver(), former.id, 0L);
                        // make sure to reset the metadata timestamp
                        current.setMetadataTimestamp(0L);
                    }

                    // MediaStore DATE_ADDED is in seconds, and this value is stored unchanged.
                    if (former != null && former.dateLastAccessed == 0) {
                        // Initialize the last accessed date with the date the media was added
                        MetadataUtils.setDateLastAccessed(context.getContentResolver(),
                                former.id, mediaStoreCursor.getLong(COLUMN_DATE_ADDED));
                    }

                    // Only this mime type is queued for VU metadata download, and only after all
                    // missing items have been handled.
                    if (mediaStoreCursor.getString(COLUMN_MIME_TYPE).equals("video/vnd.sony.mnv")) {
                        referenceMetadata.add(current);
                    }
                }

                markItemsAsDirty(assetNames, context, onDeletedListener);

                Iterator<Metadata> it = referenceMetadata.iterator();
                while (it.hasNext()) {
                    downloadQueue.putVUMetadataInDownloadQueue(it.next());
                }

            } else if (metadataCursor != null) {
                // There is no storage present. Mark all items which have not
                // already been marked as missing.
                final long now = System.currentTimeMillis();
                // Rows already marked keep their original loss time, so the age check in
                // markItemsAsDirty is not restarted. This branch neither purges old items nor
                // calls the listener.
                while (metadataCursor.moveToNext()) {
                    long timestamp = metadataCursor.getLong(COLUMN_LOCAL_UNAVAILABLE_TIMESTAMP);

                    if (timestamp == 0) {
                        MetadataUtils.updateAvailableTimestamp(context.getContentResolver(),
                                metadataCursor.getInt(COLUMN_ID), now);
                    }
                }
            }
        } catch (SQLException e) {
            // Failures are logged and swallowed. Updates made before the failure are not rolled
            // back.
            Logger.e(e.toString());
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (mediaStoreCursor != null) {
                mediaStoreCursor.close();
            }
            if (metadataCursor != null) {
                metadataCursor.close();
            }
        }
    }

    /**
     * Sets the parent path of the item, relative to its volume.
     *
     * @param converter The converter used to get the relative path
     * @param metadata The metadata to modify
     */
    private static void setParentPath(VideoUriConverter converter, VideoMetadata metadata) {
        String fileName = metadata.getUri().getPath();
        String parentPath = PathUtils.getParentPath(fileName);
        // With an empty parent path, the parent path of the metadata is left unset.
        if (!TextUtils.isEmpty(parentPath)) {
            fileName = converter.getRelativeUri(parentPath);
            metadata.setParentPath(fileName);
        }
    }

    /**
     * Marks items not found during sync as missing. If an item has been
     * missing for longer than {@link #ONE_WEEK} it is removed from library.
     *
     * @param assetNames A map with all metadata which was in Metadata Database
     *            but was not found in MediaStore during sync.
     */
    private static void markItemsAsDirty(HashMap<String, Holder> assetNames, Context context,
                                         DeleteUtils.OnDeletedListener listener) {
        long now = System.currentTimeMillis();
        for (Holder holder : assetNames.values()) {
            // Only the first sync that finds the item missing records the time and calls the
            // listener, so the listener fires once per loss. The listener must not be null when
            // any item is newly missing.
            if (holder.unavailableTimestamp == 0) {
                // Not marked as missing yet; record the time of loss.
                MetadataUtils.updateAvailableTimestamp(context.getContentResolver(), holder.id, now);
                listener.onDeleted(context, holder.path);
            }
        }
        // With now = 1,000,000,000 the cutoff is 1,000,000,000 - 604,800,000 = 395,200,000, so rows
        // with 0 < timestamp < 395,200,000 are removed. The >0 keeps available rows out, and rows
        // marked just above carry the current time, so they are never past the cutoff in this same
        // call.
        String selection = "unavailable_timestamp<"
                + Long.toString(now - ONE_WEEK) + " AND "
                + "unavailable_timestamp>0";
        Cursor cursor = context.getContentResolver().query(Video.CONTENT_URI,
                new String[] {
                    "_id"
                }, selection, null, null);

        try {
            if (cursor != null) {
                List<String> removeMovieList = new ArrayList<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    removeMovieList.add(Long.toString(cursor.getInt(0)));
                }

                // buildWhereString returns an empty clause for zero ids, so the delete is only
                // issued with at least one id.
                if (removeMovieList.size() > 0) {
                    removeVideoMetadata(Video.CONTENT_URI, context, removeMovieList);
                }
            }
        } catch (SQLException e) {
            Logger.e(e.toString());
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets metadata values that can be extracted from MediaStore.
     *
     * @param cursor The cursor positioned at the element to insert
     * @param metadata The metadata object to modify
     */
    private static void setVideoMetadata(Cursor cursor, VideoMetadata metadata) {
        // Negative durations are stored as 0.
        int duration = Math.max(cursor.getInt(COLUMN_DURATION), 0);
        metadata.setDuration(duration);
        metadata.setBookmark(-1);
        metadata.setPlayTimeStamp(-1L);
        metadata.setFileSize(cursor.getLong(COLUMN_FILE_SIZE));
        metadata.setMimeType(cursor.getString(COLUMN_MIME_TYPE));
        metadata.setUnavailableTimestamp(0L);
        // Both the last-accessed date and the date added start from MediaStore DATE_ADDED.
        metadata.setDateLastAccessed(cursor.getLong(COLUMN_DATE_ADDED));
        // Read by column name with 0 as the fallback, since these columns have no index constant.
        metadata.setHeight(CursorHelper.getInt(
                cursor, Media.HEIGHT, 0));
        metadata.setWidth(CursorHelper.getInt(
                cursor, Media.WIDTH, 0));
        metadata.setDateAdded(cursor.getLong(COLUMN_DATE_ADDED));
    }

    /**
     * Removes the specified items by their ids.
     *
     * @param baseUri The base uri to the permission
     * @param context The application context
     * @param removeList A list of ids of metadata to remove
     */
    public static void removeVideoMetadata(Uri baseUri, Context context, List<String> removeList) {
        // The ids are bound as string arguments, one "?" per entry, in list order.
        int length = removeList.size();
        String where = buildWhereString(length);
        String[] whereArgs = new String[length];
        removeList.toArray(whereArgs);
        context.getContentResolver().delete(baseUri, where, whereArgs);
    }

    /**
     * Creates a single where string for the requested number of arguments.
     *
     * @param numberOfArgs The number of arguments to add
     * @return A where string like "_id in (?,?,?)", or an empty string if
     *         there are no arguments
     */
    private static String buildWhereString(int numberOfArgs) {
        StringBuilder where = new StringBuilder();
        if (numberOfArgs > 0) {
            where.append(BaseColumns._ID);
            where.append(" in (?");
            // Starts at 1 because the first "?" is already appended. For example, 1 gives "_id in
            // (?)" and 2 gives "_id in (?,?)".
            for (int i = 1; i < numberOfArgs; i++) {
                where.append(",?");
            }
            where.append(")");
        }
        return where.toString();
    }

    /**
     * Checks for videos that should be excluded because they have no path or
     * are VU content without full VU support.
     *
     * @param context The application context
     * @param fileName The name of the file to check
     * @param cursor The MediaStore metadata of the file
     * @return Returns true if the item should be skipped
     */
    private static boolean isSkip(Context context, String fileName, Cursor cursor) {
        if (TextUtils.isEmpty(fileName)) {
            Logger.w("syncDatabase: MediaStore contained null in column _Data");
            return true;
        } else if (!VUSupportLevel.isFullSupport(context) && VUUtils.isVUContent(cursor, COLUMN_MIME_TYPE)) {
            return true;
        }

        return false;
    }

    /**
     * Builds the where clause used by the media retriever. The selection will
     * ignore all items with an ignored extension or in a DCIM folder, and
     * groups the result by data.
     *
     * @param context The application context used to get a list of volumes
     * @return Returns the selection string
     */
    private static String getMediaStoreSelection(Context context) {

        final StringBuilder bannedSelection = new StringBuilder();
        // "%%" yields a literal "%" LIKE wildcard. For "ismv" this produces "_data NOT LIKE
        // '%.ismv' AND ". Every extension clause ends in AND, so a DCIM clause must always follow.
        final String startpattern = "%s NOT LIKE '%%.%s' AND ";
        final String bannedReference = "%s NOT LIKE '%s/%%'";

        for (String s : IGNORE_EXTENSIONS) {
            // Do not find media with this extension
            String format = String.format(startpattern, MediaStore.MediaColumns.DATA, s);
            bannedSelection.append(format);
        }

        // Exclude the DCIM folders on all volumes.
        List<String> volumeList = PathUtils.getVolumeList(context);
        // The pattern "%/DCIM/%" excludes any path containing a /DCIM/ directory, on any volume.
        if (volumeList.size() == 0) {
            // There is no volume. Exclude all paths in any "/DCIM" folder.
            String path = "%/" + Environment.DIRECTORY_DCIM;
            String format = String.format(bannedReference, MediaStore.MediaColumns.DATA, path);
            bannedSelection.append(format);
            bannedSelection.append(GROUP_BY);
            return bannedSelection.toString();
        }
        for (int i = 0; i < volumeList.size(); i++) {
            // For the volume "/sdcard" the clause is "_data NOT LIKE '/sdcard/DCIM/%'".
            String path = volumeList.get(i) + "/" + Environment.DIRECTORY_DCIM;
            String format = String.format(bannedReference, MediaStore.MediaColumns.DATA, path);
            bannedSelection.append(format);
            // AND goes only between clauses, so the string ends in a clause before GROUP_BY is
            // appended.
            if (i < volumeList.size() - 1) {
                bannedSelection.append(" AND ");
            }
        }
        bannedSelection.append(GROUP_BY);

        return bannedSelection.toString();
    }

    /**
     * Holds necessary metadata.
     */
    private static class Holder {
        final int id;
        final String path;
        final long unavailableTimestamp;
        final long dateLastAccessed;
        final int width;
        final int height;

        Holder(int id, String path, long unavailableTimestamp, long dateLastAccessed,
                int width, int height) {
            this.id = id;
            this.path = path;
            this.unavailableTimestamp = unavailableTimestamp;
            this.dateLastAccessed = dateLastAccessed;
            this.width = width;
            this.height = height;
        }
    }
}
