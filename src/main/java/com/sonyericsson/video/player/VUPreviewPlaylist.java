/*
 * Presents one preview item as a one-entry playlist that must be opened before its URI, position
 * and online or VU flags can be read. The constructor copies fixed values from the seed, open and
 * close toggle a single flag, and the guarded getters throw IllegalStateException while that flag
 * is false. Navigation and channel methods return fixed answers such as false, null or -1.
 * getOneContentPlaylistSeed rebuilds a seed from the stored values and, because it goes through
 * getUri, also needs the playlist to be open.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.UriConverter;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;

import java.util.List;

/**
 * VUPreviewPlaylist handles VU Preview content
 * to display a preview, a product id is needed.
 */
public class VUPreviewPlaylist implements IPlaylist {
    // The preview playlist holds a single entry, so the position is always 0.
    private final static int POSITION = 0;

    /** the uri of this content */
    private final Uri mUri;
    /** the mime-type of this content */
    private final String mMimeType;
    /** the title of this content */
    private final String mTitle;
    /** the data path of this content */
    private final String mData;

    /** the product id of this content */
    private final String mProductId;

    /** a boolean representing VUPreviewPlaylist is opened or not */
    private boolean mOpened;

    /**
     * Constructor of VUPreviewPlaylist.
     * @param seed the value what we need to create VUPreviewPlaylist
     */
    public VUPreviewPlaylist(VUPreviewPlaylistSeedParams seed) {
        // A null seed is rejected with IllegalArgumentException before any field is read from it.
        if (seed == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        // The seed's URI is converted once here, so getUri and getOneContentPlaylistSeed hand out
        // the converted URI rather than the seed's own.
        mUri = UriConverter.convertToFileUri(seed.getUri());
        mTitle = seed.getTitle();
        mMimeType = seed.getMimeType();
        mData = seed.getData();
        mProductId = seed.getProductId();
    }

    @Override
    public boolean open() {
        // A second open without a close in between throws; after close the flag is false again and
        // open succeeds.
        if (mOpened) {
            throw new IllegalStateException("Already opened");
        }
        mOpened = true;
        return true;
    }

    @Override
    public void close() {
        // Only the flag is cleared, so close is also harmless when the playlist was never opened.
        mOpened = false;
    }

    @Override
    public boolean isOpened() {
        return mOpened;
    }

    @Override
    public Uri getUri() {
        // Only some getters check the open flag; getTitle, getMimeType, getData and getCount
        // answer in either state.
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
        // Even when opened there is no content URI, so callers always get null here.
        return null;
    }

    @Override
    public int getPosition() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return POSITION;
    }

    @Override
    public void setPosition(int value) {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // With getCount fixed at 1, only 0 passes; for example, setPosition(1) throws
        // IndexOutOfBoundsException. Nothing is stored because getPosition always returns 0.
        if (value < 0 || value >= getCount()) {
            throw new IndexOutOfBoundsException("position is invalid");
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isOnlineContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return true;
    }

    @Override
    public boolean isVUContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return true;
    }

    @Override
    public long getProgressiveDownloadFileSize() {
        // Size and duration are reported as -1 whether or not the playlist is open.
        return -1L;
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
        // With a single entry there is nothing to move to, so next and prev always return false.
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

    @Override
    public void switchChannel(int position) {
    }

    @Override
    public ChannelInfoMetadata getCurrentChannelInfo() {
        return null;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public long getDuration() {
        return -1L;
    }

    @Override
    public PlaylistSeed getOneContentPlaylistSeed() {
        // getUri throws if the playlist is closed, so this call also needs open state.
        return PlaylistSeed.createVUPreviewPlaylistSeed(
                getUri(), getMimeType(), getTitle(), getData(), mProductId);
    }
}
