package com.sonyericsson.video.metadata.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.sonyericsson.video.common.CursorHelper;

import java.io.File;

/**
 * Utility methods for retrieving metadata information from a cursor
 * pointing to the video provider.
 *
 */
public class MetadataCursorUtils {

    /**
     * Gets the play timestamp for the video. The value will be 0 if no timestamp
     * is present.
     *
     * @param cursor The cursor pointing to the video
     * @return The played timestamp
     */
    public static int getPlayedTimestamp(Cursor cursor) {
        // 0 is passed as the fallback.
        return CursorHelper.getInt(cursor, "played_timestamp", 0);
    }

    /**
     * Gets the uri of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The uri of the video
     */
    public static Uri getUri(Cursor cursor) {
        final String uriString = cursor.getString(cursor.getColumnIndex("uri"));
        Uri uri = null;
        if (uriString != null) {
            uri = Uri.fromFile(new File(uriString));
        }
        return uri;
    }

    /**
     * Gets if the video has metadata.
     *
     * @param cursor The cursor pointing to the video
     * @return If the video has metadata
     */
    public static boolean hasMetadata(Cursor cursor) {
        boolean hasMetadata = false;
        // Only a stored value of exactly 1 counts as true.
        if (cursor.getInt(cursor.getColumnIndex("has_metadata")) == 1) {
            hasMetadata = true;
        }
        return hasMetadata;
    }

    /**
     * Gets the metadata timestamp.
     *
     * @param cursor The cursor pointing to the video
     * @return The metadata timestamp
     */
    public static long getTimestamp(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("metadata_timestamp"));
    }

    /**
     * Gets the duration of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The duration of the video
     */
    public static int getDuration(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("duration"));
    }

    /**
     * Checks if the bookmark value is null.
     *
     * @param cursor The cursor pointing to the video
     * @return If the bookmark value is null
     */
    public static boolean isBookmarkNull(Cursor cursor) {
        // Call this before getBookmark, which cannot tell a NULL bookmark from a stored number.
        return cursor.isNull(cursor.getColumnIndex("bookmark"));
    }

    /**
     * Gets the bookmark of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The bookmark of the video
     */
    public static int getBookmark(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("bookmark"));
    }

    /**
     * Gets the file size of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The file size of the video
     */
    public static long getFileSize(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("file_size"));
    }

    /**
     * Gets the height of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The height of the video
     */
    public static int getHeight(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("height"));
    }

    /**
     * Gets the width of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The width of the video
     */
    public static int getWidth(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("width"));
    }

    /**
     * Gets the framerate of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The framerate of the video
     */
    public static int getFramerate(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("frame_rate"));
    }

    /**
     * Gets if it is a time shift item.
     *
     * @param cursor The cursor pointing to the video
     * @return If it is a time shift item
     */
    public static boolean isTimeShift(Cursor cursor) {
        boolean isTimeShift = false;
        // Only a stored value of exactly 1 counts as true.
        if (cursor.getInt(cursor.getColumnIndex("is_time_shift")) == 1) {
            isTimeShift = true;
        }
        return isTimeShift;
    }

    /**
     * Gets the mime type of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The mime type video
     */
    public static String getMimeType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("mime_type"));
    }

    /**
     * Gets the synopsis of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The synopsis of the video
     */
    public static String getSynopsis(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("synopsis"));
    }

    /**
     * Gets the poster path of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The poster path of the video
     */
    public static String getPosterPath(Cursor cursor) {
        return CursorHelper.getString(cursor, "poster");
    }

    /**
     * Gets the title of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The title of the video
     */
    public static String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("title"));
    }

    /**
     * Gets the expire date of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The expire date of the video
     */
    public static String getExpireDate(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("expire_date"));
    }

    /**
     * Gets the expire date in a long format.
     *
     * @param cursor The cursor pointing to the video
     * @return The expire date in a long format
     */
    public static long getExpireDateLong(Cursor cursor) {
        // Separate column from the text form returned by getExpireDate.
        return cursor.getLong(cursor.getColumnIndex("expire_date_long"));
    }

    /**
     * Gets the database id of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The database id of the video
     */
    public static int getDatabaseId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * Gets the product id of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The product id of the video
     */
    public static String getProductId(Cursor cursor) {
        return CursorHelper.getString(cursor, "product_id");
    }

    /**
     * Gets the year when the video was produced.
     *
     * @param cursor The cursor pointing to the video
     * @return The year when the video was produced
     */
    public static int getYear(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("year"));
    }

    /**
     * Gets the season of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The season of the video
     */
    public static int getSeason(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("episode_season"));
    }

    /**
     * Gets the episode number of the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The episode number of the video
     */
    public static int getEpisodeNumber(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("episode_number"));
    }

    /**
     * Gets the date the user last accessed the video.
     *
     * @param cursor The cursor pointing to the video
     * @return The value or -1 if not found
     */
    public static long getDateLastAccessed(Cursor cursor) {
        // -1 is passed as the fallback, unlike the 0 used by the int getters.
        return CursorHelper.getLong(cursor, "date_last_accessed", -1L);
    }

    /**
     * Gets the date the video was added.
     *
     * @param cursor The cursor pointing to the video
     * @return The value or -1 if not found
     */
    public static long getDateAdded(Cursor cursor) {
        // -1 is passed as the fallback.
        return CursorHelper.getLong(cursor, "date_added", -1L);
    }

    /**
     * Gets the title of the folder.
     *
     * @param cursor The cursor pointing to the folder
     * @return The title of the folder
     */
    public static String getFolderTitle(Cursor cursor) {
        return CursorHelper.getString(cursor, "title");
    }

    /**
     * Gets the number of contents in the folder.
     *
     * @param cursor The cursor pointing to the folder
     * @return The number of contents in the folder
     */
    public static int getFolderNumberOfContents(Cursor cursor) {
        return CursorHelper.getInt(cursor, "num_of_contents", 0);
    }

    /**
     * Gets the data of the folder.
     *
     * @param cursor The cursor pointing to the folder
     * @return The data of the folder
     */
    public static String getFolderData(Cursor cursor) {
        return CursorHelper.getString(cursor, "data");
    }

    /**
     * Gets the database id of the folder.
     *
     * @param cursor The cursor pointing to the folder
     * @return The database id of the folder
     */
    public static int getFolderId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * Gets the poster path blob of the folder.
     *
     * @param cursor The cursor pointing to the folder
     * @return The poster path blob of the folder
     */
    public static byte[] getFolderPosterPathsBlob(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("poster_paths"));
    }

    /**
     * Gets the poster paths of the folder.
     *
     * @param cursor The cursor pointing to the folder
     * @return The poster paths of the folder
     */
    public static FolderPosterPaths getFolderPosterPaths(Cursor cursor) {
        final byte[] posterPathsBlob = getFolderPosterPathsBlob(cursor);
        final FolderPosterPaths posterPaths;

        // A NULL blob yields an empty FolderPosterPaths, so this never returns null.
        if (posterPathsBlob != null) {
            final Parcel parcel = Parcel.obtain();
            parcel.unmarshall(posterPathsBlob, 0, posterPathsBlob.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // reading. The blob must hold the layout written by FolderPosterPaths' own parceling.
            parcel.setDataPosition(0);
            posterPaths = FolderPosterPaths.CREATOR
                    .createFromParcel(parcel);
            // Returns the parcel to the pool, so it must not be used after this.
            parcel.recycle();
        } else {
            posterPaths = new FolderPosterPaths();
        }
        return posterPaths;
    }
}
