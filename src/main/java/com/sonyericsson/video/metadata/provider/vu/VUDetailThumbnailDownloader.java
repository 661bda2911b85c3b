/*
 * Gets a product's detail thumbnail as a local file in two steps. queryThumbnailUri reads the
 * thumbnail uri from the detail provider by product id, and download saves that image through
 * DownloadUtils and returns its absolute path. Both return null when there is nothing to fetch or
 * the work fails.
 */
package com.sonyericsson.video.metadata.provider.vu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.download.DownloadUtils;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.io.File;
import java.io.IOException;

/* package */final class VUDetailThumbnailDownloader {

    private VUDetailThumbnailDownloader() {
    }

    /**
     * Download image from thumbnail uri and save it.
     * @param context The Context
     * @param thumbUri thumbnail uri
     * @param productId product id
     * @return absolute path
     */
    static String download(Context context, String thumbUri, String productId) {
        String absPath = null;
        // A null or empty uri skips the download, so the result is null.
        if (!TextUtils.isEmpty(thumbUri)) {
            File file = null;
            try {
                file = DownloadUtils.downloadImage(context, thumbUri, productId);
                if (file != null) {
                    absPath = file.getAbsolutePath();
                }
            } catch (IOException e) {
                // An IOException leaves file null, so the check below returns null.
                Logger.e("download fail");
            }
            // A missing file or empty path becomes null, so callers only need to test for null.
            if (file == null || TextUtils.isEmpty(absPath)) {
                absPath = null;
            }
        }
        return absPath;
    }

    /**
     * Query detail database for thumbnail uri
     * @param context The Context
     * @param productId product id
     * @return thumbnail uri
     */
    static String queryThumbnailUri(Context context, String productId) {
        String thumbUri = null;
        String authority = VUStoreProviderHelper.getProviderAuthority(context);
        // The detail uri is built from the store provider's authority plus the product id.
        Uri contentUri = VideoContentPlugin.Items.Detail.getUri(authority, productId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri,
                    new String[] {
                            "_id", "thumbnail"
                    }, null, null, null);
            // Only the first matching row is read; an empty result leaves the uri null.
            if (cursor != null && cursor.moveToFirst()) {
                thumbUri = CursorHelper.getString(cursor, "thumbnail");
            }
        } catch (Exception e) {
            // Any failure is logged and gives null instead of being thrown to the caller.
            Logger.e(e.toString());
        } finally {
            // The cursor is closed in finally, so it is released even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbUri;
    }
}
