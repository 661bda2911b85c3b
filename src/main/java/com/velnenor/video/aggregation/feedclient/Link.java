package com.velnenor.video.aggregation.feedclient;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * Class that describes a URL to where further information may be fetched.
 */
public class Link {
    private static final String PARCEL_KEY_HREF = "href";
    private static final String PARCEL_KEY_PARAMETERS = "parameters";
    private static final String PARCEL_KEY_HEADERS = "headers";

    private final String mHref;
    private final Parameters mParams;
    private final Parameters mHeaders;

    /**
     * Builder class to construct Link object.
     */
    public static class Builder {
        private final String mHref;
        /**
         * Params and headers are optional and stay null unless set.
         */
        private Parameters mParams = null;
        private Parameters mHeaders = null;

        /**
         * Constructor for Builder class.
         *
         * @param href
         *            the URL of the link.
         * @throws IllegalArgumentException
         *             if the href is not specified.
         */
        public Builder(String href) {
            if (TextUtils.isEmpty(href)) {
                throw new IllegalArgumentException("Empty href  is not allowed!");
            } else {
                mHref = href;
            }
        }

        /**
         * Sets the parameters for the Link.
         *
         * @param params
         *            the params to set.
         * @return this Builder.
         */
        public Builder setParams(Parameters params) {
            mParams = params;
            return this;
        }

        /**
         * Sets the headers for the Link.
         *
         * @param headers
         *            the headers to set.
         * @return this Builder.
         */
        public Builder setHeaders(Parameters headers) {
            mHeaders = headers;
            return this;
        }

        /**
         * Creates the Link instance.
         *
         * @return the Link instance.
         */
        public Link build() {
            return new Link(this);
        }
    }

    /**
     * References are taken from the Builder once, so later setter calls on that Builder don't
     * change this Link.
     */
    private Link(Builder builder) {
        mHref = builder.mHref;
        mParams = builder.mParams;
        mHeaders = builder.mHeaders;
    }

    /**
     * Retrieves the URL of the link.
     *
     * @return the URL of the link.
     */
    public String getHref() {
        return mHref;
    }

    /**
     * Retrieves the headers as a list of key-value pairs.
     *
     * @return the headers as a list of key-value pairs, or null if the
     *         headers have not been set.
     */
    public Parameters getHeaders() {
        return mHeaders;
    }

    /**
     * Retrieves the parameters as a list of key-value pairs.
     *
     * @return the parameters as a list of key-value pairs, or null if the
     *         parameters have not been set.
     */
    public Parameters getParams() {
        return mParams;
    }

    /**
     * Returns the current Link instance as a byte array. May be used for
     * serialization of the instance.
     *
     * @return the Link instance as a byte array.
     */
    public byte[] getByteArray() {
        Bundle bundle = new Bundle();
        bundle.putString(PARCEL_KEY_HREF, mHref);
        // Null params or headers are stored as null entries, and create reads them back as null.
        bundle.putParcelable(PARCEL_KEY_PARAMETERS, mParams);
        bundle.putParcelable(PARCEL_KEY_HEADERS, mHeaders);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }

    /**
     * Constructs and returns Link from a byte array.
     *
     * @param byteArray
     *            The byte array holding Link information.
     * @return the Link object if the creation was successful or null if Link
     *         creation failed.
     */
    public static Link create(byte[] byteArray) {
        // byteArray must not be null. The result is null when the bytes hold no bundle or no href.
        Link link = null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        // Recycle the parcel only after the Bundle has been read from it.
        parcel.recycle();
        if (bundle != null) {
            // Parameters are not framework classes. The class loader must be set before the first
            // get call, because the bundle unpacks its entries on first access.
            bundle.setClassLoader(Link.class.getClassLoader());
            String href = bundle.getString(PARCEL_KEY_HREF);
            // A missing href gives null here. An empty stored href passes this check but makes the
            // Builder throw IllegalArgumentException.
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
        return link;
    }

}
