package com.sonyericsson.video.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Helper methods for {@link UriParameterizable}.
 */
public class UriParameterizableHelper {
    private UriParameterizableHelper() {
    }

    /**
     * Appends a parameter to an uri if it is not null.
     *
     * @param builder   the uri to append parameter to
     * @param parameter parameter name
     * @param value     parameter value
     * @param <T>       parameter type
     */
    public static <T> void appendIfNotNull(final Uri.Builder builder, final String parameter, final T value) {
        if (builder == null || parameter == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        // A null value adds nothing, so the reader sees the parameter as absent; toLong then
        // returns its default and toUri returns null.
        if (value != null) {
            // Stored via toString(), so the reading side must parse that text form.
            builder.appendQueryParameter(parameter, value.toString());
        }
    }

    /**
     * Retrieves an uri from an uri parameter.
     *
     * @param uri       uri to read from
     * @param parameter parameter name
     * @return the uri
     */
    public static Uri toUri(final Uri uri, final String parameter) {
        if (uri == null || parameter == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        String uriString = uri.getQueryParameter(parameter);
        // Absent or empty parameters give null rather than an empty Uri.
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }

        return Uri.parse(uriString);
    }

    /**
     * Retrieves a long from an uri parameter.
     *
     * @param uri          uri to read from
     * @param parameter    parameter name
     * @param defaultValue value that should be used if conversion fails
     * @return the long
     */
    public static long toLong(final Uri uri, final String parameter, final long defaultValue) {
        if (uri == null || parameter == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        try {
            String longString = uri.getQueryParameter(parameter);
            // An absent parameter yields null, which parseLong rejects with NumberFormatException,
            // so defaultValue is returned, as for text like "abc" or out-of-range numbers.
            return Long.parseLong(longString);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
}
