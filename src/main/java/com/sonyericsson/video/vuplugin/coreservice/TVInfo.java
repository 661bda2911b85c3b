/*
 * Immutable holder of TV metadata that can cross process boundaries as a Parcelable. writeToParcel
 * writes three strings and then two longs, and the Parcel constructor, reached through CREATOR,
 * reads them back in that exact order.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Infomation of TV content.
 */
public final class TVInfo implements Parcelable {

    private final String mTVNetworkName;
    private final String mSeriesName;
    private final String mSeasonName;
    private final long mEpisodeNumber;
    private final long mSeasonOrder;

    public TVInfo(final String tvNetworkName, final String seriesName, final String seasonName,
            final long episodeNumber, final long seasonOrder) {
        mTVNetworkName = tvNetworkName;
        mSeriesName = seriesName;
        mSeasonName = seasonName;
        mEpisodeNumber = episodeNumber;
        mSeasonOrder = seasonOrder;
    }

    /**
     * The read order must match writeToParcel field for field; reordering either side would shift
     * every value that follows.
     */
    public TVInfo(final Parcel source) {
        mTVNetworkName = source.readString();
        mSeriesName = source.readString();
        mSeasonName = source.readString();
        mEpisodeNumber = source.readLong();
        mSeasonOrder = source.readLong();
    }

    public String getTVNetworkName() {
        return mTVNetworkName;
    }

    public String getSeriesName() {
        return mSeriesName;
    }

    public String getSeasonName() {
        return mSeasonName;
    }

    public long getEpisodeNumber() {
        return mEpisodeNumber;
    }

    public long getSeasonOrder() {
        return mSeasonOrder;
    }

    void dump() {
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Null strings are allowed, because Parcel writes them so that readString returns null.
        dest.writeString(mTVNetworkName);
        dest.writeString(mSeriesName);
        dest.writeString(mSeasonName);
        dest.writeLong(mEpisodeNumber);
        dest.writeLong(mSeasonOrder);
    }

    /**
     * The platform finds this field by its name, CREATOR, when rebuilding TVInfo objects and
     * arrays from a parcel.
     */
    public static final Parcelable.Creator<TVInfo> CREATOR = new Parcelable.Creator<TVInfo>() {
        @Override
        public TVInfo createFromParcel(final Parcel source) {
            return new TVInfo(source);
        }

        @Override
        public TVInfo[] newArray(final int size) {
            // Returns an array of nulls that the platform fills as it unparcels each element.
            return new TVInfo[size];
        }
    };
}
