/*
 * A playlist holding exactly one item, built from seed parameters. The constructor converts the
 * seed URI to a file URI, and open() may replace it with a file URI built from a media store path.
 * Most accessors throw IllegalStateException until open() has run, while count, duration, title,
 * MIME type and data answer at any time. Navigation never moves: the position stays 0, next() and
 * prev() return false, and chapter and channel queries return null.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.UriConverter;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.util.List;

/**
 * Playlist for one content.
 */
public class OneContentPlaylist implements IPlaylist {

    private final Context mContext;

    /**
     * Set by open() and cleared by close(); the guarded accessors check it.
     */
    private boolean mOpened;

    /**
     * Not final because open() may swap it for a file URI resolved from the media store.
     */
    private Uri mUri;

    private final String mTitle;

    private final String mMimeType;

    private final String mData;

    public OneContentPlaylist(Context context, OneContentPlaylistSeedParams param) {
        if (context == null || param == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mContext = context;
        mUri = UriConverter.convertToFileUri(param.getUri());
        mTitle = param.getTitle();
        mMimeType = param.getMimeType();
        mData = param.getData();
    }

    @Override
    public boolean open() {
        // A second open() without close() throws. After close() the playlist can be opened again,
        // and mUri keeps any conversion made by the earlier open().
        if (mOpened) {
            throw new IllegalStateException("Already opened");
        }
        // Only media-provider URIs are looked up. If the lookup returns null, the current URI is
        // kept, and open() still returns true.
        if (Utils.isValidMediaProviderUri(mUri)) {
            String filepath = MetadataUtils.getPathFromMediaStore(mContext, mUri);
            if (filepath != null) {
                mUri = Uri.fromFile(new File(filepath));
            }
        }
        mOpened = true;
        return true;
    }

    @Override
    public void close() {
        mOpened = false;
    }

    @Override
    public boolean isOpened() {
        return mOpened;
    }

    @Override
    public Uri getUri() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return mUri;
    }

    @Override
    public Uri getContentUri() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Returns null even when opened; getUri() is the only accessor that exposes the location.
        return null;
    }

    @Override
    public boolean isOnlineContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Decided by the URI scheme alone, so after open() it reflects any file URI substituted
        // there.
        return Utils.isOnlineContent(mUri.getScheme());
    }

    @Override
    public long getProgressiveDownloadFileSize() {
        return -1L;
    }

    @Override
    public boolean isVUContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Checks the current URI, which after open() may be the converted file URI, passing null
        // as the third argument.
        return VUUtils.isVUContent(mContext, mUri, null);
    }

    @Override
    public int getPosition() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return 0;
    }

    @Override
    public void setPosition(int pos) {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Because getCount() is fixed at 1, only pos 0 passes; for example, pos 1 fails since 1 >=
        // 1. An accepted value changes nothing, because getPosition() always returns 0.
        if (pos < 0 || pos >= getCount()) {
            throw new IndexOutOfBoundsException("position is invalid");
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean prev() {
        return false;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public int[] getChapterInfo() {
        return null;
    }

    @Override
    public List<ChannelInfoMetadata> getChannelInfo(Context context) {
        return null;
    }

    /**
     * There are no channels to switch, so the call is ignored.
     */
    @Override
    public void switchChannel(int channelIndex) {
    }

    @Override
    public ChannelInfoMetadata getCurrentChannelInfo() {
        return null;
    }

    @Override
    public String getData() {
        return mData;
    }

}
