package com.sonyericsson.video.metadata.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.metadata.provider.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Common methods for metadata.
 */
public final class MetadataUtils {
    /**
     * Column 0 of the cursor in isDownloadNeeded, whose projection holds only metadata_timestamp.
     */
    private static final int COLUMN_METADATA_TIMESTAMP = 0;

    /**
     * Appended to an ORDER BY column. LOCALIZED is Android's SQLite collation that sorts by the
     * current locale's rules.
     */
    private static final String SORT_LOCALIZED = " COLLATE LOCALIZED ASC";
    private static final String[] GENRE_PROJECTION = new String[] {
        "genre_name"
    };

    private MetadataUtils() {

    }

    /**
     * Check if download is needed.
     * @param resolver to access video DB.
     * @param metadata to check with.
     * @return true if download is needed, false otherwise.
     */
    public static boolean isDownloadNeeded(ContentResolver resolver, Metadata metadata) {
        // Defaults to true, so a null cursor, a missing row or a read error all count as needing
        // download. Only a stored timestamp other than 0 returns false. clearMetadata writes the
        // current time here, so a cleared video is not fetched again.
        boolean retval = true;
        String[] projection = new String[] { "metadata_timestamp" };
        int id = metadata.getDatabaseId();
        Uri uri = Uri.withAppendedPath(Video.CONTENT_URI, String.valueOf(id));
        Cursor c = resolver.query(uri, projection, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getLong(COLUMN_METADATA_TIMESTAMP) != 0) {
                    retval = false;
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            } finally {
                c.close();
            }
        }
        return retval;
    }

    /**
     * Get the video ID with path
     * @param context The current context.
     * @param path The video path.
     * @return The video ID, or -1 if not found.
     */
    public static int getVideoId(Context context, String path) {
        int resultId = -1;
        // Content that VideoTypeChecker flags as Odekake, and files in the camera folder, are
        // never looked up. They always return -1 without a query.
        if (!VideoTypeChecker.isOdekakeContent(path)
                && PathUtils.isStoredCameraFolder(context, path) == false) {
            String[] projection = new String[] {
                "_id"
            };

            Cursor c = null;

            try {
                ContentResolver cr = context.getContentResolver();
                // sqlEscapeString quotes the path as an SQL string literal, so quotes in the path
                // cannot end the selection early. The match on the uri column is exact.
                c = cr
                        .query(Video.CONTENT_URI, projection, "uri="
                                + DatabaseUtils.sqlEscapeString(path), null,
                                null);

                // If several rows share the path, only the first row's id is returned.
                if (c != null && c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        resultId = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return resultId;
    }

    /**
     * Gets the genre list of a specified video.
     * @param resolver ContentResolver for querying
     * @param id Id of the video.
     * @return The genre list of the specified video.
     */
    public static List<String> getGenres(ContentResolver resolver, int id) {
        // Never returns null. A null cursor or a read error gives an empty list, or the names read
        // before the error. Names come in locale collation order.
        List<String> genres = new ArrayList<String>();
        Uri genresUri = Uri.withAppendedPath(Video.CONTENT_URI, id + "/genre");
        Cursor genresCursor = resolver.query(genresUri, GENRE_PROJECTION, null, null,
                "genre_name" + SORT_LOCALIZED);
        if (genresCursor != null) {
            try {
                if (genresCursor.getCount() > 0) {
                    while (genresCursor.moveToNext()) {
                        int columnGenreName = genresCursor.getColumnIndex("genre_name");
                        genres.add(genresCursor.getString(columnGenreName));
                    }
                }
            } catch (Resources.NotFoundException e) {
                Logger.w(" loadGenres: " + e.toString());
            } catch (RuntimeException e) {
                Logger.w(" loadGenres: " + e.toString());
            } finally {
                genresCursor.close();
            }
        }
        return genres;
    }

    /**
     * Updates the {@link Metadata} in the database.
     * @param context The current context.
     * @param metadata The metadata.
     */
    public static void updateMetadata(Context context, Metadata metadata) {
        int id = metadata.getDatabaseId();
        // Only VideoMetadata can be updated. Other types throw before the history or the database
        // is touched.
        if (!(metadata instanceof VideoMetadata)) {
            throw new IllegalArgumentException("Update not supported for " + metadata);
        }
        Uri uri = Uri.withAppendedPath(Video.CONTENT_URI, String.valueOf(id));
        // The history uri is read from the row before this update writes its values. If the row
        // has no uri, the history is skipped but the row update still runs.
        Uri videoUri = createVideoUri(context, id);
        if (videoUri != null) {
            updateHistory(context, videoUri, (VideoMetadata)metadata);
        }
        ContentValues values = metadata.toContentValues();

        ContentResolver resolver = context.getContentResolver();
        resolver.update(uri, values, null, null);
    }

    /**
     * Clears specific video metadata in the database.
     * @param context The current context.
     * @param contentUri The content uri.
     * @param id The video id.
     * @param title The video title.
     * @param mimeType mimetype of the file
     */
    public static void clearMetadata(final Context context, final Uri contentUri, final int id,
            final String title, final String mimeType) {
        // The work runs on a new thread and the method returns at once, with no completion signal.
        // Callers must not assume the row is cleared when this returns.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String newTitle = MetadataUtils.getTitleFromMediaStore(context.getContentResolver(),
                        contentUri, id);
                // A null, empty or single-space MediaStore title counts as missing, and the
                // caller's title is used instead.
                if(newTitle == null || newTitle.equals("")
                        || newTitle.equals(" ")) {
                    newTitle = title;
                }
                ContentValues values = new ContentValues();
                values.put("has_metadata", 0);
                // A nonzero timestamp makes isDownloadNeeded return false for this row, so cleared
                // metadata is not downloaded again.
                values.put("metadata_timestamp", System.currentTimeMillis());
                // The poster is set to null, while the text fields below are set to empty strings
                // rather than null.
                values.putNull("poster");
                values.put("synopsis", "");
                values.put("title", newTitle);
                values.put("year", "");
                values.put("provider_id", "");
                values.put("key_contributor_count", 0);
                values.put("key_genre_count", 0);

                Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(id));
                ContentResolver resolver = context.getContentResolver();
                resolver.update(uri, values, null, null);

                // createVideoUri always reads Video.CONTENT_URI, whatever contentUri was passed
                // in.
                Uri videoUri = createVideoUri(context, id);
                if (videoUri != null) {
                    PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(context);
                    VideoMetadata metadata = new VideoMetadata(videoUri, newTitle);
                    metadata.setMimeType(mimeType);
                    updater.updateThumbnailAndTitle(metadata);
                }
            }
        });
        t.start();
    }

    /**
     * Returns null when the row or its uri is missing. If VideoTypeChecker treats the parsed uri
     * as a local scheme, the stored string is rebuilt as a file uri through File.
     */
    private static Uri createVideoUri(Context context, int id) {
        Uri videoUri = null;
        String videoUriString = getVideoUri(context.getContentResolver(), Video.CONTENT_URI, id);
        if (videoUriString != null) {
            videoUri = Uri.parse(videoUriString);
            if (VideoTypeChecker.isLocalContentScheme(videoUri)) {
                videoUri = Uri.fromFile(new File(videoUriString));
            }
        }
        return videoUri;
    }

    private static void updateHistory(Context context, Uri uri, VideoMetadata videoMetadata) {
        PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(context);
        // The history gets a copy, so the caller's metadata keeps its own uri.
        VideoMetadata newVideometadata = new VideoMetadata();
        newVideometadata.copy(videoMetadata);
        newVideometadata.setUri(uri);
        updater.updateThumbnailAndTitle(newVideometadata);
    }

    /**
     * Returns null when there is no row, the cursor is null or the read fails.
     */
    private static String getVideoUri(ContentResolver resolver, Uri contentUri, int id) {
        String uri = null;
        String[] projection = new String[] {
            "uri"
        };
        Uri u = Uri.withAppendedPath(contentUri, String.valueOf(id));
        Cursor c = resolver.query(u, projection, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    uri = c.getString(c.getColumnIndex("uri"));
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            } finally {
                c.close();
            }
        }
        return uri;
    }

    /**
     * MediaStore's _data column holds file paths, so only a stored uri that is a plain path can
     * find a title.
     */
    private static String getTitleFromMediaStore(ContentResolver resolver, Uri contentUri, int id) {
        String title = null;
        String[] projection = new String[] { "title" };
        String videouri = getVideoUri(resolver, contentUri, id);
        if (videouri != null) {
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    "_data=" + DatabaseUtils.sqlEscapeString(videouri), null, null);
            try {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndex("title"));
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return title;
    }

    /**
     * Get the file path of a MediaStore item.
     * @param context The current context.
     * @param uri MediaStore uri.
     * @return The path of the MediaStore item, or null if not found.
     */
    public static String getPathFromMediaStore(Context context, Uri uri) {
        // Null arguments throw. A null return means only that no row was found or the read failed.
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        String filepath = null;
        String[] columns = new String[] {MediaStore.Video.Media.DATA};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, columns, null, null, null);
            if (c != null && c.moveToFirst()) {
                filepath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
            }
        } catch(Exception e) {
            Logger.w("getString(c.getColumnIndex()) Exception!!");
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return filepath;
    }

    /**
     * Inserts a new video to our internal database.
     * @param contentResolver The content resolver.
     * @param metadata The metadata to insert; its database id is set on success.
     */
    public static void insertMetadata(ContentResolver contentResolver, Metadata metadata) {
        ContentValues videoValues = metadata.toContentValues();
        // Let the database assign a new id.
        videoValues.remove("_id");
        Uri uri = contentResolver.insert(Video.CONTENT_URI, videoValues);
        if(uri != null) {
            // The last path segment of the returned uri is the new row id. If insert returns null,
            // the metadata's id is left unchanged. parseInt throws NumberFormatException on a
            // non-numeric segment.
            metadata.setDatabaseId(Integer.parseInt(uri.getLastPathSegment()));
        }
    }

    /**
     * Set play timestamp and date last accessed.
     * @param contentResolver The content resolver.
     * @param id The video id.
     * @param playTimestamp played_timestamp.
     */
    public static void setPlayTimeStampAndDateLastAccessed(ContentResolver contentResolver,
            int id, long playTimestamp) {
        ContentValues values = new ContentValues();
        values.put("played_timestamp", playTimestamp);
        // played_timestamp is stored as given. date_last_accessed is divided by 1000 with
        // truncation, e.g. 1234567 becomes 1234.
        values.put("date_last_accessed", playTimestamp / 1000);
        Uri uri = ContentUris.withAppendedId(Video.CONTENT_URI, id);
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Updates unavailable timestamp of a video.
     * @param contentResolver The content resolver.
     * @param id The video id.
     * @param unavailableTimestamp The timestamp.
     */
    public static void updateAvailableTimestamp(ContentResolver contentResolver, int id,
            long unavailableTimestamp) {
        ContentValues values = new ContentValues();
        values.put("unavailable_timestamp", unavailableTimestamp);
        contentResolver.update(ContentUris.withAppendedId(Video.CONTENT_URI, id),
                values, null, null);
    }

    /**
     * Updates date last accessed of a video.
     * @param contentResolver The content resolver.
     * @param id The video id.
     * @param dateLastAccessed The date last accessed.
     */
    public static void setDateLastAccessed(ContentResolver contentResolver, int id,
            long dateLastAccessed) {
        ContentValues values = new ContentValues();
        // Stored as given, unlike setPlayTimeStampAndDateLastAccessed, which divides by 1000
        // first.
        values.put("date_last_accessed", dateLastAccessed);
        contentResolver.update(ContentUris.withAppendedId(Video.CONTENT_URI, id),
                values, null, null);
    }

    /**
     * Gets the bookmark.
     * @param contentResolver The content resolver.
     * @param uri The uri.
     * @return the bookmark.
     * @exception IllegalArgumentException if a parameter is null or empty
     */
    public static int getBookmark(ContentResolver contentResolver, String uri) {
        // An empty uri is rejected as well as a null one.
        if (contentResolver == null || TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        // -1 is returned when no row matches or the read fails. A stored bookmark of 0 is returned
        // as 0.
        int retval = -1;
        String[] projection = new String[] { "bookmark" };
        Cursor c = contentResolver.query(Video.CONTENT_URI, projection,
                "uri=" + DatabaseUtils.sqlEscapeString(uri), null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    retval = c.getInt(c.getColumnIndex("bookmark"));
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            } finally {
                c.close();
            }
        }
        return retval;
    }
}
