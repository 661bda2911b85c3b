/*
 * Adapts the current row of a DLNA item cursor to the IMetadataGetter interface, reading columns
 * by name through CursorHelper and DlnaItemCursorHelper each time a getter is called. Many
 * interface members return fixed values (-1, 0, null or false) because no cursor column is read
 * for them. isContainer gates the item-only values, so duration, file URI, MIME type and date
 * added fall back to 0 or null for containers. isDtcpIp combines the item MIME type with the
 * download MIME type, and it decides whether recorded-date text, a download tracking label and the
 * longer debug dump are produced. No method here moves or closes the cursor, so values come from
 * whichever row it is on when called.
 */
package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.MetadataFormatter;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoTypeChecker;

/**
 * Helper that gets metadata from cursor.
 */
public class DlnaItemMetadataGetter implements IMetadataGetter {

    /**
     * Held by reference and read on every call rather than snapshotted, so the caller must keep it
     * open and on the wanted row for as long as this object is used; this class never closes it.
     */
    private final Cursor mCursor;

    /**
     * Used only for string resources: the download tracking label and the recorded-date
     * formatting.
     */
    private final Context mContext;

    /**
     * Creates a new instance of this metadata helper.
     *
     * @param context The context.
     * @param cursor The retrieved cursor for media item.
     */
    public DlnaItemMetadataGetter(final Context context,
                                  final Cursor cursor) {
        // Both are rejected here so that every later getter can dereference them without its own
        // null checks.
        if (cursor == null || context == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public int getVideoDbId() {
        // Fixed sentinel; no database id is read from the cursor for these items.
        return -1;
    }

    @Override
    public int getDatabaseId() {
        return -1;
    }

    @Override
    public Uri getDeleteUri() {
        return null;
    }

    @Override
    public String getDeleteSelection() {
        return null;
    }

    @Override
    public String getTitle() {
        return CursorHelper.getString(mCursor, "title");
    }

    @Override
    public int getPlayedTimestamp() {
        return 0;
    }

    @Override
    public boolean isBookmarkNull() {
        return false;
    }

    @Override
    public long getFileSize() {
        // -1 is the default handed to CursorHelper for when no size value is read, so callers must
        // treat a negative size as unknown.
        return CursorHelper.getLong(mCursor, "size", -1);
    }

    @Override
    public int getDuration() {
        // Containers report 0; only items ask DlnaItemCursorHelper, which keeps duration-based
        // formatting away from container rows.
        return isContainer() ? 0 : DlnaItemCursorHelper.getDuration(mCursor);
    }

    @Override
    public int getBookmark() {
        return 0;
    }

    @Override
    public Uri getFileUri() {
        Uri uri = null;
        // A container never gets a file URI, whatever its _data column holds.
        if (!isContainer()) {
            String path = CursorHelper.getString(mCursor, "_data");
            // An empty or null path yields a null URI instead of a Uri parsed from an empty
            // string.
            if (!TextUtils.isEmpty(path)) {
                uri = Uri.parse(path);
            }
        }
        return uri;
    }

    @Override
    public String getMimeType() {
        return isContainer() ? null : DlnaItemCursorHelper.getMimeType(mCursor);
    }

    @Override
    public long getDateAdded() {
        return isContainer() ? 0 : DlnaItemCursorHelper.getDateAdded(mCursor);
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
        return CursorHelper.getString(mCursor, "genre");
    }

    @Override
    public String getTVStation() {
        return CursorHelper.getString(mCursor, "broadcast_station");
    }

    @Override
    public String getChannel() {
        return CursorHelper.getString(mCursor, "channel_number");
    }

    @Override
    public String getRecordedStartEndDate() {
        String recorded = null;
        // Recorded start/end text is built only for non-container DTCP-IP content; every other
        // case returns null. The duration passed comes from getDuration, which is non-zero only
        // for items, matching this branch.
        if (!isContainer() && isDtcpIp()) {
            String rawRecorded = getRawRecordedDate();
            recorded = MetadataFormatter.createDateAndStartEndTimeWithoutYear(mContext,
                                                                              rawRecorded,
                                                                              getDuration());
        }
        return recorded;
    }

    @Override
    public String getRawRecordedDate() {
        return CursorHelper.getString(mCursor, "recorded_time");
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
        // Always returns a non-null Bundle, empty for non-DTCP-IP content, so callers can read it
        // without a null check.
        Bundle extra = new Bundle();
        if (isDtcpIp()) {
            extra.putString("bundle_key_track_event_label",
                            mContext.getString(R.string.label_cds));
        }
        return extra;
    }

    @Override
    public boolean isContainer() {
        return DlnaItemCursorHelper.isContainer(mCursor);
    }

    @Override
    public boolean isLiveContent() {
        return DlnaItemCursorHelper.isLiveContent(mCursor);
    }

    /**
     * Returns whether the content represented by this metadata is
     * currently recording or not.
     *
     * @return True if the current content is currently recording.
     *          False if not.
     */
    public boolean isRecording() {
        return DlnaItemCursorHelper.isRecordingContent(mCursor);
    }

    @Override
    public boolean isDownloadable() {
        return DlnaItemCursorHelper.isDownloadable(mCursor);
    }

    @Override
    public boolean isDtcpIp() {
        // Checks if the mime is DTCP-IP.
        String mime = getMimeType();
        String dlMime = CursorHelper.getString(mCursor,
                                               "download_mimetype");
        // getMimeType is null for containers, so for a container only the download MIME type can
        // make this true; for an item either MIME type is enough.
        return VideoTypeChecker.isDtcpIpContent(mime) || VideoTypeChecker.isDtcpIpContent(dlMime);
    }

    /**
     * Returns the initial DLNA item id.
     *
     * @return The initial DLNA item id.
     */
    @Override
    public String getItemId() {
        return CursorHelper.getString(mCursor,
                                      "_id");
    }

    /**
     * Returns the download info.
     *
     * @return The download info.
     */
    public String getDownloadPath() {
        return CursorHelper.getString(mCursor,
                                      "download_data");
    }

    /**
     * Returns the host.
     *
     * @return The host.
     */
    public String getHost() {
        return CursorHelper.getString(mCursor,
                                      "dtcp1host");
    }

    /**
     * Returns the port.
     *
     * @return The port.
     */
    public String getPort() {
        return CursorHelper.getString(mCursor,
                                      "dtcp1port");
    }

    /**
     * Returns the player type.
     *
     * @return The player type.
     */
    public String getPlayerType() {
        return DlnaItemCursorHelper.getPlayerType(mCursor);
    }

    /**
     * Returns the chapter info URL.
     *
     * @return The chapter info URL.
     */
    public String getChapterInfoUrl() {
        return CursorHelper.getString(mCursor, "chapter_info_url");
    }

    /**
     * Returns the seek type.
     *
     * @return The seek type.
     */
    public String getSeekType() {
        // A missing seek type is read as 0, which the private overload maps to "NONE".
        int seekType = CursorHelper.getInt(mCursor,
                                           "seek_type",
                                           0);
        return getSeekType(seekType);
    }

    private String getSeekType(final int seekType) {
        String type;
        // 1 maps to "BYTE", both 2 and 3 map to "TIME", and every other value, including 0 and
        // negatives, maps to "NONE"; for example a stored 3 gives "TIME".
        switch (seekType) {
            case 1:
                type = "BYTE";
                break;
            case 2:
            case 3:
                type = "TIME";
                break;
            default:
                type = "NONE";
                break;
        }
        return type;
    }

    /**
     * Dumps all cursor info.
     */
    public void dumpCursorInfo() {

        Logger.d("DLNA cursor info begin ----------------------------------------------------");
        // DTCP-IP content logs the full column set, including recording, host, port, chapter and
        // download fields; other content logs only the basic columns shared by both branches.
        if (isDtcpIp()) {
            Logger.d("_ID: " + CursorHelper.getString(mCursor, "_id"));
            Logger.d("DURATION: "
                    + CursorHelper.getInt(mCursor, "duration", -1));
            Logger.d("THUMBNAIL: " + CursorHelper.getString(mCursor, "thumbnail"));

            Logger.d("CLASS: " + CursorHelper.getString(mCursor, "class"));
            Logger.d("MIME: " + CursorHelper.getString(mCursor, "mimetype"));
            Logger.d("TITLE: " + CursorHelper.getString(mCursor, "title"));
            Logger.d("DATA: " + CursorHelper.getString(mCursor, "_data"));
            Logger.d("RECORDED_TIME: "
                    + CursorHelper.getString(mCursor, "recorded_time"));
            Logger.d("BROADCAST_STATION: "
                    + CursorHelper.getString(mCursor, "broadcast_station"));
            Logger.d("CHANNEL_NUMBER: "
                    + CursorHelper.getString(mCursor, "channel_number"));
            Logger.d("LIVE_PROGRAM: "
                    + CursorHelper.getInt(mCursor, "live_program", -1));
            Logger.d("SCHEDULED_START_TIME: "
                    + CursorHelper.getString(mCursor, "scheduled_start_time"));
            Logger.d("SCHEDULED_END_TIME: "
                    + CursorHelper.getString(mCursor, "scheduled_end_time"));
            Logger.d("IS_RECORDING: "
                    + CursorHelper.getInt(mCursor, "is_recording", 0));
            Logger.d("HOST: " + CursorHelper.getString(mCursor, "dtcp1host"));
            Logger.d("PORT: " + CursorHelper.getString(mCursor, "dtcp1port"));
            Logger.d("SEEK_TYPE: "
                    + CursorHelper.getInt(mCursor, "seek_type", 0));
            Logger.d("GENRE: " + CursorHelper.getString(mCursor, "genre"));
            Logger.d("DOWNLOADABLE_COUNT: "
                    + CursorHelper.getInt(mCursor, "downloadable_count", 0));
            Logger.d("DOWNLOAD_DATA: "
                    + CursorHelper.getString(mCursor, "download_data"));
            Logger.d("CHAPTER_INFO_URL: "
                    + CursorHelper.getString(mCursor, "chapter_info_url"));
            Logger.d("DOWNLOAD_MIME: "
                    + CursorHelper.getString(mCursor, "download_mimetype"));
            Logger.d("SIZE: " + CursorHelper.getLong(mCursor, "size", -1));
            Logger.d("IS_DOWNLOADABLE: "
                    + CursorHelper.getInt(mCursor, "is_downloadable", 0));
        } else {
            Logger.d("_ID: " + CursorHelper.getString(mCursor, "_id"));
            Logger.d("DURATION: " + CursorHelper.getInt(mCursor, "duration", -1));
            Logger.d("THUMBNAIL: " + CursorHelper.getString(mCursor, "thumbnail"));
            Logger.d("CLASS: " + CursorHelper.getString(mCursor, "class"));
            Logger.d("MIME: " + CursorHelper.getString(mCursor, "mimetype"));
            Logger.d("TITLE: " + CursorHelper.getString(mCursor, "title"));
            Logger.d("DATA: " + CursorHelper.getString(mCursor, "_data"));
            Logger.d("DOWNLOAD_MIME: "
                    + CursorHelper.getString(mCursor, "download_mimetype"));
            Logger.d("SIZE: " + CursorHelper.getLong(mCursor, "size", -1));
            Logger.d("IS_DOWNLOADABLE: "
                    + CursorHelper.getInt(mCursor, "is_downloadable", 0));
        }
        Logger.d("DLNA cursor info end ----------------------------------------------------");
    }
}
