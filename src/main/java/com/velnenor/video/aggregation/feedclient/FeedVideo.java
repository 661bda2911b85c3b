/*
 * Video reference built around a mandatory Link plus an optional MIME type and size. It is
 * parcelable so it can be passed in Bundles, and it can resolve its Link to a Uri through
 * UriFactory. When written to a Parcel, the Link is stored as a length-prefixed blob from its
 * getByteArray and rebuilt with Link.create when read.
 */
package com.velnenor.video.aggregation.feedclient;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FeedVideo implements Parcelable {
    /**
     * Default for width and height when setWidthHeight is not called.
     */
    public static final int INVALID_LENGTH = -1;

    private final Link mLink;
    private final String mMimeType;
    private final int mWidth;
    private final int mHeight;

    private FeedVideo(Builder builder) {
        mLink = builder.mLink;
        mMimeType = builder.mMimeType;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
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

        public Builder setWidthHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public FeedVideo build() {
            // A Link is required; the MIME type may be null and the size may stay INVALID_LENGTH.
            if (mLink == null) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }
            return new FeedVideo(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Link goes last here and in the Parcel constructor; the two orders must stay
        // identical.
        out.writeString(mMimeType);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        writeByteArray(out, mLink);
    }

    private void writeByteArray(Parcel out, Link link) {
        byte[] array = new byte[0];
        if (link != null) {
            array = link.getByteArray();
        }
        // The length comes first so readByteArray can size its array; a null link gives a
        // zero-length blob.
        out.writeInt(array.length);
        out.writeByteArray(array);
    }

    public static final Parcelable.Creator<FeedVideo> CREATOR =
            new Parcelable.Creator<FeedVideo>() {

        @Override
        public FeedVideo createFromParcel(Parcel in) {
            return new FeedVideo(in);
        }

        @Override
        public FeedVideo[] newArray(int size) {
            return new FeedVideo[size];
        }
    };

    private FeedVideo(Parcel in) {
        mMimeType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mLink = Link.create(readByteArray(in));
    }

    private byte[] readByteArray(Parcel in) {
        byte[] array = new byte[in.readInt()];
        in.readByteArray(array);
        return array;
    }


    /**
     * UriFactory resolves the stored Link; nothing is kept here, so each call resolves it again.
     */
    public Uri getVideoUri(Context context) {
        return UriFactory.getUriFromLink(context, mLink, null);
    }

    public Link getLink() {
        return mLink;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
