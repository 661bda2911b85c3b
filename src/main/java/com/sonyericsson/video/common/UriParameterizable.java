package com.sonyericsson.video.common;

import android.net.Uri;

/**
 * This interface shall be implemented by class which should be able to be
 * transported through an {@link Uri} to other components. The classes should
 * append its data when {@link #appendToUri(Uri.Builder)} is called. It also
 * requires a static {@link Creator} that can be used to create objects of this
 * class.
 */
public interface UriParameterizable {
    /**
     * Should be used to append object data to the uri.
     *
     * @param parameters the uri to append to
     */
    void appendToUri(Uri.Builder parameters);

    /**
     * Used to create objects from an {@link Uri}.
     *
     * @param <T> the instantiating class
     */
    interface Creator<T> {
        /**
         * Should instantiate the class from an uri.
         *
         * @param uri the uri to read from
         * @return the instantiated object
         */
        T createFromUri(Uri uri);
    }
}
