/*
 * Queries a content URI for live-streaming channel rows and turns each row into a
 * DlnaLiveStreamingChannelInfo. getChannelInfoList runs the query with a fixed column projection,
 * walks the cursor from its first row, copies each column into one shared Builder and builds one
 * info object per row. Any exception is logged and swallowed, the cursor is closed in a finally
 * block, and the list built so far is returned.
 */
package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Check media to retrieve channel info.
 */
public class DlnaLiveStreamingChannelInfoRetriever {

    private final Context mContext;
    private final Uri mUri;

    /**
     * Lists exactly the thirteen columns the loop copies into the builder; a column read in the
     * loop but left out of this projection will not be in the returned cursor.
     */
    private static final String[] PROJECTION_DTCPIP_LIVE = new String[] {
        "_id",
        "thumbnail",
        "class",
        "mimetype",
        "title",
        "_data",
        "genre",
        "seek_type",
        "broadcast_station",
        "channel_number",
        "live_program",
        "dtcp1host",
        "dtcp1port"
    };

    /**
     * Create a new instance of the channel info retriever.
     *
     * @param context The current application context.
     * @param uri The URI to query the channels from.
     */
    public DlnaLiveStreamingChannelInfoRetriever(final Context context,
                                                final Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
        mUri = uri;
    }

    /**
     * Check media and get channel info from it.
     *
     * @return List of channel info objects. Note, it holds only the items read
     *          before an error, if any.
     */
    public List<DlnaLiveStreamingChannelInfo> getChannelInfoList() {
        // One builder is reused for every row; each iteration calls all thirteen setters before
        // build, so every field is overwritten per row and none carries over from the previous
        // one.
        DlnaLiveStreamingChannelInfo.Builder builder = new DlnaLiveStreamingChannelInfo.Builder();
        List<DlnaLiveStreamingChannelInfo> channelInfoList
                        = new ArrayList<DlnaLiveStreamingChannelInfo>();
        Cursor cursor = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(mUri,
                              PROJECTION_DTCPIP_LIVE,
                              /* selection */ null, /* selectionArgs */ null,
                              /* sortOrder */ null);

            // A null cursor or an empty result skips the loop and returns an empty list.
            if ((cursor != null) && cursor.moveToFirst()) {
                // Iterates getCount times and advances with moveToNext at the end of each pass, so
                // a cursor with 3 rows yields 3 info objects in cursor order.
                for (int i = 0; i < cursor.getCount(); i++) {

                    builder.setObjectId(CursorHelper.getString(cursor, "_id"));
                    builder.setThumbnail(CursorHelper.getString(cursor, "thumbnail"));
                    builder.setItemClass(CursorHelper.getString(cursor, "class"));
                    builder.setMime(CursorHelper.getString(cursor, "mimetype"));
                    builder.setTitle(CursorHelper.getString(cursor, "title"));
                    builder.setData(CursorHelper.getString(cursor, "_data"));
                    builder.setGenre(CursorHelper.getString(cursor, "genre"));
                    builder.setSeekType(CursorHelper.getInt(cursor, "seek_type", 0));
                    builder.setBroadcastStation(CursorHelper.getString(cursor, "broadcast_station"));
                    builder.setChannelNumber(CursorHelper.getString(cursor, "channel_number"));
                    builder.setLiveProgram(CursorHelper.getString(cursor, "live_program"));
                    builder.setHost(CursorHelper.getString(cursor, "dtcp1host"));
                    builder.setPort(CursorHelper.getString(cursor, "dtcp1port"));

                    DlnaLiveStreamingChannelInfo info = builder.build();
                    channelInfoList.add(info);
                    cursor.moveToNext();

                }

            }
        } catch (Exception e) {
            // Any failure, including one thrown by the query itself, ends the loop early; the rows
            // already added stay in the returned list.
            Logger.w("CheckError. " + e);
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return channelInfoList;
    }

}
