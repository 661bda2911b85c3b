package com.sonyericsson.video.common;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Metadata for an image.
 */
public class ImageResource implements Parcelable {

    private final int mResourceId;

    private final String mUri;

    private final int mDefaultImageResourceId;

    private final String mMimeType;

    private final String mPackageName;

    private final float mScaleRate;

    /**
     * Not final, but assigned only in the constructors. -1 means no size was set.
     */
    private int mWidth = -1;

    private int mHeight = -1;

    /**
     * Builder for {@link ImageResource}.
     */
    public static class Builder {
        /**
         * Fields that are never set keep -1 for ids and sizes, and 1 for the scale rate.
         */
        private int mResourceId = -1;
        private String mUri;
        private int mDefaultImageResourceId = -1;
        private String mMimeType;
        private float mScaleRate = 1;
        private int mWidth = -1;
        private int mHeight = -1;
        private String mPackageName;

        /**
         * Sets the resource id of the image.
         *
         * @param resId the image resource id.
         * @return the builder.
         */
        public Builder setImageResId(int resId) {
            mResourceId = resId;
            return this;
        }

        /**
         * Sets the Uri of the image.
         *
         * @param uri the uri of the image.
         * @return the builder.
         */
        public Builder setImageUri(String uri) {
            mUri = uri;
            return this;
        }

        /**
         * Sets the Uri of the image.
         *
         * @param uri the uri of the image.
         * @param defaultImageResId the default image resource id.
         * @return the builder.
         */
        public Builder setImageUri(String uri, int defaultImageResId) {
            mUri = uri;
            mDefaultImageResourceId = defaultImageResId;
            return this;
        }

        /**
         * Sets the Uri of the image and it's mime type.
         *
         * @param uri the uri of the image.
         * @param mimeType the mime type of the image.
         * @return the builder.
         */
        public Builder setImageUri(String uri, String mimeType) {
            mUri = uri;
            mMimeType = mimeType;
            return this;
        }

        /**
         * Sets the Uri of the image and it's mime type.
         *
         * @param uri the uri of the image.
         * @param mimeType the mime type of the image.
         * @param defaultImageResId the default image resource id.
         * @return the builder.
         */
        public Builder setImageUri(String uri, String mimeType, int defaultImageResId) {
            mUri = uri;
            mMimeType = mimeType;
            mDefaultImageResourceId = defaultImageResId;
            return this;
        }

        /**
         * @param width The width of the image.
         * @param height The height of the image.
         * @return the builder.
         */
        public Builder setImageSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * Sets the package name of the application whose icon is used.
         *
         * @param name the application package name.
         * @return the builder.
         */
        public Builder setApplicationIcon(String name) {
            mPackageName = name;
            return this;
        }

        /**
         * Sets the scale rate of the image.
         *
         * @param rate the scale rate of the image.
         * @return the builder.
         */
        public Builder setScaleRate(float rate) {
            mScaleRate = rate;
            return this;
        }

        /**
         * Creates a new {@link ImageResource} with then given parameters set in
         * the builder.
         *
         * @return the new ImageResource.
         */
        public ImageResource build() {
            return new ImageResource(this);
        }
    }

    /**
     * Creates an instance from the values set in the given builder.
     */
    public ImageResource(Builder builder) {
        // Copies every builder field, so later changes to the builder do not affect this instance.
        mResourceId = builder.mResourceId;
        mUri = builder.mUri;
        mDefaultImageResourceId = builder.mDefaultImageResourceId;
        mMimeType = builder.mMimeType;
        mPackageName = builder.mPackageName;
        mScaleRate = builder.mScaleRate;
        mWidth  = builder.mWidth;
        mHeight = builder.mHeight;
    }

    /**
     * A Creator object to de-serialize Image Resource data from a {@link Parcel}.
     */
    public static final Parcelable.Creator<ImageResource> CREATOR =
            new Parcelable.Creator<ImageResource>() {
        @Override
        public ImageResource createFromParcel(Parcel source) {
            return new ImageResource(source);
        }

        @Override
        public ImageResource[] newArray(int size) {
            return new ImageResource[size];
        }
    };

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them. Changing one
     * side without the other misreads every later field, including in byte arrays already stored
     * in a Cursor column.
     */
    private ImageResource(Parcel in) {
        mResourceId = in.readInt();
        mUri = in.readString();
        mDefaultImageResourceId = in.readInt();
        mMimeType = in.readString();
        mPackageName = in.readString();
        mScaleRate = in.readFloat();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    /**
     * Instantiates a {@link ImageResource} class from a {@link Cursor}.
     *
     * @param cursor The cursor with a column containing an instance of
     *            {@link ImageResource} serialized into a byte array.
     * @param column The column to get the {@link ImageResource} from.
     * @return The {@link ImageResource} or <code>null</code> if the column did
     *         not exist or the column was empty.
     */
    public static ImageResource createInstance(Cursor cursor, String column) {
        ImageResource resource = null;
        // An index below 0 means the column is absent, and null is returned.
        int index = cursor.getColumnIndex(column);
        if (index >= 0) {
            resource = createInstance(cursor.getBlob(index));
        }
        return resource;
    }

    /**
     * Instantiates a {@link ImageResource} class from a byte array.
     *
     * @param data The byte array with the serialized {@link ImageResource}.
     * @return The {@link ImageResource} or <code>null</code> if the byte array
     *         was <code>null</code>.
     */
    public static ImageResource createInstance(byte[] data) {
        ImageResource resource = null;
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall() leaves the position at the end of the data, so reading must start again
            // from 0.
            parcel.setDataPosition(0);
            resource = ImageResource.CREATOR.createFromParcel(parcel);
            // Recycled only after the object is built, because the Parcel goes back to a shared
            // pool.
            parcel.recycle();
        }
        return resource;
    }

    /**
     * Gets the resource id of the image.
     *
     * @return The resource id of the image.
     */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * Gets the Uri of the image.
     *
     * @return The uri of the image.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * Gets the default image resource id.
     *
     * @return The default image resource id.
     */
    public int getDefaultImageResourceId() {
        return mDefaultImageResourceId;
    }

    /**
     * Gets the mime type of the image.
     *
     * @return The mime type of the image.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Returns -1 when no size was set.
     */
    public int getImageWidth() {
        return mWidth;
    }

    public int getImageHeight() {
        return mHeight;
    }

    /**
     * Gets the package name of the related application icon.
     *
     * @return The package name of the related application icon.
     */
    public String getApplicationIcon() {
        return mPackageName;
    }

    /**
     * Gets the scale rate of the image.
     *
     * @return The scale rate of the image.
     */
    public float getScaleRate() {
        return mScaleRate;
    }

    /**
     * Returns <code>true</code> if all data are empty, otherwise
     * <code>false</code> is returned.
     *
     * @return <code>true</code> if all data are empty, otherwise
     *         <code>false</code>.
     */
    public boolean isEmpty() {
        // The default resource id, scale rate and size are ignored, so a resource with only those
        // set counts as empty. Resource ids of 0 or less count as unset.
        return mResourceId <= 0 && TextUtils.isEmpty(mUri) && TextUtils.isEmpty(mMimeType)
                && TextUtils.isEmpty(mPackageName);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here must match the Parcel constructor.
        dest.writeInt(mResourceId);
        dest.writeString(mUri);
        dest.writeInt(mDefaultImageResourceId);
        dest.writeString(mMimeType);
        dest.writeString(mPackageName);
        dest.writeFloat(mScaleRate);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    /**
     * Serializes the {@link ImageResource} to a byte array.
     *
     * @return the byte array.
     */
    public byte[] getByteArray() {
        Parcel parcel = Parcel.obtain();
        // Flags 0: this is not a return value from a binder call.
        writeToParcel(parcel, 0);
        byte[] array = parcel.marshall();
        // The array is taken before recycle() returns the Parcel to the pool.
        parcel.recycle();
        return array;
    }
}
