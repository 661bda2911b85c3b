package com.sonyericsson.video.details;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds the information needed to start the {@link LookupFragment}.
 */
public final class LookupStartInfo implements Parcelable {

    private final int mId;
    private final int mType;
    private final String mSearchString;

    /**
     * Creates a new LookupStartInfo instance.
     * @param id The database identification number for the current metadata.
     * @param type The type of the current metadata object.
     * @param searchString The search string to start from when looking for metadata.
     */
    public LookupStartInfo(final int id, final int type, final String searchString) {
        // A null search string is rejected here, which also covers creation from a parcel.
        if (searchString == null) {
            throw new IllegalArgumentException("Search string should not be null.");
        }
        mId = id;
        mType = type;
        mSearchString = searchString;
    }

    /**
     * Gets the identification number of the current metadata object.
     * @return The identification number of the current metadata object.
     */
    public int getId() {
        return mId;
    }

    /**
     * Gets the type of the current metadata object.
     * @return The type of the current metadata object.
     */
    public int getType() {
        return mType;
    }

    /**
     * Gets the search string with which to start looking for metadata.
     * @return The string first used when looking for metadata.
     */
    public String getSearchString() {
        return mSearchString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order id, type, search string must match the read order in createFromParcel.
        dest.writeInt(mId);
        dest.writeInt(mType);
        dest.writeString(mSearchString);
    }

    public static final Parcelable.Creator<LookupStartInfo> CREATOR =
            new Parcelable.Creator<LookupStartInfo>() {

        @Override
        public LookupStartInfo createFromParcel(final Parcel source) {
            if (source == null) {
                throw new IllegalArgumentException("source should be not null.");
            }
            // Java evaluates arguments left to right, so the reads happen in the same order as the
            // writes.
            return new LookupStartInfo(source.readInt(), source.readInt(), source.readString());
        }

        @Override
        public LookupStartInfo[] newArray(final int size) {
            return new LookupStartInfo[size];
        }

    };
}
