package com.sonyericsson.video.metadata.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extends WorkMetadata with Movie specific support
 */
public class MovieMetadata extends WorkMetadata {

    private Uri mUri;

    /**
     * Creator used by parcel
     */
    public static final Parcelable.Creator<WorkMetadata> CREATOR
    = new Parcelable.Creator<WorkMetadata>() {
        @Override
        public WorkMetadata[] newArray(int size) {
            return new MovieMetadata[size];
        }

        // Only the WorkMetadata fields are in the parcel. mUri is not written, so the recreated
        // movie has a null Uri.
        @Override
        public WorkMetadata createFromParcel(Parcel source) {
            MovieMetadata movieMetadata = new MovieMetadata();
            return (MovieMetadata)WorkMetadata.createFromParcel(movieMetadata, source);
        }
    };

    /**
     * Creates a new empty MovieMetadata object
     */
    public MovieMetadata() {
    }

    /**
     * Creates a new MovieMetadata object
     *
     * @param title Of work
     * @param year Of work
     */
    public MovieMetadata(String title, int year) {
        super(title, year);
    }

    /**
     * Copies parameters from another MovieMetadata object
     *
     * @param target Movie to copy from
     */
    public void copy(MovieMetadata target) {
        super.copy(target);

        // Uri is immutable, so sharing the reference is enough.
        this.mUri = target.mUri;
    }

    /**
     * Getter for Uri
     *
     * @return Uri used to stream the video content
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Setter for Uri to be used to stream the video content
     *
     * @param uri Uri for stream
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }

    /**
     * Appends to the base printout and ends it with the same banner line that the base printout
     * starts with.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append("WorkId        : " + (mUri != null ? mUri.toString() : null) + "\n");
        buffer.append(" == Metadata printout =========================================================\n");
        return buffer.toString();
    }
}
