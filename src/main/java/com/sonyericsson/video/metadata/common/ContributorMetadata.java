package com.sonyericsson.video.metadata.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to hold contributor meta data
 */
public class ContributorMetadata implements Parcelable, Cloneable {

    /**
     * The contributor's name
     */
    private String mName;

    /**
     * The contributor's rank
     */
    private int mRank;

    /**
     * The contributor's thumbnail URL
     */
    private String mThumbnail;

    /**
     * The contributor's ID
     */
    private String mId;

    /**
     * Create a ContributorMetadata object.
     * @param name The contributor's name
     * @param rank The contributor's rank.
     * @param thumbnail The contributor's thumbnail URL
     * @param id The contributor's ID.
     */
    public ContributorMetadata(String name, int rank, String thumbnail, String id) {
        mName = name;
        mRank = rank;
        mThumbnail = thumbnail;
        mId = id;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the parcel layout: name, rank, thumbnail, id. createFromParcel must read in
        // exactly this order.
        dest.writeString(mName);
        dest.writeInt(mRank);
        dest.writeString(mThumbnail);
        dest.writeString(mId);
    }

    /**
     * Used with CREATOR in order to create ContributorMetadata
     */
    public static final Creator<ContributorMetadata> CREATOR =
            new Creator<ContributorMetadata>() {

                @Override
                public ContributorMetadata createFromParcel(Parcel source) {
                    // Reads must follow the write order. The int rank sits between two strings, so
                    // moving it misreads every field after it.
                    String name = source.readString();
                    int rank = source.readInt();
                    String thumbnail = source.readString();
                    String id = source.readString();
                    return new ContributorMetadata(name, rank, thumbnail, id);
                }

                @Override
                public ContributorMetadata[] newArray(int size) {
                    return new ContributorMetadata[size];
                }
            };

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because the fields are immutable Strings and an int.
        // Metadata.clone and Metadata.copy rely on this to get independent contributors.
        return super.clone();
    }

    public String getName() {
        return mName;
    }

    public int getRank() {
        return mRank;
    }

    @Override
    public String toString() {
        // Only the name is returned, so this yields null when the name is null.
        return mName;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getId() {
        return mId;
    }
}
