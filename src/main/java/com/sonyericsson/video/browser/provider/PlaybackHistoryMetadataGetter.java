/*
 * Exposes the current row of a playback history cursor through the shared metadata interface.
 * Values the history table stores, such as title, size, duration, bookmark, URI and MIME type, are
 * read live from the cursor, so results follow its position. Date taken, station name and record
 * date come from the serialized extras column through a getter that reuses parsed extras until the
 * position changes. Fields the history table does not hold return fixed values such as null,
 * false, 0 or -1.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;

/**
 * Class for retrieving media content metadata from the database, to be used in
 * other classes in this package as a parameter to the constructor.
 */
public class PlaybackHistoryMetadataGetter implements IMetadataGetter {

    private final Context mContext;
    private final Cursor mCursor;
    private final PlaybackHistoryInfoExtraGetter mExtraInfoGetter;

    /**
     * Creates an instance of this class.
     *
     * @param cursor A PlaybackHistoryCursor at a valid position.
     * @param context A valid context.
     * @throws IllegalArgumentException if cursor or context is null.
     */
    public PlaybackHistoryMetadataGetter(Cursor cursor, Context context) {
        if (cursor == null || context == null) {
            throw new IllegalArgumentException("Arguments not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
        // The extras getter shares this cursor, so its cache is keyed to the same row position
        // this class reads.
        mExtraInfoGetter = new PlaybackHistoryInfoExtraGetter(cursor);
    }

    @Override
    public int getVideoDbId() {
        // History rows carry no video database id, so -1 is always returned.
        return -1;
    }

    @Override
    public int getDatabaseId() {
        // The long id is narrowed to int; a missing id stays -1.
        return (int) CursorHelper.getLong(mCursor,
                "_id", -1);
    }

    @Override
    public Uri getDeleteUri() {
        // Deletion targets the history table itself, narrowed by getDeleteSelection.
        return PlaybackHistoryUris.getHistoryUri();
    }

    @Override
    public String getDeleteSelection() {
        int id = getDatabaseId();
        // For example, id 42 gives "_id=42"; a missing id gives null instead of a selection that
        // would match nothing.
        return id != -1 ? "_id=" + id : null;
    }

    @Override
    public String getTitle() {
        return CursorHelper.getString(mCursor, "title");
    }

    @Override
    public int getPlayedTimestamp() {
        return -1;
    }

    @Override
    public boolean isBookmarkNull() {
        return false;
    }

    @Override
    public long getFileSize() {
        // Size, duration and bookmark default to 0 when unreadable.
        return CursorHelper.getLong(mCursor, "file_size", 0);
    }

    @Override
    public int getDuration() {
        return CursorHelper.getInt(mCursor, "duration", 0);
    }

    @Override
    public int getBookmark() {
        return CursorHelper.getInt(mCursor, "bookmark", 0);
    }

    @Override
    public long getDateAdded() {
        PlaybackHistoryInfoExtras infoExtras = mExtraInfoGetter.getPlaybackHistoryInfoExtras();
        // Date taken is held in the extras blob, with -1 when no extras exist.
        return infoExtras != null ? infoExtras.getDateTaken() : -1;
    }

    @Override
    public boolean hasMetadata() {
        return false;
    }

    @Override
    public String getProductId() {
        return null;
    }

    @Override
    public long getExpireDateLong() {
        return 0;
    }

    @Override
    public String getGenre() {
        return null;
    }

    @Override
    public String getTVStation() {
        PlaybackHistoryInfoExtras infoExtras = mExtraInfoGetter.getPlaybackHistoryInfoExtras();
        return infoExtras != null ? infoExtras.getStationName() : null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getRecordedStartEndDate() {
        String ret = null;
        // Only DTCP-IP rows get a recorded date text; other rows return null.
        if (isDtcpIp()) {
            // Reads duration with a -1 default so a missing value can be told apart from a zero
            // duration.
            int duration = CursorHelper.getInt(mCursor,
                    "duration", -1);
            if (duration != -1) {
                String recordDate = null;
                PlaybackHistoryInfoExtras infoExtras = mExtraInfoGetter
                        .getPlaybackHistoryInfoExtras();
                if (infoExtras != null) {
                    // The record date may stay null when extras are absent and is passed to the
                    // formatter as is.
                    recordDate = infoExtras.getRecordDate();
                }
                ret = MetadataFormatter.createDateAndStartEndTimeWithoutYear(
                        mContext, recordDate, duration);
            }
        }
        return ret;
    }

    @Override
    public String getRawRecordedDate() {
        return null;
    }

    @Override
    public Uri getInfoUri() {
        return null;
    }

    @Override
    public Uri getContentUri() {
        return null;
    }

    @Override
    public Bundle getDownloadExtra() {
        return null;
    }

    @Override
    public Uri getFileUri() {
        Uri ret = null;
        String uriString = CursorHelper.getString(mCursor, "uri");
        // A null uri column gives a null Uri rather than parsing it.
        if (uriString != null) {
            ret = Uri.parse(uriString);
        }
        return ret;
    }

    @Override
    public String getMimeType() {
        return CursorHelper.getString(mCursor, "mime_type");
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean isDtcpIp() {
        String mimeType = CursorHelper.getString(mCursor,
                "mime_type");
        // DTCP-IP status is decided only from the row's MIME type.
        return VideoTypeChecker.isDtcpIpContent(mimeType);
    }

    @Override
    public boolean isLiveContent() {
        return false;
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    public String getItemId() {
        return null;
    }

    /**
     * Gives package classes the same cached extras object the getter uses.
     */
    PlaybackHistoryInfoExtras getPlaybackHistoryInfoExtras() {
        return mExtraInfoGetter.getPlaybackHistoryInfoExtras();
    }

}
