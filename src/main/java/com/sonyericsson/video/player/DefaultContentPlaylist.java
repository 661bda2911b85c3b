/*
 * A one-item IPlaylist built from DefaultContentPlaylistSeedParams. The constructor converts the
 * seed URI to a file URI, and open() then tries to resolve it further to a plain file URI. The
 * URI-based queries throw IllegalStateException until open() has run. Navigation is fixed: the
 * count is 1, next and prev return false, and channel and chapter queries return null.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.UriConverter;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.util.List;

/**
 * Video playlist that only contains one content and cannot change to another.
 */
public class DefaultContentPlaylist implements IPlaylist {

    private final Context mContext;

    private final String mTitle;

    private final String mMimeType;

    private final String mData;

    /**
     * Not final, because open() may replace it with a file URI resolved through the media store or
     * a document provider.
     */
    private Uri mUri;

    /**
     * Guards the open and closed life cycle. The URI getters and the content-type checks throw
     * while this flag is false.
     */
    private boolean mOpened;

    /**
     * Constructor.
     *
     * @param context the Context.
     * @param seed the playlist seed.
     */
    public DefaultContentPlaylist(Context context, DefaultContentPlaylistSeedParams seed) {
        if (context == null || seed == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mContext = context;
        // The seed URI goes through the file URI conversion here, and open() may convert the
        // result again.
        mUri = UriConverter.convertToFileUri(seed.getUri());
        mTitle = seed.getTitle();
        mMimeType = seed.getMimeType();
        mData = seed.getData();
    }

    @Override
    public boolean open() {
        // open() can't be called twice without a close() in between. Reopening after close()
        // resolves the already converted mUri again.
        if (mOpened) {
            throw new IllegalStateException("Already opened");
        }
        // A media provider URI becomes a file URI when the media store returns a path; a null path
        // keeps the content URI. Any other URI is converted only if it is a document URI, and that
        // check runs only on KitKat or later.
        if (!VideoTypeChecker.isValidMediaProviderUri(mUri)) {
            if (DeviceProperty.isKitKatOrLater()
                    && DocumentsContract.isDocumentUri(mContext, mUri)) {
                mUri = UriConverter.convertDocumentUriToFileUri(mContext.getContentResolver(), mUri);
            }
        } else {
            String uriPath = MetadataUtils.getPathFromMediaStore(mContext, mUri);
            if (uriPath != null) {
                mUri = Uri.fromFile(new File(uriPath));
            }
        }
        // Always reports success. A failed resolution leaves mUri unchanged instead of failing the
        // open.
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

        // This playlist keeps no separate content URI, so an opened playlist returns null here.
        return null;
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
        // Only position 0 is valid because the count is fixed at 1. It is accepted without any
        // state change; any other value throws IndexOutOfBoundsException.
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

        // The decision uses the scheme of the resolved URI. After open(), a media provider URI
        // that was resolved to a file is therefore judged by its file scheme.
        String strScheme = mUri.getScheme();
        return VideoTypeChecker.isOnlineContent(strScheme);
    }

    @Override
    public boolean isVUContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        // Passes no MIME type, so the check relies on the URI alone.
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
        // Calls getUri(), so it throws IllegalStateException before open(). The new seed carries
        // the resolved URI, not the one from the original seed.
        return PlaylistSeed.createOneContentPlaylistSeed(getUri(), getMimeType(), getTitle(),
                getData());
    }
}
