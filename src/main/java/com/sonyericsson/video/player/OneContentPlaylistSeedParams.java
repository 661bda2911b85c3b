/*
 * Seed parameters of type 0 that build a OneContentPlaylist. Its flags come from the URI scheme:
 * content judged online reports itself online and disallows rotation. Sequence play is always
 * refused.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.sonyericsson.video.common.Utils;

/**
 * The parameters to generate One content playlist.
 */
public class OneContentPlaylistSeedParams extends PlaylistSeedParams {

    public OneContentPlaylistSeedParams(Uri uri, String mimeType, String title,
            String data) {
        super(uri, mimeType, title, data, 0, -1);
    }

    public OneContentPlaylistSeedParams(Parcel in) {
        super(in);
    }

    @Override
    public IPlaylist createPlaylist(Context context, boolean isPlayingOnDevice) {
        return new OneContentPlaylist(context, this);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isScreenCaptureAllowed(Context context) {
        return Utils.isScreenCaptureAllowed(context, getUri(), getMimeType());
    }

    @Override
    public boolean isOnlineContent() {
        return Utils.isOnlineContent(getUri().getScheme());
    }

    @Override
    public boolean isAllowRotation() {
        // The exact negation of isOnlineContent(), so any scheme judged online forbids rotation.
        return !Utils.isOnlineContent(getUri().getScheme());
    }

    @Override
    public boolean canSequencePlay() {
        return false;
    }

    @Override
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams params) {
        // Any params of type 0 count as the same seed, whatever their URI, title or data.
        return (params.getType() == 0);
    }
}
