/*
 * Serves a single history table: only content URIs on the registered history path match, and every
 * other URI is logged and answered with null or 0. Writes store the row URI in relative form, turn
 * the thumbnail, icon, intent and extras byte arrays into JSON strings, and stamp version and
 * last-update values before handing the row to the database accessor. Query wraps its result so
 * that reads turn these values back. Insert, update and delete first collect the thumbnails of the
 * rows they will affect. After a successful write they notify observers and delete those cached
 * JPEG files.
 */
package com.sonyericsson.video.history.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.history.provider.json.JsonExtras;
import com.sonyericsson.video.history.provider.json.JsonIntent;
import com.sonyericsson.video.history.provider.json.JsonThumbnail;
import com.sonyericsson.video.history.provider.localdb.PlaybackHistoryDBAccessor;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A provider for the playback history.
 */
public class PlaybackHistoryProvider extends ContentProvider {

    /**
     * Used when query gets a null sort order, so rows come newest first by the last_update value
     * that addInternalParameters stamps on every write.
     */
    private static final String DEFAULT_SORT_ORDER = PlaybackHistoryColumns.LAST_UPDATE + " DESC";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int MATCH_HISTORY = 1;
    /**
     * Passed to the database accessor at creation; this class does not apply the limit itself.
     */
    private static final int DATA_LIMIT = 1000;

    private IDataAccess mPlaybackHistory;
    private VideoUriConverter mVideoUriConverter;

    /**
     * Written into the version column of each inserted or updated row, overriding any caller
     * value.
     */
    public static final int DATA_VERSION = 1;

    static {
        // The only registered path; insert, query, delete and update each compare the match result
        // against MATCH_HISTORY.
        sUriMatcher.addURI(PlaybackHistoryUris.AUTHORITY, PlaybackHistoryUris.PATH_HISTORY,
                MATCH_HISTORY);
    }

    @Override
    public boolean onCreate() {
        // Both objects stay null until onCreate runs, and every other operation uses them.
        mPlaybackHistory = new PlaybackHistoryDBAccessor(getContext(), DATA_LIMIT);
        mVideoUriConverter = new VideoUriConverter(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        if (sUriMatcher.match(uri) == MATCH_HISTORY) {
            // Runs first, so the thumbnail lookup below is given the relative form of the URI
            // rather than the caller's value.
            convertUri(values);
            // Thumbnails of existing rows with the same URI are read before the insert changes
            // them; they are deleted from disk only if the insert returns a row URI.
            List<ImageResource> lastThumbnailList = getThumbnailListForInsert(uri, values);
            replaceThumbnailFromByteArrayToJson(values);
            replaceIconFromByteArrayToJson(values);
            replaceIntentFromByteArrayToJson(values);
            replaceExtrasFromByteArrayToJson(values);
            addInternalParameters(values);
            ret = mPlaybackHistory.insert(uri, values);
            if (ret != null) {
                notifyChange();
                deleteThumbnailCache(lastThumbnailList);
            }
        } else {
            Logger.e("Unknown URI: " + uri);
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                    String sortOrder) {
        Cursor ret = null;
        if (sUriMatcher.match(uri) == MATCH_HISTORY) {
            // A null sortOrder falls back to newest first; any caller order, even an empty string,
            // is passed through unchanged.
            String sortedOrder = sortOrder != null ? sortOrder : DEFAULT_SORT_ORDER;
            String relativeSelection = null;
            String[] relativeSelectionArgs = null;
            // The selection and its arguments are converted by the URI converter before reaching
            // the accessor; insert's lookup, update and delete do the same.
            relativeSelection = mVideoUriConverter.convertRelativeSelection(selection);
            relativeSelectionArgs = mVideoUriConverter.convertRelativeSelectionArgs(selectionArgs);
            Cursor cursor = mPlaybackHistory.query(uri, projection, relativeSelection,
                    relativeSelectionArgs, sortedOrder);
            // The wrapper rejects a null cursor with IllegalArgumentException. On read, it turns
            // the uri column back to absolute form and the JSON columns back to byte arrays.
            ret = new PlaybackHistoryCursorWrapper(cursor, getContext());
        } else {
            Logger.e("Unknown URI: " + uri);
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        if (sUriMatcher.match(uri) == MATCH_HISTORY) {
            String relativeSelection;
            String[] relativeSelectionArgs;
            relativeSelection = mVideoUriConverter.convertRelativeSelection(selection);
            relativeSelectionArgs = mVideoUriConverter.convertRelativeSelectionArgs(selectionArgs);
            // Collected with the converted selection before deleting, since the rows are gone
            // afterwards; files are removed only when at least one row was deleted.
            List<ImageResource> thumbnailList = getThumbnailList(uri, relativeSelection,
                    relativeSelectionArgs);
            ret = mPlaybackHistory.delete(uri, relativeSelection, relativeSelectionArgs);
            if (ret > 0) {
                notifyChange();
                deleteThumbnailCache(thumbnailList);
            }
        } else {
            Logger.e("Unknown URI: " + uri);
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int ret = 0;
        if (sUriMatcher.match(uri) == MATCH_HISTORY) {
            String relativeSelection;
            String[] relativeSelectionArgs;
            relativeSelection = mVideoUriConverter.convertRelativeSelection(selection);
            relativeSelectionArgs = mVideoUriConverter.convertRelativeSelectionArgs(selectionArgs);
            convertUri(values);
            List<ImageResource> thumbnailList = null;
            // Old thumbnails are gathered only when the update sets a thumbnail; otherwise the
            // list stays null and deleteThumbnailCache returns at once.
            if (isThumbnailUpdated(values)) {
                thumbnailList = getThumbnailList(uri, relativeSelection, relativeSelectionArgs);
            }
            replaceThumbnailFromByteArrayToJson(values);
            replaceIconFromByteArrayToJson(values);
            replaceIntentFromByteArrayToJson(values);
            replaceExtrasFromByteArrayToJson(values);
            addInternalParameters(values);
            // The list holds the matching rows' thumbnails from before this update, so a
            // successful update removes those files.
            ret = mPlaybackHistory.update(uri, values, relativeSelection, relativeSelectionArgs);
            if (ret > 0) {
                notifyChange();
                deleteThumbnailCache(thumbnailList);
            }
        } else {
            Logger.e("Unknown URI: " + uri);
        }
        return ret;
    }

    private void addInternalParameters(ContentValues values) {
        // Overwrites any caller-supplied version and last_update; the timestamp is what the
        // default sort order uses.
        values.put(PlaybackHistoryColumns.VERSION, DATA_VERSION);
        values.put(PlaybackHistoryColumns.LAST_UPDATE, System.currentTimeMillis());
    }

    private void replaceThumbnailFromByteArrayToJson(ContentValues values) {
        if (values.containsKey(PlaybackHistoryColumns.THUMBNAIL)) {
            byte[] thumbnail = values.getAsByteArray(PlaybackHistoryColumns.THUMBNAIL);
            ImageResource image = ImageResource.createInstance(thumbnail);
            // Bytes that ImageResource cannot parse are left in the values unchanged instead of
            // becoming JSON.
            if (image != null) {
                JsonThumbnail jsonThumbnail = new JsonThumbnail(image);
                String thumbnailJson = jsonThumbnail.toJsonString(mVideoUriConverter);
                values.remove(PlaybackHistoryColumns.THUMBNAIL);
                values.put(PlaybackHistoryColumns.THUMBNAIL, thumbnailJson);
            }
        }
    }

    private void replaceIconFromByteArrayToJson(ContentValues values) {
        if (values.containsKey(PlaybackHistoryColumns.ICON)) {
            byte[] icon = values.getAsByteArray(PlaybackHistoryColumns.ICON);
            // Unlike the thumbnail case, the icon is replaced by JsonThumbnail's output even when
            // the bytes do not parse and image is null.
            ImageResource image = ImageResource.createInstance(icon);
            JsonThumbnail jsonThumbnail = new JsonThumbnail(image);
            String iconJson = jsonThumbnail.toJsonString(mVideoUriConverter);
            values.remove(PlaybackHistoryColumns.ICON);
            values.put(PlaybackHistoryColumns.ICON, iconJson);
        }
    }

    private void replaceIntentFromByteArrayToJson(ContentValues values) {
        if (values.containsKey(PlaybackHistoryColumns.INTENT)) {
            byte[] intentBytes = values.getAsByteArray(PlaybackHistoryColumns.INTENT);
            // The provider's own class loader is used to unparcel the stored intent; if the bytes
            // yield no holder, a null intent is passed to JsonIntent.
            ClassLoader classLoader = getClass().getClassLoader();
            IntentHolder intentHolder = IntentHolder.create(intentBytes, classLoader);
            Intent intent = null;
            if (intentHolder != null) {
                intent = intentHolder.getIntent();
            }
            JsonIntent jsonIntent = new JsonIntent(intent, getContext());
            String intentJson = jsonIntent.toJsonString(mVideoUriConverter);
            values.remove(PlaybackHistoryColumns.INTENT);
            values.put(PlaybackHistoryColumns.INTENT, intentJson);
        }
    }

    private void replaceExtrasFromByteArrayToJson(ContentValues values) {
        if (values.containsKey(PlaybackHistoryColumns.EXTRAS)) {
            byte[] extrasByte = values.getAsByteArray(PlaybackHistoryColumns.EXTRAS);
            // createInstance returns null for null bytes, and JsonExtras is then built from null.
            PlaybackHistoryInfoExtras extras = PlaybackHistoryInfoExtras.createInstance(extrasByte);
            JsonExtras jsonExtras = new JsonExtras(getContext(), extras);
            String extrasJson = jsonExtras.toJsonString();
            values.remove(PlaybackHistoryColumns.EXTRAS);
            values.put(PlaybackHistoryColumns.EXTRAS, extrasJson);
        }
    }

    private void notifyChange() {
        // One notification on the history URI covers every change, whatever rows or selection were
        // involved.
        getContext().getContentResolver().notifyChange(PlaybackHistoryUris.getHistoryUri(), null);
    }

    private boolean isThumbnailUpdated(ContentValues values) {
        return values.containsKey(PlaybackHistoryColumns.THUMBNAIL);
    }

    /**
     * Deletes only JPEG thumbnails whose file path lies inside the app's external files directory;
     * other entries and null entries are left alone. Nothing is deleted when that directory is
     * empty or unknown.
     */
    private void deleteThumbnailCache(List<ImageResource> thumbnailList) {
        if (thumbnailList == null || thumbnailList.isEmpty()) {
            return;
        }
        String thumbnailDir = Utils.getExternalFilesDir(getContext());
        if (!TextUtils.isEmpty(thumbnailDir)) {
            for (ImageResource thumbnail : thumbnailList) {
                if (thumbnail == null) {
                    continue;
                }
                String mimiType = thumbnail.getMimeType();
                if ("image/jpeg".equals(mimiType)) {
                    String thumbURI = thumbnail.getUri();
                    if (!TextUtils.isEmpty(thumbURI)) {
                        String path = Uri.parse(thumbURI).getPath();
                        if (!TextUtils.isEmpty(path) && isInDirectory(path, thumbnailDir)) {
                            File file = new File(path);
                            DeleteUtils.deleteFile(file);
                        }
                    }
                }
            }
        }
    }

    private static boolean isInDirectory(String path, String dir) {
        try {
            // Canonical forms resolve '..' segments and symbolic links, so a path such as
            // dir/../other/t.jpg is judged by where it really points.
            String canonicalDir = new File(dir).getCanonicalPath();
            String canonicalPath = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as /a/files2/t.jpg from matching
            // /a/files, and the directory path itself never matches.
            return canonicalPath.startsWith(canonicalDir + File.separator);
        } catch (IOException e) {
            // Paths that cannot be resolved count as outside the directory, so nothing is deleted.
            return false;
        }
    }

    private List<ImageResource> getThumbnailListForInsert(Uri uri, ContentValues values) {
        List<ImageResource> thumbnailList = null;
        String content = values.getAsString(PlaybackHistoryColumns.URI);
        // A missing or empty uri value leaves the list null, so insert then deletes no thumbnail
        // files.
        if (!TextUtils.isEmpty(content)) {
            String selection = PlaybackHistoryColumns.URI + " = ?";
            String[] selectionArgs = {
                content
            };
            thumbnailList = getThumbnailList(uri, selection, selectionArgs);
        }
        return thumbnailList;
    }

    private List<ImageResource> getThumbnailList(Uri uri, String selection,
                    String[] selectionArgs) {
        if (uri == null) {
            throw new IllegalArgumentException("arguments not allowed to be null.");
        }
        String[] projection = {
            PlaybackHistoryColumns.THUMBNAIL
        };
        Cursor cursor = null;
        List<ImageResource> ret = new ArrayList<ImageResource>();
        try {
            // Goes through this provider's own query, so the selection is converted and the
            // wrapper's getBlob turns the stored thumbnail JSON back into bytes for ImageResource.
            cursor = query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    byte[] thumbnail = CursorHelper.getBlob(cursor,
                            PlaybackHistoryColumns.THUMBNAIL);
                    // Rows whose thumbnail bytes don't parse are skipped, so the list can be
                    // shorter than the row count; an empty list makes deleteThumbnailCache return
                    // early.
                    ImageResource image = ImageResource.createInstance(thumbnail);
                    if (image != null) {
                        ret.add(image);
                    }
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    private void convertUri(ContentValues values) {
        if (values.containsKey(PlaybackHistoryColumns.URI)) {
            String content = values.getAsString(PlaybackHistoryColumns.URI);
            // A null or empty uri value is left as it is; otherwise it is replaced by its relative
            // form, which the cursor wrapper turns back into an absolute URI on read.
            if (!TextUtils.isEmpty(content)) {
                String relativeUri = mVideoUriConverter.getRelativeUri(content);
                values.remove(PlaybackHistoryColumns.URI);
                values.put(PlaybackHistoryColumns.URI, relativeUri);
            }
        }
    }
}
