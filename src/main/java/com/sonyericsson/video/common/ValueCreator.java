package com.sonyericsson.video.common;

import android.content.Context;

import java.util.Date;

/**
 * Common class to create text strings for meta data fields
 */

public class ValueCreator {

    /**
     * @param context the context to use.
     * @param metadata meta data object from which data a text will be created.
     * @return a string to be presented as title.
     */
    public static String createFileSizeText(final Context context,
            final IMetadataGetter metadata) {
        if (context == null || metadata == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        String title = null;
        long size = metadata.getFileSize();
        // A size of zero still produces text. Only a negative size, taken as unknown, yields null.
        if (size >= 0) {
            title = StringConverter.convertSize(context, size);
        }
        return title;
    }

    /**
     * @param context the context to use.
     * @param metadata meta data object from which data a text will be created.
     * @return a string to be presented as title.
     */
    public static String createTitleAsDate(final Context context,
            final IMetadataGetter metadata) {
        if (context == null || metadata == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        String title = null;
        long dateAdded = metadata.getDateAdded();
        // Unlike file size, a zero date yields null, so the epoch itself is never shown.
        if (dateAdded > 0) {
            title = DateFormatter.formatDateAndTime(context, new Date(dateAdded));
        }
        return title;
    }
}
