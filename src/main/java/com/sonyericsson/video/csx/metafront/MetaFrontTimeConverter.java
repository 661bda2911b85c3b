package com.sonyericsson.video.csx.metafront;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the MetaFront API's UTC time text (e.g. "2014-01-31T20:00:00Z").
 */
final class MetaFrontTimeConverter {

    private MetaFrontTimeConverter() {
    }

    /**
     * @return the time in milliseconds, or 0 for a missing or unreadable time.
     */
    static long parse(String time) {
        if (time == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
