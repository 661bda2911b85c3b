/*
 * Plays a sequence of items drawn from a content provider query. The constructor copies the query
 * arguments from a seed object, open() runs the query and puts the cursor on the starting row, and
 * the accessors read whatever row the cursor is on. The cursor is the shared state: next, prev and
 * setPosition move it, and many accessors throw IllegalStateException until open() has succeeded.
 * Projection column 0 is read as an integer id and column 1 as a uri or path string, so a
 * caller-supplied projection must keep that order.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * @see IPlaylist
 */
public class SequencePlaylist implements IPlaylist {

    // 0:id, 1:uri
    private static final String[] PROJECTION = { "_id", "uri" };

    private final SequencePlaylistSeedParams mSeedParams;
    private final Context mContext;
    private final Uri mUri;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String[] mProjection;
    private final String mSortOrder;
    private final int mStartPosition;
    private final int mDataBaseId;
    private final String mData;
    private final String mMimeType;
    private Cursor mCursor;

    /**
     * @param context the context
     * @param seedParams Object that contains arguments for the sequence playlist
     */
    public SequencePlaylist(Context context, SequencePlaylistSeedParams seedParams) {
        if (context == null || seedParams == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mSeedParams = seedParams;
        mContext = context;
        mUri = mSeedParams.getUri();
        mSelection = mSeedParams.getSelection();
        String[] projection = mSeedParams.getProjection();
        // A null or empty projection falls back to the id/uri pair. A supplied array is copied, so
        // later changes to the seed's array cannot alter the query.
        if (projection != null && projection.length > 0) {
            mProjection = Arrays.copyOf(projection, projection.length);
        } else {
            mProjection = PROJECTION;
        }
        String[] selectionArgs = mSeedParams.getSelectionArgs();
        if (selectionArgs != null) {
            mSelectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
        } else {
            mSelectionArgs = null;
        }
        mSortOrder = mSeedParams.getSortOrder();
        mStartPosition = mSeedParams.getStartPosition();
        mDataBaseId = mSeedParams.getDataBaseId();
        mMimeType = mSeedParams.getMimeType();
        mData = mSeedParams.getData();
    }

    @Override
    public boolean open() {
        // open() is allowed again after close(), because close() resets the cursor to null.
        if (mCursor != null) {
            throw new IllegalStateException("Already opened");
        }
        boolean isOpened = true;
        // A query exception is logged and reported as false. The cursor stays null, so isOpened()
        // also stays false.
        try {
            mCursor = mContext.getContentResolver().query(mUri, mProjection, mSelection,
                    mSelectionArgs, mSortOrder);
        } catch (Exception e) {
            Logger.e("query failed");
            return false;
        }
        // An empty result is closed right away, so the playlist never counts as opened with zero
        // rows.
        if (mCursor == null || mCursor.getCount() <= 0) {
            close();
            isOpened = false;
        } else {
            // A start position outside the result falls back to the first row. For example,
            // position 10 in a 3-row result lands on row 0.
            if (!mCursor.moveToPosition(mStartPosition)) {
                mCursor.moveToFirst();
            }
            // A non-empty mData takes precedence over mDataBaseId. When the starting row's uri
            // differs from mData, the row is looked up by uri instead.
            String uri = mCursor.getString(mCursor.getColumnIndex(mProjection[1]));
            if (!TextUtils.isEmpty(mData) && !mData.equals(uri)) {
                // getDataPosition returns 0 when nothing matches, so an unmatched mData leaves the
                // cursor on the first row rather than failing.
                if (!mCursor.moveToPosition(getDataPosition(mData))) {
                    close();
                    isOpened = false;
                }
            } else {
                int dataBaseId = mCursor.getInt(mCursor.getColumnIndex(mProjection[0]));
                // A database id of -1 means no id was requested. Otherwise a mismatching id
                // triggers a search, and the same first-row fallback applies.
                if (mDataBaseId != -1 && mDataBaseId != dataBaseId
                        && !mCursor.moveToPosition(getDataBasePosition(mDataBaseId))) {
                    close();
                    isOpened = false;
                }
            }
        }
        return isOpened;
    }

    @Override
    public void close() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public boolean isOpened() {
        return mCursor != null;
    }

    @Override
    public Uri getUri() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        String uriString = mCursor.getString(mCursor.getColumnIndex(mProjection[1]));
        Uri uri = null;
        if (uriString != null) {
            if (uriString.startsWith("file://")) {
                uri = Uri.parse(uriString);
            } else {
                uri = Uri.fromFile(new File(uriString));
            }
        }
        return uri;
    }

    @Override
    public Uri getContentUri() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        return null;
    }

    @Override
    public int getPosition() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        return mCursor.getPosition();
    }

    @Override
    public void setPosition(int position) {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        // Valid positions run from 0 to getCount() - 1. The range is checked before moving, so the
        // cursor never ends up on an out-of-range row here.
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException("position is invalid");
        }
        mCursor.moveToPosition(position);
    }

    @Override
    public int getCount() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        return mCursor.getCount();
    }

    @Override
    public boolean isOnlineContent() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        return false;
    }

    @Override
    public boolean isVUContent() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        return false;
    }

    @Override
    public long getProgressiveDownloadFileSize() {
        if (mCursor == null) {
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
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        // Returns false when there is no following row. The caller uses this to detect the end of
        // the sequence.
        return mCursor.moveToNext();
    }

    @Override
    public boolean prev() {
        if (mCursor == null) {
            throw new IllegalStateException("Not opened");
        }
        return mCursor.moveToPrevious();
    }

    /**
     * Scans rows from the start comparing the id column and stops at the first match. With no
     * match it returns 0 and leaves the cursor after the last row, so the caller must reposition
     * it.
     */
    private int getDataBasePosition(int dataBaseId) {
        int position = 0;
        // Moving before the first row reports false, so the search only runs then.
        if (mCursor.moveToPosition(-1)) {
            return position;
        }
        while (mCursor.moveToNext()) {
            int baseId = mCursor.getInt(mCursor.getColumnIndex(mProjection[0]));
            if (dataBaseId == baseId) {
                position = mCursor.getPosition();
                break;
            }
        }
        return position;
    }

    /**
     * Same scan as getDataBasePosition, but compares column 1 exactly against the given string.
     */
    private int getDataPosition(String data) {
        int position = 0;
        // Moving before the first row reports false, so the search only runs then.
        if (mCursor.moveToPosition(-1)) {
            return position;
        }
        while (mCursor.moveToNext()) {
            String uriString = mCursor.getString(mCursor.getColumnIndex(mProjection[1]));
            if (data.equals(uriString)) {
                position = mCursor.getPosition();
                break;
            }
        }
        return position;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public int[] getChapterInfo() {
        if (mCursor == null) {
            return null;
        }
        // Chapter data comes from the seed, which reads it from the cursor's current row.
        return mSeedParams.getChapterInfo(mContext, mCursor);
    }

    @Override
    public List<ChannelInfoMetadata> getChannelInfo(Context context) {
        return null;
    }

    @Override
    public void switchChannel(int channel) {
    }

    @Override
    public ChannelInfoMetadata getCurrentChannelInfo() {
        if (mCursor == null) {
            return null;
        }
        return mSeedParams.getCurrentChannelInfo(mContext, mCursor);
    }

    @Override
    public String getData() {
        // No open check is made here, so this must only be called while a cursor is open.
        return mCursor.getString(mCursor.getColumnIndex(mProjection[1]));
    }

    @Override
    public long getDuration() {
        return -1L;
    }

    @Override
    public PlaylistSeed getOneContentPlaylistSeed() {
        // Packs the current row's uri, mime type, title and raw data into a single-item seed. The
        // title is always null here.
        Uri uri = getUri();
        String mimeType = getMimeType();
        String title = getTitle();
        String data = getData();
        return PlaylistSeed.createOneContentPlaylistSeed(uri, mimeType, title, data);
    }
}
