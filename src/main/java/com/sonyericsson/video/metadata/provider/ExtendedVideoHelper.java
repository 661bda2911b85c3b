package com.sonyericsson.video.metadata.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import com.sonyericsson.provider.SemcMediaStore;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.PlatformApi;

import java.util.List;

/**
 * Helper class for using the ExtendedVideo feature of the platform, falling back to the
 * MediaStore when it is not available.
 */
public class ExtendedVideoHelper {

    /**
     * Used when extended video is not available. SEMC_MEDIA_STORE_PROJECTION repeats these columns
     * and adds FILE_TYPE.
     */
    static final String[] MEDIA_STORE_PROJECTION = {
        VideoColumns._ID,
        VideoColumns.DATA,
        VideoColumns.TITLE,
        VideoColumns.MIME_TYPE,
        VideoColumns.DURATION,
        VideoColumns.BOOKMARK,
        VideoColumns.DATE_TAKEN,
        VideoColumns.WIDTH,
        VideoColumns.HEIGHT,
    };

    /**
     * The file type column provided by the extended video content.
     */
    private static final String FILE_TYPE = "somctype";

    static final String[] SEMC_MEDIA_STORE_PROJECTION = {
        VideoColumns._ID,
        VideoColumns.DATA,
        VideoColumns.TITLE,
        VideoColumns.MIME_TYPE,
        VideoColumns.DURATION,
        VideoColumns.BOOKMARK,
        VideoColumns.DATE_TAKEN,
        VideoColumns.WIDTH,
        VideoColumns.HEIGHT,
        FILE_TYPE
    };

    private ExtendedVideoHelper() {
    }

    /**
     * Get the extended Uri if it is available
     * @return the extended{@link Uri} or if the feature is not available, default
     * {@link MediaStore.Video.Media#EXTERNAL_CONTENT_URI}
     */
    public static Uri getExternalContentUri() {
        Uri uri;
        if (PlatformApi.EXTENDED_VIDEO.isAvailable()) {
            uri = SemcMediaStore.ExtendedVideo.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }

    /**
     * Add the file type column if the specific platform is available
     * @param projection the application query projection
     */
    public static void addExtendedVideoColumn(List<String> projection) {
        // The contains check stops FILE_TYPE being added twice when the same list is passed again.
        // The list must be modifiable.
        if (PlatformApi.EXTENDED_VIDEO.isAvailable() && !projection.contains(FILE_TYPE)) {
            projection.add(FILE_TYPE);
        }
    }

    /**
     * Get the file type
     * @param cursor the {@link Cursor} that contains the column
     * @return the value of the file type
     * @see com.sonyericsson.provider.SemcMediaStore
     */
    public static int getFileType(Cursor cursor) {
        // 0 is passed as the default for cursors that lack FILE_TYPE, such as those queried with
        // MEDIA_STORE_PROJECTION.
        return CursorHelper.getInt(cursor, FILE_TYPE, 0);
    }

    /**
     * Follows the same availability check as getExternalContentUri, so FILE_TYPE is only requested
     * where the extended content provides it.
     */
    static String[] getMediaStoreProjection() {
        String[] ret;
        if (PlatformApi.EXTENDED_VIDEO.isAvailable()) {
            ret = SEMC_MEDIA_STORE_PROJECTION;
        } else {
            ret = MEDIA_STORE_PROJECTION;
        }
        return ret;
    }
}
