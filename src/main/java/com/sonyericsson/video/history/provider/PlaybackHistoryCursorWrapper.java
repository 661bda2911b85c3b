package com.sonyericsson.video.history.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.history.provider.json.JsonExtras;
import com.sonyericsson.video.history.provider.json.JsonIntent;
import com.sonyericsson.video.history.provider.json.JsonThumbnail;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

/**
 * Wrapper on the cursor which converts relative uri to absolute uri in "uri" column
 * and return byte array of thumbnail/icon/intent/extras in case of getBlob is called.
 * (The cursor only hold JSON string of thumbnail/icon/intent and returned cursor is expected
 * to contain thumbnail info in byte array.)
 */
class PlaybackHistoryCursorWrapper extends CursorWrapper {

    private final Context mContext;
    private final VideoUriConverter mVideoUriConverter;

    /**
     * Creates an instance of {@link PlaybackHistoryCursorWrapper}.
     * @param cursor The target cursor. This cursor must not be null.
     * @param context The context.
     */
    public PlaybackHistoryCursorWrapper(Cursor cursor, Context context) {
        super(cursor);
        mContext = context;
        // super(cursor) has to be the first statement, so the null check can only follow it; a
        // null cursor is still rejected before any method uses it.
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        mVideoUriConverter = new VideoUriConverter(mContext);
    }

    @Override
    /**
     * Extracts thumbnail byte array on case column name is
     * PlaybackHistoryColumns.THUMBNAIL or PlaybackHistoryColumns.ICON.
     * Extracts intent byte array on case column name is PlaybackHistoryColumns.INTENT.
     * Otherwise, or if no thumbnail could be extracted, calls super class method.
     * @return Thumbnail byte array/intent byte array if column name is
     *         PlaybackHistoryColumns.THUMBNAIL or PlaybackHistoryColumns.ICON/
     *         "intent"/"extras"/
     *         otherwise, byte array indicated by the column index which has the column,
     *         or null if the value is missing or unparseable.
     */
    public byte[] getBlob(int columnIndex) {
        byte[] ret = null;
        Cursor wrappedCursor = getWrappedCursor();
        // The column name, not the index, decides which conversion applies, so decoding works for
        // any projection order the caller chose.
        String columnName = wrappedCursor.getColumnName(columnIndex);
        if (PlaybackHistoryColumns.THUMBNAIL.equals(columnName)) {
            String json = CursorHelper.getString(wrappedCursor, PlaybackHistoryColumns.THUMBNAIL);
            JsonThumbnail jsonThumbnail = new JsonThumbnail(json, mVideoUriConverter);
            ImageResource image = jsonThumbnail.toThumbnail();
            if (image != null) {
                ret = image.getByteArray();
            } else {
                // Only the thumbnail falls back to the raw column value when its JSON gives no
                // image; icon, intent and extras return null instead.
                ret = super.getBlob(columnIndex);
            }
        } else if (PlaybackHistoryColumns.ICON.equals(columnName)) {
            String json = CursorHelper.getString(wrappedCursor, PlaybackHistoryColumns.ICON);
            JsonThumbnail jsonThumbnail = new JsonThumbnail(json, mVideoUriConverter);
            ImageResource image = jsonThumbnail.toThumbnail();
            if (image != null) {
                ret = image.getByteArray();
            }
        } else if (PlaybackHistoryColumns.INTENT.equals(columnName)) {
            String json = CursorHelper.getString(wrappedCursor, PlaybackHistoryColumns.INTENT);
            JsonIntent jsonIntent = new JsonIntent(json, mContext, mVideoUriConverter);
            Intent intent = jsonIntent.toIntent();
            if (intent != null) {
                IntentHolder intentHolder = new IntentHolder(intent);
                ret = intentHolder.getByteArray();
            }
        } else if (PlaybackHistoryColumns.EXTRAS.equals(columnName)) {
            String json = CursorHelper.getString(wrappedCursor, PlaybackHistoryColumns.EXTRAS);
            JsonExtras jsonExtras = new JsonExtras(json, mContext);
            PlaybackHistoryInfoExtras extras = jsonExtras.toPlaybackHistoryInfoExtras();
            if (extras != null) {
                ret = extras.getByteArray();
            }
        } else {
            ret = super.getBlob(columnIndex);
        }
        return ret;
    }

    @Override
    public String getString(int column) {
        String ret = null;
        Cursor wrappedCursor = getWrappedCursor();
        String columnName = wrappedCursor.getColumnName(column);
        // The stored uri is relative and is turned back into an absolute uri on every read. A null
        // or empty stored value yields null rather than an empty string.
        if (PlaybackHistoryColumns.URI.equals(columnName)) {
            String relativeUri = CursorHelper.getString(wrappedCursor, columnName);
            if (!TextUtils.isEmpty(relativeUri)) {
                ret = mVideoUriConverter.getAbsoluteUri(relativeUri);
            }
        } else {
            ret = super.getString(column);
        }

        return ret;
    }
}
