package com.sonyericsson.video.metadata.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for return poster paths of items in a folder.
 */
public class FolderPosterPaths implements Parcelable {

    /**
     * Keeps insertion order, and writeToParcel and readFromParcel keep that order too.
     */
    private final List<PosterPathInfo> mPosterPaths = new ArrayList<PosterPathInfo>();

    /**
     * Contains information about a poster path.
     */
    public static class PosterPathInfo {
        private final String mPosterPath;

        private final String mMimeType;

        PosterPathInfo(final String posterPath, final String mimeType) {
            mPosterPath = posterPath;
            mMimeType = mimeType;
        }

        /**
         * Returns the poster path.
         *
         * @return The poster path.
         */
        public String getPosterPath() {
            return mPosterPath;
        }

        /**
         * Returns the mime type of the items where the poster path was generated.
         *
         * @return The mime type of the items.
         */
        public String getMimeType() {
            return mMimeType;
        }
    }

    /**
     * Creates an instance of FolderPosterPaths.
     */
    public FolderPosterPaths() {
    }

    private FolderPosterPaths(final Parcel source) {
        readFromParcel(source);
    }

    /**
     * Null path or mime type values are stored as given; Parcel can write and read null strings.
     */
    public void addPosterPath(final String posterPath, final String mimeType) {
        mPosterPaths.add(new PosterPathInfo(posterPath, mimeType));
    }

    /**
     * Returns the poster path for the item at index.
     *
     * @param index The index of the item.
     * @return The poster path for the item.
     */
    public PosterPathInfo getPosterPath(final int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getNumOfPosterPaths() - 1.
        return mPosterPaths.get(index);
    }

    /**
     * Gets the number of poster paths available.
     *
     * @return The number of poster paths available.
     */
    public int getNumOfPosterPaths() {
        return mPosterPaths.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The layout is the count, then path and mime type for each entry. readFromParcel must
        // read in exactly this order.
        dest.writeInt(mPosterPaths.size());
        for (PosterPathInfo posterPathInfo : mPosterPaths) {
            dest.writeString(posterPathInfo.getPosterPath());
            dest.writeString(posterPathInfo.getMimeType());
        }
    }

    private void readFromParcel(final Parcel src) {
        // Entries are appended to the current list, which is still empty when this is called from
        // the Parcel constructor.
        final int numOfPosterPaths = src.readInt();
        for (int i = 0; i < numOfPosterPaths; i++) {
            final String posterPath = src.readString();
            final String mimeType = src.readString();
            mPosterPaths.add(new PosterPathInfo(posterPath, mimeType));
        }
    }

    public static final Creator<FolderPosterPaths> CREATOR =
            new Creator<FolderPosterPaths>() {

                @Override
                public FolderPosterPaths createFromParcel(final Parcel source) {
                    return new FolderPosterPaths(source);
                }

                @Override
                public FolderPosterPaths[] newArray(final int size) {
                    return null;
                }
            };

}
