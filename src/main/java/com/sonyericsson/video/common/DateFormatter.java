package com.sonyericsson.video.common;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides formatters for converting a given date to
 * textual representation.
 */
public class DateFormatter {

    /**
     * The quoted T is a literal separator, and HH is the 24-hour clock.
     */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    public static final String DEFAULT_TIMEZONE = "UTC";

    private static final String STRING_SPACE = " ";

    private static final String STRING_DATE_DEFAULT_VALUE = "--/--/--";

    private static final String STRING_TIME_DEFAULT_VALUE = "--:--";

    /**
     * Format date and time to system local date and time.
     *
     * @param context calling application context.
     * @param dateAndTime The Date for converting to string representation.
     * @return String representation of dateAndTime adequate format to system
     *         settings.
     */
    public static String formatDateAndTime(Context context, Date dateAndTime) {
        return formatDateAndTime(context, dateAndTime, null);
    }

    /**
     * Format date and time
     *
     * @param context calling application context
     * @param dateAndTime The date for converting to string representation.
     * @param timeZone The timeZone
     * @return String representation of dateAndTime adequate format to system
     *         settings.
     */
    public static String formatDateAndTime(Context context, Date dateAndTime, String timeZone) {
        return formatDateAndTime(context, dateAndTime, null, timeZone);
    }

    /**
     * If either part comes back as its placeholder, the whole result is the date placeholder,
     * never a half-filled string. A null context or date also gives the placeholder.
     */
    private static String formatDateAndTime(Context context, Date dateAndTime,
            String format, String timeZone) {
        String dateResult = STRING_DATE_DEFAULT_VALUE;
        if (context != null && dateAndTime != null) {
            String formattedDate = formatDate(context, dateAndTime, format, timeZone);
            String formattedTime = formatTime(context, dateAndTime, timeZone);
            if (STRING_DATE_DEFAULT_VALUE.equals(formattedDate)
                    || STRING_TIME_DEFAULT_VALUE.equals(formattedTime)) {
                dateResult = STRING_DATE_DEFAULT_VALUE;
            } else {
                dateResult = formattedDate + STRING_SPACE + formattedTime;
            }
        }
        return dateResult;
    }

    /**
     * Format date to system local date.
     *
     * @param context calling application context
     * @param date The date for converting to string representation.
     * @return String representation of given date adequate to system local.
     */
    public static String formatDate(Context context, Date date) {
        return formatDate(context, date, null, null);
    }

    private static String formatDate(Context context, Date date,
            String format, String timeZone) {
        String result = STRING_DATE_DEFAULT_VALUE;
        DateFormat dateFormat;
        // An empty format means the user's system date format.
        if (TextUtils.isEmpty(format)) {
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        } else {
            dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        }
        // Appends the day name in parentheses, such as "(Mon)" in an English locale.
        DateFormat dayOfTheWeekFormat = new SimpleDateFormat("'('E')'", Locale.getDefault());
        // With no timeZone both formatters keep the device default zone. TimeZone.getTimeZone maps
        // an unknown ID to GMT rather than failing.
        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone timezone = TimeZone.getTimeZone(timeZone);
            dateFormat.setTimeZone(timezone);
            dayOfTheWeekFormat.setTimeZone(timezone);
        }
        if (dateFormat != null && dayOfTheWeekFormat != null && date != null) {
            String formattedDate = dateFormat.format(date)
                    + STRING_SPACE + dayOfTheWeekFormat.format(date);
            result = formattedDate;
        }
        return result;
    }

    /**
     * Format time to system local time.
     *
     * @param context calling application context
     * @param time The date for converting to string representation.
     * @param timeZone The timeZone
     * @return String representation of given time adequate to system local.
     */
    public static String formatTime(Context context, Date time, String timeZone) {
        // Always uses the system time format, whatever pattern formatDate was given.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String timeResult = STRING_TIME_DEFAULT_VALUE;
        if (timeFormat != null && time != null) {
            if (!TextUtils.isEmpty(timeZone)) {
                TimeZone timeZoneObject = TimeZone.getTimeZone(timeZone);
                timeFormat.setTimeZone(timeZoneObject);
            }
            timeResult = timeFormat.format(time);
        }
        return timeResult;
    }

    /**
     * To be used somewhere else than formatDate method.
     *
     * @return STRING_DATE_DEFAULT_VALUE
     */
    public static String getDateDefaultValue() {
        return STRING_DATE_DEFAULT_VALUE;
    }

    /**
     * Formats the given date in string format to the related date. With
     * default format {@value #DEFAULT_DATE_TIME_FORMAT} and with default UTC
     * time zone.
     *
     * @param date date in string
     * @return date
     * @throws ParseException
     */
    public static Date getDateFromStringTime(String date) throws ParseException {
        return getDateFromStringTime(date, DEFAULT_DATE_TIME_FORMAT, DEFAULT_TIMEZONE);
    }

    /**
     * Formats the given date in string format to the related date. With the
     * given format and with default UTC time zone.
     *
     * @param date date in string
     * @param format format to parse the date
     * @return date
     * @throws ParseException
     */
    public static Date getDateFromStringTime(String date, String format)
            throws ParseException {
        return getDateFromStringTime(date, format, DEFAULT_TIMEZONE);
    }

    /**
     * Formats the given date in string format to the related date. With the
     * given format and with the given time zone.
     *
     * @param date date in string
     * @param format format to parse the date
     * @param timeZone time zone of the date
     * @return date
     * @throws ParseException
     */
    public static Date getDateFromStringTime(String date, String format, String timeZone)
            throws ParseException {
        // Returns null without parsing if any argument is null or empty.
        Date result = null;
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(format)
                && !TextUtils.isEmpty(timeZone)) {
            // SimpleDateFormat is not thread-safe, so each call gets its own parser.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.getDefault());
            parser.setTimeZone(TimeZone.getTimeZone(timeZone));
            // Throws ParseException when the start of date does not match format. Parsing may stop
            // before the end of the text, so trailing characters are not rejected.
            result = parser.parse(date);
        }
        return result;
    }

    /**
     * Format date and time to system local date and time without year.
     *
     * @param context calling application context.
     * @param dateAndTime The Date for converting to string representation.
     * @return String representation of dateAndTime adequate format to system
     *         settings.
     */
    public static String formatDateAndTimeWithoutYear(Context context, Date dateAndTime) {
        // "M/d" gives month and day without leading zeros, followed by the day name. Both date and
        // time are shown in UTC, not in the device zone.
        return formatDateAndTime(context, dateAndTime, "M/d", DEFAULT_TIMEZONE);
    }
}
