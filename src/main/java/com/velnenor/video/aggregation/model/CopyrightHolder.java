package com.velnenor.video.aggregation.model;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

public class CopyrightHolder {

    private static final String PARCEL_KEY_NAME = "name";

    private final String mName;

    private CopyrightHolder(Builder builder) {
        mName = builder.mName;
    }

    public String getName() {
        return mName;
    }

    /**
     * Puts only the name into the Bundle; create reads that key back, so a round trip keeps the
     * name.
     */
    public byte[] getByteArray() {
        Bundle bundle = new Bundle();
        bundle.putString(PARCEL_KEY_NAME, mName);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }

    /**
     * Returns null for null or empty input, when no Bundle can be built, or when the Bundle has no
     * name key. A stored empty name reaches the Builder and makes it throw instead of returning
     * null.
     */
    public static CopyrightHolder create(byte[] byteArray) {
        if (byteArray == null || byteArray.length <= 0) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);

        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle == null) return null;

        bundle.setClassLoader(Link.class.getClassLoader());
        String name = bundle.getString(PARCEL_KEY_NAME);
        if (name != null) return new Builder(name).build();
        return null;
    }

    public static class Builder {

        private final String mName;

        /**
         * Throws IllegalArgumentException for both null and "", because TextUtils.isEmpty covers
         * both cases.
         */
        public Builder(String name) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Empty name is not allowed!");
            }
            mName = name;
        }

        public CopyrightHolder build() {
            return new CopyrightHolder(this);
        }
    }
}
