/*
 * Describes one video source: a required Link plus an optional MIME type and width and height that
 * default to -1. Video is Parcelable: writeToParcel writes the MIME type, width, height and then
 * the Link as a length-prefixed byte blob from Link.getByteArray. The Parcel constructor reads the
 * values back in that same order and rebuilds the Link with Link.create. getVideoUri hands the
 * link to UriFactory to get a loadable URI.
 */
package com.velnenor.video.aggregation.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.video.aggregation.feedclient.UriFactory;

/**
 * Represents a video source.
 */
public class Video implements Parcelable {

    /**
     * Marks a width or height that was never set.
     */
    public static final int INVALID_LENGTH = -1;

    private final Link mLink;
    private final String mMimeType;
    private final int mWidth;
    private final int mHeight;

    private Video(Builder builder) {
        mLink = builder.mLink;
        mMimeType = builder.mMimeType;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
    }

    /**
     * Parcel readers use this creator, for example when VideoList.create rebuilds a Parcelable
     * array of videos.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Video(Parcel) constructor exactly, or later fields are
        // read from the wrong positions.
        out.writeString(mMimeType);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        writeByteArray(out, mLink);
    }

    /**
     * A null link is written as length 0 followed by an empty array; on reading, Link.create
     * returns null for an empty blob, so a null link comes back as null.
     */
    private void writeByteArray(Parcel out, Link link) {
        byte[] array = new byte[]{};
        if (link != null) {
            array = link.getByteArray();
        }
        out.writeInt(array.length);
        out.writeByteArray(array);
    }

    private Video(Parcel in) {
        mMimeType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mLink = Link.create(readByteArray(in));
    }

    private byte[] readByteArray(Parcel in) {
        // Reads the explicit length first; Parcel.readByteArray needs the array to match the
        // stored length exactly, or it throws.
        byte[] array = new byte[in.readInt()];
        in.readByteArray(array);
        return array;
    }

    /**
     * Get uniform resource identifier for the video data of this link.
     *
     * @param context Context in which the URI is requested
     * @return Video loading URI
     */
    public Uri getVideoUri(Context context) {
        // Passes the stored link and two null arguments; the link may be null for a Video rebuilt
        // from a parcel whose link blob did not decode.
        return UriFactory.getUriFromLink(context, mLink, null, null);
    }

    public Link getLink() {
        return mLink;
    }

    /**
     * @return MIMEType of video data.
     * it can be null if it was not set.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * @return Video width
     * -1 if it was not set.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return Video height
     * -1 if it was not set.
     */
    public int getHeight() {
        return mHeight;
    }


    public static class Builder {
        private final Link mLink;
        private String mMimeType;
        private int mWidth = INVALID_LENGTH;
        private int mHeight = INVALID_LENGTH;

        public Builder(Link link) {
            mLink = link;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /**
         * Width and height are set together and not validated, so any int, including the -1
         * default, can be passed.
         */
        public Builder setWidthHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Video build() {
            // The link is the only required field; the MIME type may stay null and the sizes may
            // stay -1.
            if (mLink == null) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }

            return new Video(this);
        }

    }
}
