package com.sonyericsson.video.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Helper class for converting Uri, e.g., converting a non-fileuri into a
 * fileUri or convert a docs provider uri to a fileUri.
 */
public final class UriConverter {

    private static final String MEDIA_DOCUMENTS_PROVIDER = "com.android.providers.media.documents";

    /**
     * Converts non-file uri to file uri. If given Uri is file uri, return given
     * Uri.
     *
     * @param uri convert target
     * @return file uri or given uri
     */
    public static Uri convertToFileUri(final Uri uri) {
        Uri ret = null;
        if (uri == null) {
            throw new IllegalArgumentException("null uri is not allowed");
        }

        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && ("file".equals(scheme)
                || VideoTypeChecker.isOnlineContent(scheme) || "content".equals(scheme)
                || "abs".equals(scheme))) {
            ret = uri;
        } else {
            ret = Uri.fromFile(new File(uri.toString()));
        }
        return ret;
    }

    /**
     * Converts docs provider uri to file uri. Only media documents provider
     * uris are converted.
     *
     * @param resolver the content resolver
     * @param uri convert target
     * @return file uri or docs provider uri
     */
    public static Uri convertDocumentUriToFileUri(final ContentResolver resolver, final Uri uri) {
        Uri ret = uri;
        // uri must not be null. Only the media documents authority is converted; other uris come
        // back unchanged.
        if (MEDIA_DOCUMENTS_PROVIDER.equals(uri.getAuthority())) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // Media document ids have the form "type:rowId", e.g. "video:42"; the id must contain
            // a colon or split[1] throws.
            final String[] split = docId.split(":");
            final String[] selectionArgs = new String[] {
                split[1]
            };
            final String selection = "_id=?";
            // The row is always looked up in the external video table, whatever the type prefix.
            final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String path = getDataColumn(resolver, contentUri, selection, selectionArgs);
            // With no matching row, the document uri is returned as is.
            if (null != path) {
                ret = Uri.fromFile(new File(path));
            }
        }
        return ret;
    }

    /**
     * Get the value of the data column for this Uri.
     */
    private static String getDataColumn(final ContentResolver resolver, final Uri uri,
            final String selection,
            final String[] selectionArgs) {
        String ret = null;
        Cursor cursor = null;
        final String column = "_data";
        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                ret = cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
}
