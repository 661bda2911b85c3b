/*
 * A playlist of exactly one item, described by a VUContentPlaylistSeedParams seed. The constructor
 * copies the seed's values and converts its URI to a file URI, and open may further resolve a
 * media-provider URI to a file path. Most queries need open first and throw IllegalStateException
 * otherwise. The count is fixed at 1, next and prev always return false, and chapter, channel,
 * content-URI and duration queries return null or -1. getUri may ignore the resolved URI and
 * instead return a path switched from the seed's original URI.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.UriConverter;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.util.List;

/**
 * a VU Content playlist
 */
public class VUContentPlaylist implements IPlaylist {

    private final Context mContext;
    private boolean mOpened;
    /**
     * Not final because open may replace it with a media-store file path.
     */
    private Uri mUri;
    /**
     * Kept for getUri's switch check and for rebuilding a seed in getOneContentPlaylistSeed.
     */
    private final PlaylistSeedParams mSeed;
    private final long mProgressiveDownloadFileSize;
    private final String mContentId;
    private final String mTitle;
    private final String mMimeType;
    private final String mData;

    /**
     * Public constructor.
     *
     * @param context instance of {@link Context}.
     * @param seed playlist seed parameter.
     * @throws IllegalArgumentException if either context or seed is null
     */
    public VUContentPlaylist(Context context, VUContentPlaylistSeedParams seed) {
        if (context == null || seed == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mContext = context;
        mSeed = seed;
        mUri = UriConverter.convertToFileUri(seed.getUri());
        // Sizes of zero or less become -1: a seed size of 0 gives -1, while 5000 stays 5000.
        mProgressiveDownloadFileSize = seed.getProgressiveDLFileSize() > 0 ? seed.getProgressiveDLFileSize() : -1;
        mContentId = seed.getContentId();
        mTitle = seed.getTitle();
        mMimeType = seed.getMimeType();
        mData = seed.getData();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean open() {
        // Opening twice without close throws; after close, open runs again and re-resolves the
        // already-converted mUri.
        if (mOpened) {
            throw new IllegalStateException("Already opened");
        }
        // Only a valid media-provider URI is looked up; if the store returns no path, mUri keeps
        // its converted value.
        if (VideoTypeChecker.isValidMediaProviderUri(mUri)) {
            String path = MetadataUtils.getPathFromMediaStore(mContext, mUri);
            if (path != null) {
                mUri = Uri.fromFile(new File(path));
            }
        }
        // Every call that gets past the state check returns true; no failure result exists here.
        mOpened = true;
        return true;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void close() {
        // Leaves mUri as resolved, so a reopen starts from the resolved value.
        mOpened = false;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean isOpened() {
        return mOpened;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public Uri getUri() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Tests the seed's original URI, not mUri, so a switched result bypasses both the file
        // conversion and the media-store lookup.
        Uri uri = mSeed.getUri();
        if (VUUtils.isNeedToSwitchMNVTempFilePath(uri)) {
            return Uri.parse(VUUtils.switchToMNVFile(uri.toString()));
        }
        return mUri;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public Uri getContentUri() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Even after open, no content URI is provided.
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public int getPosition() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // With a single item, the position is 0.
        return 0;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void setPosition(int position) {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Since getCount returns 1, only 0 passes, and a valid call changes nothing.
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("position is invalid");
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public int getCount() {
        // Unlike most queries, this works without open.
        return 1;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean isOnlineContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Decided from the resolved mUri's scheme, not from the URI getUri may return.
        return VideoTypeChecker.isOnlineContent(mUri.getScheme());
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean isVUContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Also checks mUri rather than any switched URI from getUri.
        return VUUtils.isVUContent(mUri,null);
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public long getProgressiveDownloadFileSize() {
        // Available without open; it is either positive or -1.
        return mProgressiveDownloadFileSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContentId() {
        return mContentId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean next() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean prev() {
        return false;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getMimeType() {
        return mMimeType;
    }
    /**
     * @{inheritDoc}
     */
    @Override
    public int[] getChapterInfo() {
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public List<ChannelInfoMetadata> getChannelInfo(Context context) {
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void switchChannel(int channelNumber) {
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public ChannelInfoMetadata getCurrentChannelInfo() {
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getData() {
        return mData;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public long getDuration() {
        // The duration is reported as -1 rather than being read from the content.
        return -1;
    }

    /**
     * Get the one content playlist seed of this playlist.
     *
     * @see com.sonyericsson.video.player.IPlaylist#getOneContentPlaylistSeed()
     */
    @Override
    public PlaylistSeed getOneContentPlaylistSeed() {
        // Built from the stored seed, so it reflects the seed's values, not the URI resolved in
        // open.
        return PlaylistSeed.create(mSeed);
    }
}
