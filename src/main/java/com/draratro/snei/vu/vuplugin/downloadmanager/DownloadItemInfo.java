/*
 * Holds one download entry's content id, title, total and downloaded sizes, local path, ready flag
 * and error as fixed values, and carries them between processes in a Parcel. writeToParcel writes
 * the fields in a set order, and the private Parcel constructor reads them back in that same
 * order. On the way back it turns the flag from an int and the error from its code through
 * VUError.fromCode. CREATOR is what Android calls to rebuild single instances and arrays from a
 * Parcel.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.vuplugin.VUError;

/**
 * One entry of the store service's download list.
 */
public class DownloadItemInfo implements Parcelable {

    private final String mContentId;
    private final String mTitle;
    private final long mTotalSize;
    private final long mDownloadedSize;
    private final String mContentPath;
    private final boolean mReadyToPlay;
    private final VUError mError;

    public DownloadItemInfo(String contentId, String title, long totalSize, long downloadedSize,
            String contentPath, boolean readyToPlay, VUError error) {
        mContentId = contentId;
        mTitle = title;
        mTotalSize = totalSize;
        mDownloadedSize = downloadedSize;
        mContentPath = contentPath;
        mReadyToPlay = readyToPlay;
        mError = error;
    }

    /**
     * Java evaluates the arguments left to right, so each read takes the next value in the order
     * writeToParcel wrote it. The flag comes back true for any non-zero int, so a written 1 gives
     * true.
     */
    private DownloadItemInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString(),
                in.readInt() != 0, VUError.fromCode(in.readInt()));
    }

    public String getContentId() {
        return mContentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public String getContentPath() {
        return mContentPath;
    }

    public boolean readyToPlay() {
        return mReadyToPlay;
    }

    public VUError getError() {
        return mError;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match DownloadItemInfo(Parcel).
        dest.writeString(mContentId);
        dest.writeString(mTitle);
        dest.writeLong(mTotalSize);
        dest.writeLong(mDownloadedSize);
        dest.writeString(mContentPath);
        // The flag is sent as 1 or 0 and is read back with a non-zero test.
        dest.writeInt(mReadyToPlay ? 1 : 0);
        dest.writeInt(mError.toCode());
    }

    public static final Parcelable.Creator<DownloadItemInfo> CREATOR =
            new Parcelable.Creator<DownloadItemInfo>() {
                @Override
                public DownloadItemInfo createFromParcel(Parcel in) {
                    return new DownloadItemInfo(in);
                }

                @Override
                public DownloadItemInfo[] newArray(int size) {
                    return new DownloadItemInfo[size];
                }
            };
}
