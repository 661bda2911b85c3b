package com.sonyericsson.video.history;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;

/**
 * This class is supposed to take charge of retrieving data from playback history.<br />
 */
public class PlaybackHistoryRetriever {

    /**
     * Exact match on the uri string. IGNORE_CASE_SELECTION uses LIKE instead, where any % or _ in
     * the uri act as wildcards.
     */
    private static final String DEFAULT_SELECTION = "uri = ?";

    /**
     * Returned when no record matches or the column holds no value.
     */
    private static final int BOOKMARK_DEFAULT = 0;

    /**
     * Selection for match records ignoring case.
     */
    public static final String IGNORE_CASE_SELECTION =
            "uri LIKE ?";

    private final ContentResolver mResolver;

    /**
     * Constructor.<br />
     *
     * @param resolver ContentResolver that PlaybackHistory should use.
     * @throws IllegalArgumentException if resolver is null.
     */
    public PlaybackHistoryRetriever(final ContentResolver resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException("arguments not allowed to be null.");
        }
        mResolver = resolver;
    }

    /**
     * Get a bookmark of specified uri.
     *
     * @param uri Uri to find bookmark.
     * @return bookmark.
     */
    public int getBookmark(final Uri uri) {
        return getBookmark(uri, DEFAULT_SELECTION);
    }

    /**
     * Get a bookmark of specified uri.
     *
     * @param uri Uri to find bookmark.
     * @param selection The selection.
     * @return bookmark.
     */
    public int getBookmark(final Uri uri, final String selection) {
        // The selection must hold exactly one "?", because the uri string is always passed as the
        // only argument.
        if ((uri == null) || TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("arguments not allowed to be null.");
        }
        final String[] projection = { "bookmark" };
        Cursor cursor = null;
        int bookmark = BOOKMARK_DEFAULT;
        try {
            cursor = queryWithUriSelection(uri, projection, selection);
            // Only the first row is read if several match, which can happen with the LIKE
            // selection.
            if (cursor != null && cursor.moveToFirst()) {
                bookmark = CursorHelper.getInt(
                        cursor, "bookmark", BOOKMARK_DEFAULT);
            }
        } finally {
            // The cursor is closed even if reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookmark;
    }

    /**
     * Get a file size of specified uri.
     *
     * @param uri Uri to find file size.
     * @param selection The selection.
     * @return file size.
     */
    public long getFileSize(final Uri uri, final String selection) {
        if ((uri == null) || TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("arguments not allowed to be null.");
        }
        final String[] projection = { "file_size" };
        Cursor cursor = null;
        // -1 means no record or no stored file size.
        long fileSize = -1;
        try {
            cursor = queryWithUriSelection(uri, projection, selection);
            if (cursor != null && cursor.moveToFirst()) {
                fileSize = CursorHelper.getLong(
                        cursor, "file_size", -1L);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileSize;
    }

    private Cursor queryWithUriSelection(final Uri uri, final String[] projection,
            final String selection) {
        // The uri is bound as an argument, so it is never spliced into the SQL text.
        final String[] selectionArgs = { uri.toString() };
        return mResolver.query(PlaybackHistoryUris.getHistoryUri(), projection, selection,
                selectionArgs, null);
    }
}
