package com.sonyericsson.video.browser.provider;

import android.net.Uri;

import com.sonyericsson.video.common.Logger;

import java.util.List;

/**
 * Class for retrieving IDs from the Uri (each ID follows a path segment name).
 * Support 1st, 2nd, 3rd ID (can not over 3rd ID).
 * input :                Uri   = "content://authority/seg1/1/seg2/2/seg3/3"
 * output : getFirstId  (Uri) = "1"
 *          getSecondId (Uri) = "2"
 *          getThirdId  (Uri) = "3"
 */
public class UriIdParser {

    /**
     * Returned when the path is too short or the segment is not a number. A literal "-1" segment
     * gives the same value.
     */
    private static final long INVALID_ID = -1L;

    /**
     * Return first id in the Uri.
     * @param uri URI to be parse
     * @return id in long value type or {@link #INVALID_ID} if the id
     * does not exist in the Uri
     */
    static long getFirstId(final Uri uri) {
        final int firstIdPos = 2;
        final List<String> segments = uri.getPathSegments();
        final int size = segments.size();
        long id = INVALID_ID;
        if (size < firstIdPos) {
            // Uri does not contains id.
            id = INVALID_ID;
        } else {
            final String firstId = segments.get(1);
            try {
                // A non-numeric segment is logged and INVALID_ID is kept.
                id = Long.parseLong(firstId);
            } catch (NumberFormatException e) {
                Logger.w(firstId + " is not the number");
            }
        }
        return id;
    }

    /**
     * Return second id in the Uri.
     * @param uri URI to be parse
     * @return id in long value type or {@link #INVALID_ID} if the id
     * does not exist in the Uri
     */
    static long getSecondId(final Uri uri) {
        // The constant is the minimum segment count; the id read is at index 3.
        final int firstIdPos = 4;
        final List<String> segments = uri.getPathSegments();
        final int size = segments.size();
        long id = INVALID_ID;
        if (size < firstIdPos) {
            // Uri does not contains id.
            id = INVALID_ID;
        } else {
            final String firstId = segments.get(3);
            try {
                id = Long.parseLong(firstId);
            } catch (NumberFormatException e) {
                Logger.w(firstId + " is not the number");
            }
        }
        return id;
    }

    /**
     * Return third id in the Uri.
     * @param uri URI to be parse
     * @return id in long value type or {@link #INVALID_ID} if the id
     * does not exist in the Uri
     */
    static long getThirdId(final Uri uri) {
        // The constant is the minimum segment count; the id read is at index 5.
        final int secondIdPos = 6;
        final List<String> segments = uri.getPathSegments();
        final int size = segments.size();
        long id = INVALID_ID;
        if (size < secondIdPos) {
            // Uri does not contains id.
            id = INVALID_ID;
        } else {
            final String secondId = segments.get(5);
            try {
                id = Long.parseLong(secondId);
            } catch (NumberFormatException e) {
                Logger.w(secondId + " is not the number");
            }
        }
        return id;
    }

    /** Only static methods accessible. */
    private UriIdParser() {
        // Nothing
    }
}
