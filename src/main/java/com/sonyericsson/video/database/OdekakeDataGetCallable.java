/*
 * Builds VideoMetadata for a DTCP-IP recording by looking up its file path in the DtcpIpStore
 * provider. Unlike the internal getter, it always returns an object. Defaults are set first and
 * overwritten from the first matching row; then all of them are copied into the metadata. A
 * missing row therefore yields an entry with no title, a bookmark and duration of -1, and the
 * caller's uri as its content uri. The mime type is always "application/x-dtcp1".
 */
package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.dlna.DtcpIpStoreMetadataGetter;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.concurrent.Callable;

/**
 * Fetches the {@link VideoMetadata} from the local {@link DtcpIpStore} content provider.
 */
public class OdekakeDataGetCallable implements Callable<VideoMetadata> {

    /**
     * Matches the store's filepath column against the path of the caller's uri.
     */
    private static final String DTCP_IP_SELECTION = "filepath=?";

    /**
     * Columns read by DtcpIpStoreMetadataGetter from the current row.
     */
    private static final String[] DTCP_IP_PROJECTION = {
            "_id",
            "title",
            "itemId",
            "resume_point",
            "mimetype",
            "filepath",
            "channel",
            "duration",
            "record_date",
            "station_name",
            "genre",
            "arib_object_type",
    };

    private final Context mContext;

    private final ContentResolver mResolver;

    private final Uri mUri;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param uri It's content uri
     */
    public OdekakeDataGetCallable(Context context, Uri uri) {
        // Both are used at once, for the resolver and for the filepath selection.
        if (context == null || uri == null) {
            throw new IllegalArgumentException("context, uri, should not be null");
        }
        mContext = context;
        mResolver = context.getContentResolver();
        mUri = uri;
    }

    /**
     * Getting the data in non-UI thread.
     *
     * @see Callable#call()
     */
    @Override
    public VideoMetadata call() throws Exception {
        return getDataSync();
    }

    private VideoMetadata getDataSync() {
        VideoMetadata videoMetadata = new VideoMetadata();
        videoMetadata.setUri(mUri);
        videoMetadata.setType(VideoMetadata.Type.ODEKAKE);

        String title = null;
        // -1 marks an unknown bookmark or duration when no row matches.
        int bookmark = -1;
        // Defaults to the caller's uri; when a row is found it is replaced by the store row's uri,
        // which OdekakeDataSetCallable writes the resume point back to.
        Uri contentUri = mUri;
        ChannelInfoMetadata channelInfo = null;
        int[] chapterInfo = null;
        int duration = -1;
        String recordDate = null;
        String stationName = null;
        String genre = null;

        Cursor cursor = mResolver.query(DtcpIpStore.EXTERNAL_CONTENT_URI, DTCP_IP_PROJECTION,
                DTCP_IP_SELECTION, new String[] {mUri.getPath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The getter reads the current row, so every value must be taken before the
                    // cursor is closed in the finally block.
                    DtcpIpStoreMetadataGetter getter = new DtcpIpStoreMetadataGetter(cursor,
                            mContext);
                    title = getter.getTitle();
                    bookmark = getter.getBookmark();
                    int databaseId = getter.getDatabaseId();
                    // For store id 12 this gives DtcpIpStore.EXTERNAL_CONTENT_URI/12.
                    contentUri = ContentUris
                            .withAppendedId(DtcpIpStore.EXTERNAL_CONTENT_URI, databaseId);
                    // Channel info is derived from both the row and the caller's uri.
                    channelInfo = getter.getCurrentChannelInfo(mUri);
                    chapterInfo = getter.getChapterInfo();
                    duration = getter.getDuration();
                    recordDate = getter.getRawRecordedDate();
                    stationName = getter.getTVStation();
                    genre = getter.getGenre();
                }
            } catch (SQLiteException e) {
                // The locals are assigned in order, so values read before an SQLiteException are
                // kept and later ones stay at their defaults.
                Logger.w("Exception occurred while querying media store", e);
            } finally {
                cursor.close();
            }
        }
        videoMetadata.setTitle(title);
        videoMetadata.setContentUri(contentUri);
        videoMetadata.setBookmark(bookmark);
        // Set regardless of the row's mimetype column.
        videoMetadata.setMimeType("application/x-dtcp1");
        videoMetadata.setChannelInfo(channelInfo);
        videoMetadata.setChapterInfo(chapterInfo);
        videoMetadata.setDuration(duration);
        videoMetadata.setDtcpIpRecordDate(recordDate);
        videoMetadata.setDtcpIpStationName(stationName);
        videoMetadata.setDtcpIpGenre(genre);
        return videoMetadata;
    }
}
