package com.sonyericsson.video.player;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.util.JsonReader;

import com.sonyericsson.video.dlna.DtcpIpStoreMetadataGetter;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Parameters that can be provided to create a Playlist for a moving video streaming.
 */
public class OdekakeSequencePlaylistSeedParams extends SequencePlaylistSeedParams
                                               implements IDtcpIpPlayableParams {

    /**
     * Construction.
     *
     * @param uri the uri of the video.
     * @param projection The projection to apply to the query.
     * @param selection The selection to apply to the query.
     * @param selectionArgs The selection args to apply to the query.
     * @param sortOrder The sort order.
     * @param startPosition Start position in percentage of the video. Relative to the start of the
     *            playlist, not the video itself.
     * @param databaseId the database id.
     */
    public OdekakeSequencePlaylistSeedParams(final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder, final int startPosition, final int databaseId) {
        // The MIME type is fixed for every instance; the projection is not passed up but copied
        // below.
        super(uri, "application/x-dtcp1", null, null, selection, selectionArgs,
                sortOrder, startPosition, databaseId);
        // The copy keeps later changes to the caller's array out of the query.
        mProjection = projection != null
                ? Arrays.copyOf(projection, projection.length) : null;
    }

    /**
     * Construction. Used by Parceler.
     *
     * @param source The source where to read data from.
     */
    public OdekakeSequencePlaylistSeedParams(final Parcel source) {
        super(source);
    }

    /**
     * Construction. Used when restore data.
     *
     * @param reader Json reader.
     * @param additionalInfo additional info of this Object.
     * @param converter the video uri converter.
     * @throws IOException when io failed
     */
    public OdekakeSequencePlaylistSeedParams(final JsonReader reader, final String additionalInfo,
            final VideoUriConverter converter) throws IOException {
        super(reader, additionalInfo, converter);
    }

    @Override
    public int getType() {
        return PlaylistSeed.PLAYLIST_TYPE_ODEKAKE_SEQUENCE;
    }

    @Override
    public long getDuration() {
        // The duration is never known here; -1 is always returned.
        return -1L;
    }

    @Override
    public String getDtcpIpPlayerType() {
        // Always the local DTCP-IP player type, whatever the uri.
        return "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL";
    }

    @Override
    public boolean isScreenCaptureAllowed(final Context context) {
        // Screen capture is never allowed for this content, whatever the context.
        return false;
    }

    @Override
    public boolean isRemoteAccess() {
        // Playback is always treated as local, never as remote access.
        return false;
    }

    @Override
    int[] getChapterInfo(final Context context, final Cursor cursor) {
        // Chapter and channel data both come from DTCP-IP store metadata read from the given
        // cursor.
        DtcpIpStoreMetadataGetter metadataGetter =
                new DtcpIpStoreMetadataGetter(cursor, context);
        return metadataGetter.getChapterInfo();
    }

    @Override
    ChannelInfoMetadata getCurrentChannelInfo(final Context context, final Cursor cursor) {
        DtcpIpStoreMetadataGetter metadataGetter =
                new DtcpIpStoreMetadataGetter(cursor, context);
        // Channel info is looked up against this seed's own uri.
        return metadataGetter.getCurrentChannelInfo(getUri());
    }

}
