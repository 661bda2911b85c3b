/*
 * A one-item playlist for a DLNA-pulled video, built from DlnaPullOneContentPlaylistSeedParams. It
 * keeps two URIs: the content URI taken from the seed, and a playback URI parsed from the seed's
 * data string when that string is present, which otherwise falls back to the content URI. open()
 * only sets the opened flag, and the URI getters and most queries throw IllegalStateException
 * until it has run. The content is always reported as online, the count is 1, and next and prev
 * return false.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.vu.VUUtils;

import java.util.List;

/**
 * Video playlist that only contains one content and cannot change to another.
 */
public class DlnaPullOneContentPlaylist implements IPlaylist {

    /**
     * The seed URI, kept unchanged. getContentUri returns it, and the playlist seed is rebuilt
     * from it.
     */
    private final Uri mContentUri;
    private final String mTitle;
    private final String mData;
    private final String mMimeType;

    /**
     * Used for playback and the VU check. It is the data string parsed as a URI when data is
     * non-null, and mContentUri otherwise.
     */
    private Uri mUri;

    private boolean mOpened;

    /**
     * Constructor.
     *
     * @param context the Context.
     * @param seed the playlist seed.
     */
    public DlnaPullOneContentPlaylist(Context context, DlnaPullOneContentPlaylistSeedParams seed) {
        if (context == null || seed == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mUri = seed.getUri();
        mContentUri = mUri;
        mTitle = seed.getTitle();
        mData = seed.getData();
        if (mData != null) {
            mUri = Uri.parse(mData);
        }
        mMimeType = seed.getMimeType();
    }

    @Override
    public boolean open() {
        if (mOpened) {
            throw new IllegalStateException("Already opened");
        }
        // No URI resolution happens here, because both URIs were fixed in the constructor.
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
        return mContentUri;
    }

    @Override
    public int getPosition() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return 0;
    }

    @Override
    public void setPosition(int position) {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Only position 0 is accepted, and it changes nothing; any other value throws
        // IndexOutOfBoundsException.
        if (0 <= position && position < getCount()) {
            return;
        }
        throw new IndexOutOfBoundsException("position is invalid");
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
        // Reported as online whatever the URI scheme is.
        return true;
    }

    @Override
    public boolean isVUContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // The check uses the playback URI and passes no MIME type.
        return VUUtils.isVUContent(mUri, null);
    }

    @Override
    public long getProgressiveDownloadFileSize() {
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

    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public PlaylistSeed getOneContentPlaylistSeed() {
        // Built from the content URI, not from the playback URI. It throws
        // before open().
        return PlaylistSeed.createDlnaPullOneContentPlaylistSeed(getContentUri(), getTitle(),
                getData());
    }
}
