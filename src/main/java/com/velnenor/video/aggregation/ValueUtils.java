package com.velnenor.video.aggregation;

import com.sonyericsson.video.common.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions of feed values.
 */
public final class ValueUtils {

    private ValueUtils() {
    }

    /**
     * @param value an ISO 8601 time such as "2014-05-01T12:00:00Z" or "2014-05-01T12:00:00+09:00".
     * @return the time; the current time when the value cannot be read.
     */
    public static Date parseDate(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(value);
        } catch (ParseException e) {
            Logger.w("parseDate: " + value);
            return new Date();
        }
    }
}
