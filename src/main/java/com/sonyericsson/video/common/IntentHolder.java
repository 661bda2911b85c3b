package com.sonyericsson.video.common;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * Class for holding information about intent.
 * The serialization of the Intent can be obtained from this class via
 * {@link #getByteArray()}.
 */
public class IntentHolder {

    private final Intent mIntent;

    /**
     * Construct intent holder based on the provided builder.
     *
     * @param builder The builder for the intent
     */
    private IntentHolder(final Builder builder) {
        // A fresh Intent is built here, so the holder does not share an Intent object with other
        // holders or the builder.
        mIntent = new Intent();
        mIntent.setAction(builder.mAction);

        // An empty or null data string leaves the intent without data, and the type is then
        // dropped as well, even if setType() was called.
        if (!TextUtils.isEmpty(builder.mData)) {
            // setDataAndType is needed because setData and setType each clear the other field.
            if (builder.mType != null) {
                mIntent.setDataAndType(Uri.parse(builder.mData), builder.mType);
            } else {
                mIntent.setData(Uri.parse(builder.mData));
            }
        }

        if (builder.mComponentName != null) {
            mIntent.setComponent(builder.mComponentName);
        }

        if (builder.mExtras != null) {
            mIntent.putExtras(builder.mExtras);
        }
    }

    /**
     * Construct intent holder based on provided intent.
     *
     * @param intent {@link Intent}
     */
    public IntentHolder(final Intent intent) {
        // The given instance is kept as it is, so changes made through getIntent() also reach the
        // caller's intent.
        mIntent = intent;
    }

    /**
     * IntentHolder builder.
     */
    public static class Builder {

        private final String mAction;

        private final String mData;

        private String mType;

        private ComponentName mComponentName;

        private Bundle mExtras;

        /**
         * Construct builder with required action and data.
         *
         * @param action The action
         * @param data   The data
         */
        public Builder(final String action, final String data) {
            mAction = action;
            mData = data;
        }

        /**
         * Configure the mimeType.
         *
         * @param type The mimeType
         * @return The builder
         */
        public Builder setType(final String type) {
            mType = type;
            return this;
        }

        /**
         * Configure the component name.
         *
         * @param componentName The component name
         * @return The builder
         */
        public Builder setComponent(final ComponentName componentName) {
            mComponentName = componentName;
            return this;
        }

        /**
         * Configure the bundle to be used as extras.
         *
         * @param extras The extras
         * @return The builder
         */
        public Builder setExtras(final Bundle extras) {
            mExtras = extras;
            return this;
        }

        /**
         * Build the intent holder from the configuration
         * provided by the builder.
         * @return Intent Holder
         */
        public IntentHolder build() {
            return new IntentHolder(this);
        }
    }

    /**
     * Create an intent holder from the byte array representation of an intent.
     *
     * @param bytes The byte array representation, may be null
     * @param classLoader The class loader for the extras, may be null
     * @return the intent holder, or null if bytes is null
     */
    public static IntentHolder create(final byte[] bytes, final ClassLoader classLoader) {
        IntentHolder retVal = null;
        if (bytes != null) {
            final Parcel pc = Parcel.obtain();
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // first or the Intent is read from nothing.
            pc.unmarshall(bytes, 0, bytes.length);
            pc.setDataPosition(0);

            Intent intent = Intent.CREATOR.createFromParcel(pc);
            // Without a class loader, extras holding app-defined Parcelable types cannot be
            // unparcelled when they are read later.
            if (classLoader != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            pc.recycle();

            retVal = new IntentHolder(intent);
        }
        return retVal;
    }

    /**
     * @return The intent
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Get the byte array representation of the intent.
     * The resulting byte array can be converted back to an Intent using
     * {@link #create(byte[], ClassLoader)}
     *
     * @return The byte array representation
     */
    public byte[] getByteArray() {
        // The bytes are the raw Parcel layout written by writeToParcel, so create() is the
        // matching reader.
        Parcel parcel = Parcel.obtain();
        mIntent.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
