/*
 * Plays through a fixed list of URI strings supplied by a seed, starting at the seed's position,
 * without querying any provider. open prunes entries that are empty, have no path, or point to
 * local files that no longer exist. It then corrects the position and fails if nothing is left.
 * Navigation and the position and URI queries require the playlist to be open. next, prev and
 * setPosition move an index within the pruned list, and most metadata accessors simply return null
 * or -1.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a simple playlist which uses given uri list and does not execute network query.
 */
public class StaticSequencePlaylist implements IPlaylist {
    private boolean mOpened;
    /**
     * The list object taken from the seed is edited in place when open prunes it.
     */
    private final List<String> mUriList;
    /**
     * Zero-based index into mUriList; after a successful open it lies between 0 and size minus 1.
     */
    private int mPosition;

    /**
     * The Constructer.
     * Initialize parameter.
     *
     * @param context The context.
     * @param seed The seed.
     */
    public StaticSequencePlaylist(final Context context, final StaticSequencePlaylistSeedParams seed) {
        if (context == null || seed == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }

        mUriList = seed.getUriList();
        mPosition = seed.getStartPosition();
    }

    @Override
    public boolean open() {
        if (mOpened) {
            throw new IllegalStateException("Already opened");
        }

        // Pruning runs on every open, so a playlist that is closed and reopened is checked again
        // against the file system.
        updateUriList();
        if (mUriList.isEmpty()) {
            return false;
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

        String uriStr = mUriList.get(mPosition);
        // The empty check guards Uri.parse; the entries that open keeps are never empty.
        return !TextUtils.isEmpty(uriStr) ? Uri.parse(uriStr) : null;
    }

    @Override
    public Uri getContentUri() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        return null;
    }

    @Override
    public int getPosition() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        return mPosition;
    }

    @Override
    public void setPosition(final int position) {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        // getCount also enforces the opened check, so the valid range is that of the pruned list.
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("position is invalid");
        }

        mPosition = position;
    }

    @Override
    public int getCount() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        return mUriList.size();
    }

    @Override
    public boolean isOnlineContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        // Online status is decided only by the scheme of the current URI; a missing URI or scheme
        // counts as not online.
        boolean isOnlineContent = false;
        Uri uri = getUri();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                isOnlineContent = VideoTypeChecker.isOnlineContent(scheme);
            }
        }
        return isOnlineContent;
    }

    @Override
    public boolean isVUContent() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }
        return false;
    }

    @Override
    public long getProgressiveDownloadFileSize() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        return -1;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean next() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        int count = getCount();
        // At the last item this returns false and leaves the position unchanged, as prev does at
        // the first item; neither one wraps around.
        if (mPosition >= count - 1) {
            return false;
        }

        mPosition++;

        return true;
    }

    @Override
    public boolean prev() {
        if (!mOpened) {
            throw new IllegalStateException("Not opened");
        }

        if (mPosition <= 0) {
            return false;
        }

        mPosition--;

        return true;
    }

    @Override
    public String getMimeType() {
        return null;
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
        // No operation.
    }

    @Override
    public ChannelInfoMetadata getCurrentChannelInfo() {
        return null;
    }

    @Override
    public String getData() {
        return null;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public PlaylistSeed getOneContentPlaylistSeed() {
        // Returns a seed that has the same information as the current item.
        Uri uri = getUri();
        // These three getters return null in this class, so the seed carries only the URI, and
        // getUri throws if the playlist is not opened.
        String mimeType = getMimeType();
        String title = getTitle();
        String data = getData();
        return PlaylistSeed.createOneContentPlaylistSeed(uri, mimeType, title, data);
    }

    /**
     * Update uri list by removing invalid items.
     */
    private void updateUriList() {
        List<String> removeList = new ArrayList<String>();
        Iterator<String> it = mUriList.iterator();
        while (it.hasNext()) {
            String uriStr = it.next();
            if (TextUtils.isEmpty(uriStr)) {
                removeList.add(uriStr);
                continue;
            }

            Uri uri = Uri.parse(uriStr);
            if (uri == null || uri.getPath() == null) {
                removeList.add(uriStr);
                continue;
            }

            // Entries with no scheme, or with a scheme other than file, are kept without further
            // checks; only file URIs are tested for existence on disk.
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                continue;
            }
            if (!"file".equals(scheme)) {
                continue;
            }

            File file = new File(uri.getPath());
            if (!file.exists()) {
                removeList.add(uriStr);
                continue;
            }
        }

        // Counts the pruned entries ahead of the current item so that the position keeps pointing
        // at the same entry. Example: with [a, b, c] at position 2 and b's file missing,
        // removedBefore is 1 and the position becomes 1, still c. If the current entry itself is
        // pruned, the position stays where it is and lands on the entry after it.
        int removedBefore = 0;
        for (int i = 0; i < mPosition && i < mUriList.size(); i++) {
            if (removeList.contains(mUriList.get(i))) {
                removedBefore++;
            }
        }
        mPosition -= removedBefore;

        it = removeList.iterator();
        while (it.hasNext()) {
            String uriStr = it.next();
            // List.remove drops the first equal string on each call; an invalid string that
            // appears twice is also listed twice in removeList, so every copy goes.
            mUriList.remove(uriStr);
        }
        removeList.clear();

        int count = mUriList.size();
        // Clamps a position that ran past the end, for example when the last item was removed; an
        // empty list leaves -1, and open then returns false.
        if (mPosition > count - 1) {
            mPosition = count - 1;
        }
    }
}
