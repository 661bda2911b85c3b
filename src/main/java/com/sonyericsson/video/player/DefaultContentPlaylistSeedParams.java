package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.JsonReader;

import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;

/**
 * Seed class for DefaultContentPlaylist.
 *
 * @see DefaultContentPlaylist
 */
public class DefaultContentPlaylistSeedParams extends PlaylistSeedParams {

    /**
     * Constructor.
     * @param videoUri content uri of video.
     * @param mimeType mime type of video.
     * @param title title of video.
     * @param data data of video.
     */
    public DefaultContentPlaylistSeedParams(Uri videoUri, String mimeType, String title,
            String data) {
        // Passes no chapter data and the fixed 0 and -1 base values. The mime type, title and data
        // are kept as given.
        super(videoUri, mimeType, title, data, 0, -1);
    }

    /**
     * Constructor used by parcel.
     *
     * @param source a parcel object containing the DefaultContentPlaylistSeed.
     */
    public DefaultContentPlaylistSeedParams(Parcel source) {
        super(source);
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new DefaultContentPlaylist(context, this);
    }

    /**
     * Constructor from json object.
     *
     * @param reader the reader for the json object.
     * @param videoUriConverter the converter
     * @throws IOException Thrown when the serialization is fail.
     */
    public DefaultContentPlaylistSeedParams(JsonReader reader,
            VideoUriConverter videoUriConverter) throws IOException {
        super(reader, videoUriConverter);
    }

    @Override
    public int getType() {
        // Type 0 marks this seed kind; isSameSeedParamsImpl relies on the same value.
        return PlaylistSeed.PLAYLIST_TYPE_DEFAULT_CONTENT;
    }

    @Override
    public boolean isOnlineContent() {
        Uri uri = getUri();
        // Checks the seed URI as given, not the URI resolved by the playlist's open().
        String strScheme = uri.getScheme();
        return VideoTypeChecker.isOnlineContent(strScheme);
    }

    @Override
    public boolean isAllowRotation() {
        Uri uri = getUri();
        String strScheme = uri.getScheme();
        // Rotation is allowed only for content whose scheme is not online.
        boolean isOffline = !VideoTypeChecker.isOnlineContent(strScheme);
        return isOffline;
    }

    @Override
    public boolean isScreenCaptureAllowed(Context context) {
        return Utils.isScreenCaptureAllowed(context, getUri(), getMimeType());
    }

    @Override
    public boolean canSequencePlay() {
        // Holds one content only, so there is nothing to play in sequence.
        return false;
    }

    @Override
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams seedParams) {
        // Any two type-0 seeds compare equal, whatever their URIs.
        return (seedParams.getType() == PlaylistSeed.PLAYLIST_TYPE_DEFAULT_CONTENT);
    }
}
