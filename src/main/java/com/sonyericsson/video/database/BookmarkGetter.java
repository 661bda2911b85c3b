/*
 * Computes a resume position for VU content. It reads an integer bookmark column from the cursor,
 * defaulting to 0. When a file path is given and VUUtils.switchToMNVTempFile returns a non-empty
 * URI string, a bookmark of 0 or less is replaced by the one playback history holds for that URI,
 * and the matching history rows are then deleted.
 */
package com.sonyericsson.video.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.history.PlaybackHistoryRetriever;
import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Gets bookmarks of VU contents.
 */
class BookmarkGetter {

    private static final int DEFAULT_BOOKMARK = 0;

    private BookmarkGetter() {
    }

    static int getVUContentBookmark(final Context context, final Cursor cursor,
            final String bookmarkColumnName, final String filepath) {
        int bookmark = CursorHelper.getInt(cursor, bookmarkColumnName, DEFAULT_BOOKMARK);
        if (!TextUtils.isEmpty(filepath)) {
            String videoTempUriStr = null;
            try {
                // An IllegalArgumentException leaves the string null, which skips both the history
                // lookup and the deletion and returns the cursor value.
                videoTempUriStr = VUUtils.switchToMNVTempFile("file://" + filepath);
            } catch (IllegalArgumentException e) {
                // no operation
            }
            if (!TextUtils.isEmpty(videoTempUriStr)) {
                if (bookmark <= 0) {
                    // Fall back to the bookmark stored in the playback history
                    final PlaybackHistoryRetriever retriever = new PlaybackHistoryRetriever(
                            context.getContentResolver());
                    bookmark = retriever.getBookmark(Uri.parse(videoTempUriStr),
                            "uri LIKE ?");
                }
                final PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(context);
                // The deletion comes after the read above, so the history bookmark is taken before
                // its row is removed.
                updater.delete("uri LIKE ?",
                        new String[]{
                            videoTempUriStr
                        });
            }
        }
        return bookmark;
    }
}
