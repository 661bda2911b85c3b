/*
 * Immutable image reference, made of a data string, data type, width and height, that is built
 * through Builder and can be written to and read from a Parcel. ImageList relies on this when it
 * turns its images into bytes.
 */
package com.velnenor.video.aggregation.feedclient;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FeedImage implements Parcelable {
    /**
     * Marks width or height as unknown; both stay at this value unless setWidthHeight is called.
     */
    public static final int INVALID_LENGTH = -1;

    private final String mData;
    private final String mDataType;
    private final int mWidth;
    private final int mHeight;

    private FeedImage(Builder builder) {
        mData = builder.mData;
        mDataType = builder.mDataType;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
    }

    public static class Builder {
        private final String mData;
        private String mDataType;
        private int mWidth = INVALID_LENGTH;
        private int mHeight = INVALID_LENGTH;

        public Builder(String data) {
            mData = data;
        }

        public Builder setDataType(String dataType) {
            mDataType = dataType;
            return this;
        }

        /**
         * Values are stored without range checks, so zero or negative sizes are kept.
         */
        public Builder setWidthHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public FeedImage build() {
            // Data is the only required field; null and the empty string both fail, while a null
            // data type is allowed.
            if (TextUtils.isEmpty(mData)) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }
            return new FeedImage(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor: data, type, width, height.
        out.writeString(mData);
        out.writeString(mDataType);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
    }

    public static final Parcelable.Creator<FeedImage> CREATOR =
            new Parcelable.Creator<FeedImage>() {

        @Override
        public FeedImage createFromParcel(Parcel in) {
            return new FeedImage(in);
        }

        @Override
        public FeedImage[] newArray(int size) {
            return new FeedImage[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them; it bypasses the builder, so the
     * non-empty data check is not applied here.
     */
    private FeedImage(Parcel in) {
        mData = in.readString();
        mDataType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public String getData() {
        return mData;
    }

    public String getDataType() {
        return mDataType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
