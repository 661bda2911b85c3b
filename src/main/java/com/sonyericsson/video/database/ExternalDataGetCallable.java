/*
 * Builds a VideoMetadata for external video content from the media store. call and getDataSync
 * choose a query by URI kind: a media provider URI is queried directly, a file URI is matched on
 * its data path in the extended external table, and any other URI only gets a title.
 * setVideoMetadata runs the query and fills in duration, size, dimensions, flags and a bookmark.
 * Bookmarks for VU content are resolved through BookmarkGetter and playback history.
 */
package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.ExtendedVideoHelper;
import com.sonyericsson.video.podcast.PodcastInfoRetriever;
import com.sonyericsson.video.vu.VUUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable getting VideoMetadata of external contents
 */
public class ExternalDataGetCallable implements Callable<VideoMetadata> {

    /**
     * Matches the row whose data column equals the file path; it is used only for file URIs.
     */
    private static final String SELECTION = MediaStore.Video.VideoColumns.DATA + "=?";

    private static final int NO_IX = -1;

    /**
     * These are the base columns for every query. setVideoMetadata appends extended columns for
     * camera clips to a copy, so this array itself is not modified.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.VideoColumns._ID,
            "bookmark",
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT
    };

    private final Context mContext;
    private final ContentResolver mResolver;
    private final Uri mUri;

    /**
     * Creates instance of ExternalDataGetCallable
     *
     * @param context {@link Context}
     * @param uri {@link Uri}
     */
    public ExternalDataGetCallable(final Context context, final Uri uri) {
        // Both arguments are required because the resolver is taken from the context at once and
        // the URI drives every branch of getDataSync.
        if (context == null || uri == null) {
            throw new IllegalArgumentException("context, uri, should not be null");
        }
        mContext = context;
        mResolver = context.getContentResolver();
        mUri = uri;
    }

    @Override
    public VideoMetadata call() {
        return getDataSync();
    }

    /**
     * Returns {@link VideoMetadata} synchronously
     *
     * @return {@link VideoMetadata}
     */
    public VideoMetadata getDataSync() {
        VideoMetadata videoMetadata = new VideoMetadata();
        // The URI must be set before setVideoMetadata runs, because isCameraContent reads it back
        // from the metadata to decide the projection.
        videoMetadata.setUri(mUri);
        videoMetadata.setType(VideoMetadata.Type.EXTERNAL);

        if (VideoTypeChecker.isValidMediaProviderUri(mUri)) {
            setVideoMetadata(mUri, null, null, videoMetadata);
        } else if (ContentResolver.SCHEME_FILE.equals(mUri.getScheme())) {
            String path = mUri.getPath();
            if (path.startsWith("/sdcard") || path.startsWith("/ext_card")) {
                path = "/mnt" + path;
            }
            setVideoMetadata(ExtendedVideoHelper.getExternalContentUri(),
                    SELECTION, new String[]{
                         path
                    }, videoMetadata);
        } else {
            String title = null;
            // Content URIs that are not media provider URIs get a null title; URIs with other
            // schemes use the full URI string as the title.
            if (!ContentResolver.SCHEME_CONTENT.equals(mUri.getScheme())) {
                title = mUri.toString();
            }
            videoMetadata.setTitle(title);
        }

        return videoMetadata;
    }

    private void setVideoMetadata(final Uri uri, final String where,
            final String[] whereArgs, final VideoMetadata videoMetadata) {

        // Make a copy of the default projection and add extended annotations,
        // if the content is a camera clip
        List<String> projectionList = new ArrayList<String>(Arrays.asList(PROJECTION));
        boolean isCameraContent = isCameraContent(videoMetadata);
        if (isCameraContent) {
            ExtendedVideoHelper.addExtendedVideoColumn(projectionList);
        }

        // Only the first row is used. If the cursor is null or empty, isExist stays false and id
        // stays NO_IX.
        Cursor cursor = mResolver.query(uri,
                projectionList.toArray(new String[projectionList.size()]),
                where, whereArgs, null);
        long id = NO_IX;
        boolean isExist = false;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final String mimeType = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
                    // The MIME type is read first because getBookmark needs it to tell VU content
                    // from ordinary files.
                    final int bookmark = getBookmark(cursor, mimeType);
                    videoMetadata.setBookmark(bookmark);
                    videoMetadata
                            .setDuration(cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                    videoMetadata.setTitle(cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)));
                    videoMetadata.setMimeType(mimeType);
                    videoMetadata.setWidth(CursorHelper.getInt(cursor,
                                    MediaStore.Video.VideoColumns.WIDTH, 0));
                    videoMetadata.setHeight(CursorHelper.getInt(cursor,
                                    MediaStore.Video.VideoColumns.HEIGHT, 0));
                    id = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                    videoMetadata.setFileSize(cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
                    videoMetadata.setDateLastAccessed(cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));
                    videoMetadata.setDateTaken(cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));

                    String filepath = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    // The camera, podcast and preload flags are set only when the row has a
                    // non-empty data path; otherwise they keep their prior values.
                    if (!TextUtils.isEmpty(filepath)) {
                        videoMetadata.setIsCameraContent(isCameraContent);
                        videoMetadata.setIsPodcastContent(
                                PodcastInfoRetriever.isPodcastContent(mContext, filepath));
                        videoMetadata.setIsPreloadContent(
                                PathUtils.isPreloadContent(mContext, filepath));
                    }
                    // The file type comes from the extended columns, which are in the projection
                    // only when isCameraContent was true.
                    if (isCameraContent) {
                        int fileType = ExtendedVideoHelper.getFileType(cursor);
                        videoMetadata.setCameraFileType(fileType);
                    }
                    isExist = true;
                }
            } catch (SQLiteException e) {
                Logger.w("Exception occurred while querying media store", e);
            } finally {
                cursor.close();
            }
        }
        // When no row was read, the fallback title is the URI string, or an empty string for
        // content URIs.
        if (!isExist) {
            String title = "";
            if (!ContentResolver.SCHEME_CONTENT.equals(mUri.getScheme())) {
                title = mUri.toString();
            }
            videoMetadata.setTitle(title);
        }

        // With a row id, for example 42, the content URI becomes the external video media URI with
        // /42 appended and is also stored as the media store URI. Without an id, only the content
        // URI is set, to Uri.parse of an empty string.
        final boolean isValidId = id > NO_IX;
        Uri contentUri = Uri.parse("");
        if (isValidId) {
            contentUri = ContentUris
                    .withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            videoMetadata.setMediaStoreUri(contentUri);
        }

        videoMetadata.setContentUri(contentUri);
    }

    private boolean isCameraContent(VideoMetadata meta) {
        boolean isCameraContent = false;
        // Camera detection uses the storage folder of the original URI path, not anything in the
        // media store row.
        Uri fileUri = meta.getUri();
        if (fileUri != null) {
            isCameraContent = PathUtils.isStoredCameraFolder(
                    mContext, fileUri.getPath());
        }
        return isCameraContent;
    }

    private int getBookmark(final Cursor cursor, final String mimeType) {
        int bookmark;
        // It may be a VU content and have no bookmark yet.
        final boolean isVUContent = VUUtils.isVUContent(mUri, mimeType);
        // Ordinary content takes the stored bookmark as is. VU content goes through
        // BookmarkGetter, which may fall back to playback history when the stored value is 0 or
        // less, and which clears those history entries.
        if (!isVUContent) {
            bookmark = cursor.getInt(cursor
                    .getColumnIndexOrThrow("bookmark"));
        } else {
            final String filepath = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
            bookmark = BookmarkGetter.getVUContentBookmark(mContext, cursor,
                    "bookmark", filepath);
        }
        return bookmark;
    }
}
