/*
 * Describes one image by a data string, a data type and a size. It is Parcelable so that ImageList
 * can carry it through a Bundle. Instances come either from the Builder, which requires non-empty
 * data, or from a Parcel through CREATOR.
 */
package com.velnenor.video.aggregation.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * <p>
 * Image object exposes the metadata for a single image.
 * </p>
 */
public class Image implements Parcelable {

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private Image(Builder builder) {
        mData = builder.mData;
        mDataType = builder.mDataType;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
    }

    /**
     * Marks a width or height that was never set; the Builder starts both at this value.
     */
    public static final int INVALID_LENGTH = -1;

    private final String mData;

    private final String mDataType;

    private final int mWidth;

    private final int mHeight;

    /**
     * The order data, type, width, height must match Image(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mData);
        dest.writeString(mDataType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. This path bypasses the
     * Builder's data check.
     */
    private Image(Parcel source) {
        mData = source.readString();
        mDataType = source.readString();
        mWidth = source.readInt();
        mHeight = source.readInt();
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
         * Width and height are always set together. They are not range-checked, so zero or
         * negative values are accepted.
         */
        public Builder setWidthHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * Null or empty data throws IllegalStateException. The data type may stay null, and the
         * size stays -1 by -1 if it was never set.
         */
        public Image build() {
            if (TextUtils.isEmpty(mData)) {
                throw new IllegalStateException("One or more mandatory parameter is not set");
            }
            return new Image(this);
        }
    }
}
