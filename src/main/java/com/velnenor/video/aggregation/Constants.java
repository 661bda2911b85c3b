/*
 * Shared -1 sentinels meaning no valid int or long value.
 */
package com.velnenor.video.aggregation;

public class Constants {

    public static final int NOT_VALID = -1;

    public static final long NOT_VALID_LONG = -1;

    private Constants() {
    }

}
