/*
 * Holds a remote resource address (href) with optional query parameters and headers, both as
 * Parameters objects. Instances are made only through Builder, which rejects a null or empty href.
 * getByteArray packs the three values into a Bundle under fixed keys and marshals it through a
 * Parcel, and create reverses that. create returns null for a null or empty blob, an unreadable
 * Bundle or a missing href, so callers must check its result.
 */
package com.velnenor.video.aggregation.model;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * Represents a link to to an arbitrary remote web resource.
 */
public class Link {

    /**
     * getByteArray and create both use these keys, so renaming one makes blobs written before the
     * change unreadable.
     */
    private static final String PARCEL_KEY_HREF = "href";
    private static final String PARCEL_KEY_PARAMETERS = "parameters";
    private static final String PARCEL_KEY_HEADERS = "headers";

    private final String mHref;
    private final Parameters mParams;
    private final Parameters mHeaders;

    private Link(Builder builder) {
        mHref = builder.mHref;
        mParams = builder.mParams;
        mHeaders = builder.mHeaders;
    }

    public String getHref() {
        return mHref;
    }

    public Parameters getHeaders() {
        return mHeaders;
    }

    public Parameters getParams() {
        return mParams;
    }

    /**
     * Provide byte array representation of Link object
     *
     * @return byte array with serialized Link
     */
    public byte[] getByteArray() {
        Bundle bundle = new Bundle();
        bundle.putString(PARCEL_KEY_HREF, mHref);
        bundle.putParcelable(PARCEL_KEY_PARAMETERS, mParams);
        bundle.putParcelable(PARCEL_KEY_HEADERS, mHeaders);

        // The Parcel comes from a shared pool and is recycled right after marshall; the returned
        // byte array stays valid after that.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();

        return byteArray;
    }

    /**
     * @param blob Byte array provided by getByteArray method
     * @return De-serialized Link object or null if failed.
     */
    public static Link create(byte[] blob) {
        Link link = null;

        if (blob != null && blob.length > 0) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(blob, 0, blob.length);
            // unmarshall leaves the read position at the end of the data, so it must be reset to 0
            // or the Bundle would be read from an empty position.
            parcel.setDataPosition(0);
            Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            if (bundle != null) {
                // Sets the class loader so getParcelable can rebuild the Parameters objects stored
                // below; without it, unparceling those values could fail.
                bundle.setClassLoader(Link.class.getClassLoader());

                String href = bundle.getString(PARCEL_KEY_HREF);

                // A missing href gives a null Link instead of an exception, but a stored empty
                // href still reaches Builder, which throws IllegalArgumentException.
                if (href != null) {
                    Builder builder = new Builder(href);
                    Parameters headers = bundle.getParcelable(PARCEL_KEY_HEADERS);
                    if (headers != null) {
                        builder.setHeaders(headers);
                    }

                    Parameters params = bundle.getParcelable(PARCEL_KEY_PARAMETERS);
                    if (params != null) {
                        builder.setParams(params);
                    }

                    link = builder.build();
                }
            }
        }

        return link;
    }

    public static class Builder {

        private final String mHref;
        /**
         * Parameters and headers are optional and stay null when unset; getByteArray then stores
         * null under their keys.
         */
        private Parameters mParams = null;
        private Parameters mHeaders = null;

        public Builder(String href) {
            // TextUtils.isEmpty is true for both null and "", so neither passes.
            if (TextUtils.isEmpty(href)) {
                throw new IllegalArgumentException("Empty href  is not allowed!");
            }
            mHref = href;
        }

        public Builder setParams(Parameters params) {
            mParams = params;
            return this;
        }

        public Builder setHeaders(Parameters headers) {
            mHeaders = headers;
            return this;
        }

        public Link build() {
            return new Link(this);
        }
    }
}
