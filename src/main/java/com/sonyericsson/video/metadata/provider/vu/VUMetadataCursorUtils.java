package com.sonyericsson.video.metadata.provider.vu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.StringConverter;

import java.io.File;

/**
 * Static cursor information fetching implementation.
 */
public final class VUMetadataCursorUtils {

    /**
     * The cursor must already sit on a row. Only getDownloadSize, getProductId and
     * Recommend.getGenre deal with a missing column themselves; every other getter passes the
     * index from getColumnIndex straight on, so the column must be in the projection.
     */
    private VUMetadataCursorUtils() {
    }

    /**
     * Gets id of the video.
     * @param cursor Video DB Cursor.
     * @return Video id.
     */
    public static String getClassId(Cursor cursor) {
        int idx = cursor.getColumnIndex("class_id");
        return cursor.getString(idx);
    }

    /**
     * Gets title for the video.
     * @param cursor Video DB Cursor.
     * @return Title of the video.
     */
    public static String getTitle(Cursor cursor) {
        int idx = cursor.getColumnIndex("title");
        return cursor.getString(idx);
    }

    /**
     * Gets absolute Uri of the local file.
     * @param cursor Absolute DB Cursor
     * @return Absolute local Video file Uri.
     */
    public static String getLocalContentUri(Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndex("_data"));
        return data != null ? Uri.fromFile(new File(data)).toString() : null;
    }

    /**
     * Gets display thumbnail Uri.
     * @param cursor Video DB Cursor.
     * @return Display thumbnail Uri.
     */
    public static String getDisplayThumbUri(Cursor cursor) {
        int idx = cursor.getColumnIndex("display_thumbnail");
        return cursor.getString(idx);
    }

    /**
     * Gets thumbnail Poster Uri.
     * @param cursor Video DB Cursor.
     * @return Thumbnail Poster Uri.
     */
    public static String getThumbUri(Cursor cursor) {
        int idx = cursor.getColumnIndex("thumbnail");
        return cursor.getString(idx);
    }

    /**
     * Gets file size of the video.
     * @param cursor Video DB Cursor.
     * @return File size of the video.
     */
    public static long getFileSize(Cursor cursor) {
        int idx = cursor.getColumnIndex("size");
        return cursor.getLong(idx);
    }

    /**
     * Gets date of VU video expire.
     * @param cursor Video DB Cursor.
     * @return Date of expire for the VU video.
     */
    public static long getExpireDate(Cursor cursor) {
        int idx = cursor.getColumnIndex("date_expiration");
        return cursor.getLong(idx);
    }

    /**
     * Gets date of VU video expire parsed as String.
     * @param cursor Video DB Cursor.
     * @return Date of expire String for the VU video.
     */
    public static String getExpiration(Context context, Cursor cursor) {
        int idx = cursor.getColumnIndex("date_expiration");
        // Reads the same column as getExpireDate, but returns it formatted by StringConverter
        // instead of as a raw long.
        return StringConverter.convertDateString(context, cursor.getLong(idx));
    }

    /**
     * Gets date of first play expire.
     * @param cursor Video DB Cursor.
     * @return Date of first play expire value.
     */
    public static long getFirstExpiration(Cursor cursor) {
        int idx = cursor.getColumnIndex("first_play_expiration");
        return cursor.getLong(idx);
    }

    /**
     * Gets file id.
     * @param cursor Download Table Cursor.
     * @return File id of the target file.
     */
    public static String getDownloadFileId(Cursor cursor) {
        int idx = cursor.getColumnIndex("file_id");
        return cursor.getString(idx);
    }

    /**
     * Gets Url of the target vu video.
     * @param cursor Download Table Cursor.
     * @return Content Url of the target vu video.
     */
    public static String getDownloadContentUrl(Cursor cursor) {
        int idx = cursor.getColumnIndex("content_url");
        return cursor.getString(idx);
    }

    /**
     * Gets size of the target vu video.
     * @param cursor Download Table Cursor.
     * @return Download file size of the target vu video, 0 if the column is missing.
     */
    public static long getDownloadSize(Cursor cursor) {
        // A missing column yields 0, which callers cannot tell apart from a stored size of 0.
        int idx = cursor.getColumnIndex("size");
        return idx < 0 ? 0 : cursor.getLong(idx);
    }

    /**
     * Gets ContentId of the target vu video.
     * @param cursor Absolute Table Cursor.
     * @return ContentId of the target vu video.
     */
    public static String getAbsContentId(Cursor cursor) {
        int idx = cursor.getColumnIndex("abs_id");
        return cursor.getString(idx);
    }

    /**
     * Gets Uri of the target local video file.
     * @param cursor Absolute Table Cursor.
     * @return Local Uri of the vu video.
     */
    public static String getAbsContentUri(Cursor cursor) {
        int idx = cursor.getColumnIndex("_data");
        return cursor.getString(idx);
    }

    /**
     * Gets product id of the vu video.
     * @param cursor VU content cursor.
     * @return Product id of the vu video.
     */
    public static String getProductId(Cursor cursor) {
        // Goes through CursorHelper by column name, so missing-column handling is left to
        // CursorHelper.
        return CursorHelper.getString(cursor, "product_id");
    }

    /**
     * Gets FirstPlayed flag for VU video.
     * @param cursor Absolute Table Cursor.
     * @return true if the first playing flag is 1.
     */
    public static boolean getAbsFirstPlaying(Cursor cursor) {
        int idx = cursor.getColumnIndex("first_playing");
        int flag = cursor.getInt(idx);
        // Only exactly 1 counts as true; 0, 2 or any other value gives false.
        return flag == 1;
    }

    /**
     * Gets clip duration for video.
     * @param cursor Video DB Cursor.
     * @return duration.
     */
    public static int getDuration(Cursor cursor) {
        int idx = cursor.getColumnIndex("duration");
        return cursor.getInt(idx);
    }

    /**
     * Gets local video id associated with current video.
     * @param cursor Video DB Cursor.
     * @return local id, or -1 if there is no local equivalent.
     */
    public static int getLocalVideoId(Cursor cursor) {
        int idx = cursor.getColumnIndex("local_video_id");
        // VUMetadataProvider.addPosterPath treats any value greater than -1 as meaning a local
        // copy exists.
        return cursor.getInt(idx);
    }

    /**
     * Gets the bookmark of the video.
     * @param cursor Video DB Cursor.
     * @return bookmark
     */
    public static int getBookmark(Cursor cursor) {
        int idx = cursor.getColumnIndex("bookmark");
        return cursor.getInt(idx);
    }

    /**
     * Gets the played timestamp of the video.
     * @param cursor Video DB Cursor.
     * @return played timestamp.
     */
    public static int getPlayedTimestamp(Cursor cursor) {
        int idx = cursor.getColumnIndex("played_timestamp");
        // Read as an int, so the stored timestamp must fit in 32 bits.
        return cursor.getInt(idx);
    }

    /**
     * Gets content class.
     * @param cursor VU content provider cursor.
     * @return content class
     */
    public static String getClass(Cursor cursor) {
        // This static overload takes a Cursor, so it does not hide Object.getClass().
        int idx = cursor.getColumnIndex("class");
        return cursor.getString(idx);
    }

    /**
     * Gets number of downloaded items.
     * @param cursor VU content provider cursor.
     * @return number of downloaded items.
     */
    public static int getNumOfDownloadItems(Cursor cursor) {
        // The count is stored as text and parsed. A null or non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(cursor.getString(cursor.getColumnIndex("num_of_dl_items")));
    }

    public static String getAction(Cursor cursor) {
        int idx = cursor.getColumnIndex("action");
        return cursor.getString(idx);
    }

    /**
     * Class extracting data from recommend table.
     */
    public static class Recommend {
        /**
         * Getters for recommend table rows; the same positioning and column rules as the outer
         * class apply.
         */
        private Recommend() {
        }

        public static long getYear(Cursor cursor) {
            int idx = cursor.getColumnIndex("year");
            return cursor.getLong(idx);
        }

        public static String getTitle(Cursor cursor) {
            int idx = cursor.getColumnIndex("title");
            return cursor.getString(idx);
        }

        public static String getClass(Cursor cursor) {
            int idx = cursor.getColumnIndex("class");
            return cursor.getString(idx);
        }

        public static String getClassId(Cursor cursor) {
            int idx = cursor.getColumnIndex("class_id");
            return cursor.getString(idx);
        }

        public static String getTvSeriesName(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_series");
            return cursor.getString(idx);
        }

        public static String getTvSeasonName(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_season");
            return cursor.getString(idx);
        }

        public static long getTvSeasonOrder(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_season_order");
            return cursor.getLong(idx);
        }

        public static long getTvEpisodeNumber(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_episode_number");
            return cursor.getLong(idx);
        }

        public static String getPreviewUri(Cursor cursor) {
            int idx = cursor.getColumnIndex("preview");
            return cursor.getString(idx);
        }

        public static String getThumbUri(Cursor cursor) {
            int idx = cursor.getColumnIndex("thumbnail");
            return cursor.getString(idx);
        }

        public static long getDuration(Cursor cursor) {
            int idx = cursor.getColumnIndex("duration");
            return cursor.getLong(idx);
        }

        public static String getAction(Cursor cursor) {
            int idx = cursor.getColumnIndex("action");
            return cursor.getString(idx);
        }

        public static byte[] getGenre(Cursor cursor) {
            int idx = cursor.getColumnIndex("genre");
            // The genre is returned as a raw blob, and a missing column gives null instead of
            // failing.
            return idx < 0 ? null : cursor.getBlob(idx);
        }
    }

    /**
     * Class extracting data from TV Series table.
     */
    public static class TvSeries {
        /**
         * Getters for TV series rows; the same positioning and column rules as the outer class
         * apply.
         */
        private TvSeries() {
        }

        public static String getTitle(Cursor cursor) {
            int idx = cursor.getColumnIndex("title");
            return cursor.getString(idx);
        }

        public static String getTvSeriesName(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_series");
            return cursor.getString(idx);
        }

        public static String getTvSeasonName(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_season");
            return cursor.getString(idx);
        }

        public static long getTvSeasonOrder(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_season_order");
            return cursor.getLong(idx);
        }

        public static long getTvEpisodeNumber(Cursor cursor) {
            int idx = cursor.getColumnIndex("tv_episode_number");
            return cursor.getLong(idx);
        }

        public static String getThumbUri(Cursor cursor) {
            int idx = cursor.getColumnIndex("thumbnail");
            return cursor.getString(idx);
        }

        public static long getNumOfContents(Cursor cursor) {
            int idx = cursor.getColumnIndex("num_of_contents");
            return cursor.getLong(idx);
        }
    }
}
